/*
 * Embeds an invisible watermark into a bitmap through the security guard mark component and hands
 * the outcome to a listener. After construction, the caller must call setToken and setConfig
 * before run. run checks all three inputs, sends them in one map to the component's encrypt, and
 * reports success with the returned bitmap and quality. Failures use -100 for bad input, -101 for
 * unexpected exceptions, -102 for empty results, or the component's own error code.
 */
package com.alipay.mobile.beehive.imagebase.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.misc.ISecurityMarkComponent;
import com.alipay.mobile.beehive.imagebase.base.OperTask;
import com.alipay.mobile.beehive.imagebase.listeners.IAddMarkListener;
import com.alipay.mobile.beehive.imagebase.utils.LogUtils;

import java.util.HashMap;

/**
 * 给图片添加隐形水印的异步操作。
 */

public class HiddenMarkAddTask extends OperTask {
    private static final String TAG = "HiddenMarkAddTask";

    private  Bitmap             mSrcBitmap;
    private  byte[]                  mToken;
    private  byte[]                  mConfig;
    private  IAddMarkListener   mOperListener;

    /**
     * 创建一个给图片添加隐形水印的异步操作
     *
     * @param bitmap     要添加隐形水印的图片
     * @param listener 添加隐形水印操作的回调监听
     */
    public HiddenMarkAddTask(Context context,Bitmap bitmap, IAddMarkListener listener) {
        super(context);
        this.mSrcBitmap = bitmap;
        this.mOperListener = listener;
    }

    /**
     * 设置要添加到图片的数字水印
     *
     * @param token 要添加到图片的数字水印
     */
    public void setToken(byte[] token) {
        this.mToken = token;
    }

    /**
     * 水印算法config数据
     *
     * @param config 算法config数据
     */
    public void setConfig(byte[] config) {
        this.mConfig = config;
    }

    @Override
    public void run() {
        // checkParam has already notified the listener about the failure, so run just stops.
        if (!checkParam()) {
            return;
        }

        try {
            long beginTime = System.currentTimeMillis();

            ISecurityMarkComponent markComponent = SecurityGuardManager.getInstance(mContext).getInterface(ISecurityMarkComponent.class);

            // The token is stored under the key id, the same key HiddenMarkReadTask reads back
            // from the result of decrypt.
            HashMap dataMap = new HashMap();
            dataMap.put("Bitmap", mSrcBitmap);
            dataMap.put("id", this.mToken);
            dataMap.put("config", this.mConfig);
            HashMap result = markComponent.encrypt(dataMap);
            if (null == result) {
                if (null != mOperListener) {
                    mOperListener.onFailed(-102, "result from encrypt is null!", null);
                }
                return;
            }

            Bitmap resultBitmap = (Bitmap) result.get("Bitmap");
            // Unboxing needs quality to be present. A missing value throws, which the generic
            // catch reports as -101.
            int picQuality = (Integer) result.get("quality");

            long usedTime = System.currentTimeMillis() - beginTime;
            LogUtils.debug(TAG, "run, encrypt finished, quality=" + picQuality + ", used " + usedTime + " ms");
            // A result map without a bitmap counts as a failure, and the map itself goes to the
            // listener for inspection.
            if (null != resultBitmap) {
                if (null != mOperListener) {
                    mOperListener.onSuccess(resultBitmap, picQuality, null);
                }
            } else {
                if (null != mOperListener) {
                    mOperListener.onFailed(-102, "Bitmap returned is null!", result);
                }
            }
        } catch (SecException e) {
            LogUtils.error(TAG, e);
            if (null != mOperListener) {
                // A SecException keeps the component's own code and message instead of the -10x
                // values.
                mOperListener.onFailed(e.getErrorCode(), e.getMessage(), e);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            if (null != mOperListener) {
                mOperListener.onFailed(-101, "exception occured!", e);
            }
        }
    }

    private boolean checkParam() {
        // A recycled bitmap is rejected along with a null one, because the pixels of a recycled
        // bitmap can no longer be used.
        if (null == mSrcBitmap || mSrcBitmap.isRecycled()) {
            LogUtils.error(TAG, "checkParam, mSrcBitmap invalid, mSrcBitmap=" + mSrcBitmap);
            if (null != mOperListener) {
                mOperListener.onFailed(-100, "bitmap invalid!", null);
            }

            return false;
        }

        // An empty token is rejected with code -100, the same as a null one; the config check
        // below follows the same rule.
        if (null == mToken || mToken.length == 0) {
            LogUtils.error(TAG, "checkParam, mTokenString invalid, mToken=" + mToken);
            if (null != mOperListener) {
                mOperListener.onFailed(-100, "token string invalid!", null);
            }

            return false;
        }

        if (null == mConfig || mConfig.length == 0) {
            LogUtils.error(TAG, "checkParam, mConfig invalid, mConfig=" + mConfig);
            if (null != mOperListener) {
                mOperListener.onFailed(-100, "config invalid!", null);
            }

            return false;
        }

        return true;
    }

    @Override
    public boolean isValid() {
        // Only null checks happen here. An empty token or config, or a recycled bitmap, still
        // counts as valid, and checkParam refuses it later in run.
        if (null != mSrcBitmap && null != mToken && null != mConfig) {
            return true;
        }

        return false;
    }
}
