/*
 * Holds pending web-page ads until their H5 page is ready, then resumes each one's pending session
 * so it can be shown. register adds an entry to the static notifyList. Two inputs move entries
 * forward: postNotify, fed page-finished and page-error events, and a local broadcast receiver
 * that listens for a render-success action. Both paths mark an entry finished once it is shown,
 * fails, or loses its activity. Only postNotify prunes finished entries from the list.
 */
package com.mpaas.cdp.trigger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Page;
import com.mpaas.cdp.impl.AdHelper;
import com.mpaas.cdp.impl.AdPendingViewManager;
import com.mpaas.cdp.impl.CdpAdvertisementServiceImpl;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.util.AdLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DelayShowWebViewTrigger {
    /**
     * Shared by both event paths. A finished entry stays here until the next postNotify pass
     * removes it; the broadcast receiver only skips it.
     */
    public static List<Info> notifyList = new ArrayList<>();

    static {
        // Runs once, when the class is first loaded, so the render-success receiver is in place
        // before any entry can be registered. It relies on the launcher application context being
        // available at that point.
        registerH5WaitBroadcast();
    }

    /**
     * Each call appends a new entry, with no de-duplication by session, url or token. The activity
     * is held through a WeakReference, so a pending entry does not keep a closed screen reachable.
     */
    public static void register(Activity activity, String url, SpaceInfo spaceInfo, boolean needWait,
            String pendingSessionId, boolean isOfflineH5, String appId, String pendingToken) {
        Info info = new Info();
        info.sessionId = pendingSessionId;
        info.activityRef = new WeakReference<>(activity);
        info.url = url;
        info.spaceInfo = spaceInfo;
        info.needWait = needWait;
        info.isOfflineH5 = isOfflineH5;
        info.h5Appid = appId;
        info.pageToken = pendingToken;
        notifyList.add(info);
    }

    /**
     * An empty action, a null page or an empty url makes the whole event a no-op. Finished entries
     * are dropped through the iterator, which allows removal during the loop; every other entry is
     * offered the event.
     */
    public static void postNotify(String action, H5Page h5Page, String url) {
        if (TextUtils.isEmpty(action) || h5Page == null || TextUtils.isEmpty(url)) {
            return;
        }

        Iterator<Info> it = notifyList.iterator();
        while(it.hasNext()) {
            Info info = it.next();
            if (info.finished) {
                AdLog.d("DelayShowWebViewTrigger remove invaild info " + info.spaceInfo.spaceCode + "session" + info.sessionId);
                it.remove();
            } else {
                notify(info, action, h5Page, url);
            }
        }
    }

    /**
     * Offline H5 entries match on the page's "appId" parameter, and other entries match on an
     * exact url. A page with null params never matches an offline entry.
     */
    public static void notify(Info info, String action, H5Page h5Page, String url) {
        if (info.isOfflineH5) {
            if (h5Page.getParams() != null) {
                String appId = h5Page.getParams().getString("appId");
                if (!TextUtils.isEmpty(appId) && appId.equals(info.h5Appid)) {
                    dispatchAction(info, action, url);
                }
            }
        } else {
            if (url.equals(info.url)) {
                dispatchAction(info, action, url);
            }
        }
    }

    /**
     * A missing, collected or finishing activity ends the entry without showing anything.
     */
    private static void dispatchAction(Info info, String action, String url) {
        Activity activity = info.activityRef != null ? info.activityRef.get() : null;
        if (activity != null && !activity.isFinishing()) {
            String spaceCode = info.spaceInfo.spaceCode;
            AdLog.d("DelayShowWebViewTrigger spaceCode:" + spaceCode + " action:" + action + " url:" + url);

            // Page finished works as a two-step gate when needWait is set. The first finish only
            // sets readyShown, and the second signal shows the ad; that signal can be another
            // finish or the render broadcast. With needWait false, the ad is shown on the first
            // finish.
            if ("h5PageFinished".equals(action)) {
                if (info.loadPageError) {
                    AdLog.w("DelayShowWebViewTrigger H5_PAGE_FINISHED loadPageError=true,dont show view" + spaceCode);
                    info.finished = true;
                    return;
                }
                if (info.needWait && !info.readyShown) {
                    info.readyShown = true;
                    AdLog.d("H5_PAGE_FINISHED readyshow " + spaceCode);
                    return;
                }

                showWebAd(info);
                info.finished = true;
            } else if ("h5PageError".equals(action)) {
                info.finished = true;
                info.loadPageError = true;
                AdPendingViewManager.API.remove(spaceCode);
                if (info.webAdShown) {
                    AdLog.d("DelayShowWebViewTrigger H5_PAGE_ERROR removeView " + spaceCode);
                    if (CdpAdvertisementServiceImpl.getInstance() != null) {
                        CdpAdvertisementServiceImpl.getInstance().removeADbySpaceCode(activity, spaceCode);
                    }
                }
            }
        } else {
            AdLog.w("DelayShowWebViewTrigger checkShow:activity invaild");
            info.finished = true;
        }
    }

    /**
     * Resumes the pending session identified by sessionId, then records webAdShown so that a later
     * page error knows to remove the view.
     */
    private static void showWebAd(Info info) {
        AdHelper.resumePending(info.sessionId);
        AdLog.d("DelayShowWebViewTrigger showWebAd " + info.sessionId);
        info.webAdShown = true;
    }

    /**
     * Per-registration state. The four flags only ever move from false to true.
     */
    private static class Info {
        String sessionId;
        WeakReference<Activity> activityRef;
        String url;
        SpaceInfo spaceInfo;
        boolean needWait;
        boolean readyShown;
        boolean webAdShown;
        boolean finished;
        boolean loadPageError;
        boolean isOfflineH5;
        String h5Appid;
        String pageToken;
    }

    private static void registerH5WaitBroadcast() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext());
        if (localBroadcastManager == null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter("NEBULANOTIFY_CDPWebViewRenderSuccess");

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getExtras() == null) {
                    AdLog.w("H5_PAGE_FINISHED broadcast:no param");
                    return;
                }
                for (Info info : notifyList) {
                    if (info.finished) {
                        continue;
                    }
                    Activity activity = info.activityRef != null ? info.activityRef.get() : null;
                    if (activity == null || activity.isFinishing()) {
                        AdLog.w("H5_PAGE_FINISHED broadcast:activity invaild");
                        info.finished = true;
                        continue;
                    }
                    // A matching page token shows the ad right away, skipping the readyShown step
                    // and the url or appId checks.
                    if (!TextUtils.isEmpty(intent.getExtras().getString("cdpPageToken")) && intent.getExtras().getString("cdpPageToken").equals(info.pageToken)) {
                        AdLog.d("H5_PAGE_FINISHED broadcast, pageToken:" + info.pageToken);
                        showWebAd(info);
                        info.finished = true;
                        continue;
                    }
                    if (info.isOfflineH5) {
                        String appid = (String) intent.getExtras().get("appid");
                        if (TextUtils.isEmpty(appid) || !appid.equals(info.h5Appid)) {
                            AdLog.w("H5_PAGE_FINISHED broadcast:no h5appid");
                            continue;
                        }
                    } else {
                        String url = (String) intent.getExtras().get("url");
                        if (TextUtils.isEmpty(url) || !url.equals(info.url)) {
                            AdLog.w("H5_PAGE_FINISHED broadcast:no url");
                            continue;
                        }
                    }
                    // Without a token match, the broadcast uses the same two-signal gate as page
                    // finished, but it does not look at needWait. So a first matching broadcast
                    // only sets readyShown, even for entries registered with needWait false.
                    if (!info.readyShown) {
                        info.readyShown = true;
                        AdLog.d("H5_PAGE_FINISHED broadcast readyshow " + info.spaceInfo.spaceCode);
                        continue;
                    }
                    AdLog.d("H5_PAGE_FINISHED broadcast show " + info.spaceInfo.spaceCode);
                    showWebAd(info);
                    info.finished = true;
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        AdLog.d("DelayShowWebViewTrigger registerH5WaitBroadcast");
    }
}
