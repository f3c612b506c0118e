/*
 * Base for video views embedded in an H5 page. It overrides the embed-view lifecycle callbacks of
 * H5BaseEmbedView to log each one with the view id, type, size and params, and it supplies two
 * helpers for talking back to the page. Log tags join TAG with NATIVE_2_H5 or H5_2_NATIVE to mark
 * the direction of traffic, and every callback here uses the inbound marker. The snapshot and
 * restore hooks return null, so no snapshot or special restore view is offered.
 */
package com.alipay.mobile.beehive.video.h5.base;

import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.h5container.api.H5Bridge;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.view.H5BaseEmbedView;

import java.util.Map;

/**
 * 播放器的基类
 *
 */
public abstract class BeeBaseEmbedView extends H5BaseEmbedView
{
    /**
     * Shared log tag that is joined with a direction marker, so TAG + H5_2_NATIVE gives
     * "H5BeePlayerView[DOWN]".
     */
    protected static final String TAG = "H5BeePlayerView";
    //表示action方向为native to h5
    protected static final String NATIVE_2_H5 = "[UP]";
    //表示action方向为h5 to native
    protected static final String H5_2_NATIVE = "[DOWN]";

    /**
     * Each lifecycle override in this class only logs and keeps no state.
     */
    @Override
    public void onEmbedViewAttachedToWebView(int width, int height, String id, String type, Map<String, String> params)
    {
        LogUtils.debug(TAG + H5_2_NATIVE, "onEmbedViewAttachedToWebView, viewId=" + id + ", mType=" + type
                + ", dimension=" + width + "x" + height + ", params=" + params);
    }

    @Override
    public void onEmbedViewDetachedFromWebView(int width, int height, String id, String type, Map<String, String> params)
    {
        LogUtils.debug(TAG + H5_2_NATIVE, "onEmbedViewDetachedFromWebView, viewId=" + id + ", mType=" + type
                + ", dimension=" + width + "x" + height + ", params=" + params);
    }

    @Override
    public void onEmbedViewDestory(int width, int height, String id, String type, Map<String, String> params)
    {
        LogUtils.debug(TAG + H5_2_NATIVE, "onEmbedViewDestory, viewId=" + id + ", mType=" + type
                + ", dimension=" + width + "x" + height + ", params=" + params);
    }

    @Override
    public void onEmbedViewParamChanged(int width, int height, String id, String type, Map<String, String> params, String[] keys, String[] values)
    {
        LogUtils.debug(TAG + H5_2_NATIVE, "onEmbedViewParamChanged, viewId=" + id + ", mType=" + type
                + ", dimension=" + width + "x" + height + ", params=" + params + ", name=" + keys + ", value=" + values);
    }

    @Override
    public void onEmbedViewVisibilityChanged(int width, int height, String id, String type, Map<String, String> params, int visibility)
    {
        LogUtils.debug(TAG + H5_2_NATIVE, "onEmbedViewVisibilityChanged, viewId=" + id + ", mType=" + type
                + ", dimension=" + width + "x" + height + ", params=" + params + ", reason=" + visibility);
    }

    @Override
    public void onWebViewResume()
    {
        LogUtils.debug(TAG + H5_2_NATIVE, "onWebViewResume");
    }

    @Override
    public void onWebViewPause()
    {
        LogUtils.debug(TAG + H5_2_NATIVE, "onWebViewPause");
    }

    @Override
    public void onWebViewDestory()
    {
        LogUtils.debug(TAG + H5_2_NATIVE, "onWebViewDestroy");
    }

    /**
     * Left empty, so nothing is prepared before a snapshot.
     */
    @Override
    public void triggerPreSnapshot()
    {

    }

    /**
     * Returns null for any size, id or params.
     */
    @Override
    public Bitmap getSnapshot(int width, int height, String id, String type, Map<String, String> params)
    {
        //暂不做
        return null;
    }

    @Override
    public View getSpecialRestoreView(int width, int height, String id, String type, Map<String, String> params)
    {
        LogUtils.debug(TAG + H5_2_NATIVE, "getSpecialRestoreView, viewId=" + id + ", mType=" + type
                + ", dimension=" + width + "x" + height + ", params=" + params);
        //视频类的暂不做
        return null;
    }

    /**
     * 向H5通知执行成功
     */
    protected void notifySuccess(H5BridgeContext bridgeContext)
    {
        // A null context is ignored; otherwise the bridge receives {"success": true} as the call
        // result.
        if(bridgeContext != null)
        {
            LogUtils.debug(TAG, "notifySuccess");
            JSONObject sendObj = new JSONObject();
            sendObj.put("success", true);
            bridgeContext.sendBridgeResult(sendObj);
        }
    }

    /**
     * 往H5发送事件
     */
    protected void sendMsgToH5(String eventId, JSONObject param, H5CallBack sendBack)
    {
        // The page comes from the inherited mH5Page reference and may be absent. A missing page or
        // bridge drops the event without error, and sendBack is then never called.
        H5Page page = mH5Page.get();
        if(page != null)
        {
            H5Bridge bridge = page.getBridge();
            if(bridge != null)
            {
                bridge.sendToWeb(eventId, param, sendBack);
            }
        }
    }
}
