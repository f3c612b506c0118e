/*
 * Provides Lottie animation content through a CDPLottiePlayer. The player is built from the space
 * object's hrefUrl, its LOTTIE_DEFAULT_RES ext value and the space's LOWERDEVICE_SENSITIVE flag.
 * loadImage starts animation initialization on an AdExecutorService worker thread. On success it
 * switches to the UI thread to make the player visible, start playback and notify the callback.
 * width, height, hrefUrl and the bitmap cache are not used.
 */
package com.mpaas.cdp.ui.layer.substance;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.alipay.android.phone.lottie.LottieComposition;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.layer.AbstractLayer;
import com.mpaas.cdp.util.AdLog;
import com.mpaas.mobile.beehive.lottie.CDPLottiePlayer;

import java.util.Map;

public class LottieLayoutContent implements ILayoutContent {
    @Override
    public void setBitmapCache(Map<String, Bitmap> bitmapCacheMap) {

    }

    @Override
    public View createView(Context ctx, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo) {
        // The flag is true only for the exact string "true"; a null value gives false through
        // TextUtils.equals.
        boolean isHighSensitive = TextUtils.equals(AdMisc.getValueInSpaceExtInfo(spaceInfo, "LOWERDEVICE_SENSITIVE"), "true");
        return new  CDPLottiePlayer(ctx, spaceObjectInfo.getHrefUrl(), null, SpaceInfo.spaceObjectInfoExtInfo(spaceObjectInfo, "LOTTIE_DEFAULT_RES"), isHighSensitive);
    }

    @Override
    public void loadImage(int width, int height, View contentView, final String hrefUrl,
                          final ILayoutContentLoadCallback iLayoutContentLoadCallback) {
        // A null view returns at once and the callback is never invoked.
        if(contentView == null){
            return;
        }
        final CDPLottiePlayer lottiePlayer = (CDPLottiePlayer)contentView;
        AdLog.d("AbstractLayer.getLottileView ");
        AdExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CDPLottiePlayer.LottieInitCallback callback = new CDPLottiePlayer.LottieInitCallback() {
                        @Override
                        public void onSuccess(boolean isFromLocal, LottieComposition composition) {
                            // The success notice may arrive off the main thread, so visibility and
                            // playback changes are posted to the UI thread.
                            AdExecutorService.getInstance().excuteOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    AdLog.d("initLottieAnimationAsync onSuccess() will show and play");
                                    lottiePlayer.setVisibility(View.VISIBLE);
                                    lottiePlayer.play();
                                    lottiePlayer.getComposition().getBounds();
                                    if(iLayoutContentLoadCallback != null){
                                        // Unlike the image contents, this reports a freshly built
                                        // ContentSize with no width or height assigned.
                                        AbstractLayer.ContentSize contentRealSize = new AbstractLayer.ContentSize();
                                        iLayoutContentLoadCallback.onSuccess(contentRealSize);
                                    }
                                }
                            });
                        }
                        @Override
                        public void onFail(int code, String msg) {
                            // A failed initialization is only logged; the callback is never told,
                            // so the layer receives no size.
                            AdLog.e("initLottieAnimationAsync onFail() errorCode: " +code +", msg: " +msg);
                        }
                    };
                    lottiePlayer.initLottieAnimationAsync(callback);
                }catch (Exception e){
                    // This catches exceptions thrown while starting initialization on the worker
                    // thread.
                    AdLog.e("AbstractLayer.getLottileView",e);
                }
            }
        });
    }
}
