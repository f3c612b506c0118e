/*
 * Bridges NormalSplash's callback to the caller's IAdEventHandler, doing the module's own work
 * first: a tap runs the action and records AdClick, a skip records AdClose, and show and finish
 * pass straight on. NormalSplash reports onFinish after a tap or skip, so the handler hears
 * onClick or onSkip, then onFinish.
 */
package com.mpaas.cdp.impl;

import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.splash.NormalSplash;

/**
 * What the module does as a splash is tapped (its action runs) and skipped: the user's feedback
 * (its showing is recorded where it is added); then the caller's handler, which may be null, hears it.
 */
public class SplashActions implements NormalSplash.SplashCallback {

    private final CdpAdvertisementService.IAdEventHandler handler;

    public SplashActions(CdpAdvertisementService.IAdEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onShow(SpaceInfo spaceInfo, SpaceObjectInfo objectInfo) {
        if (handler != null) {
            handler.onShow(spaceInfo);
        }
    }

    @Override
    public void onClick(SpaceInfo spaceInfo, SpaceObjectInfo objectInfo) {
        // A null or empty actionUrl runs no action, but the click is still recorded and passed on.
        if (objectInfo.actionUrl != null && !objectInfo.actionUrl.isEmpty()) {
            AdMisc.executeAction(spaceInfo, objectInfo, objectInfo.actionUrl);
        }
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback(AdSpaceBehaviorManager.AD_CLICK, spaceInfo.spaceCode, objectInfo.objectId);
        if (handler != null) {
            handler.onClick(spaceInfo);
        }
    }

    @Override
    public void onSkip(SpaceInfo spaceInfo, SpaceObjectInfo objectInfo) {
        // A skip is recorded as a close, so *_CLOSE counters see it.
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback(AdSpaceBehaviorManager.AD_CLOSE, spaceInfo.spaceCode, objectInfo.objectId);
        if (handler != null) {
            handler.onSkip(spaceInfo);
        }
    }

    @Override
    public void onFinish(SpaceInfo spaceInfo, SpaceObjectInfo objectInfo) {
        if (handler != null) {
            handler.onFinish(spaceInfo);
        }
    }
}
