/*
 * Reads an invisible watermark back out of a bitmap through the security guard mark component and
 * reports the result to a listener. After construction, setConfig must be called before run. run
 * validates the bitmap and config, passes them to decrypt, and returns the embedded token from the
 * id key together with the threshold value. Error codes match HiddenMarkAddTask: -100 for bad
 * input, -101 for an unexpected exception, -102 for an empty result, otherwise the component's own
 * code.
 */
package com.alipay.mobile.beehive.imagebase.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.misc.ISecurityMarkComponent;
import com.alipay.mobile.beehive.imagebase.base.OperTask;
import com.alipay.mobile.beehive.imagebase.listeners.IReadMarkListener;
import com.alipay.mobile.beehive.imagebase.utils.LogUtils;

import java.util.HashMap;

/**
 * 读取图片隐形水印的异步操作。
 */

public class HiddenMarkReadTask extends OperTask {
    private static final String TAG = "HiddenMarkReadTask";

    private  Bitmap             mSrcBitmap;
    private  byte[]                  mConfig;
    private  IReadMarkListener  mOperListener;

    /**
     * 创建一个读取图片隐形水印的异步操作
     *
     * @param bitmap     要读取隐形水印的图片
     * @param listener 读取隐形水印操作的回调监听
     */
    public HiddenMarkReadTask(Context context, Bitmap bitmap, IReadMarkListener listener) {
        super(context);
        this.mSrcBitmap = bitmap;
        this.mOperListener = listener;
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
        // checkParam has already told the listener why validation failed.
        if (!checkParam()) {
            return;
        }

        try {
            long beginTime = System.currentTimeMillis();
            ISecurityMarkComponent markComponent = SecurityGuardManager.getInstance(mContext).getInterface(ISecurityMarkComponent.class);

            HashMap dataMap = new HashMap();
            dataMap.put("Bitmap", this.mSrcBitmap);
            dataMap.put("config", this.mConfig);
            HashMap result = markComponent.decrypt(dataMap);
            if (null == result) {
                if (null != mOperListener) {
                    mOperListener.onFailed(-102, "result from decrypt is null!", null);
                }
                return;
            }

            // A value of another type under id or threshold throws ClassCastException, which the
            // catch below reports as -101.
            byte[] token = (byte[]) result.get("id");
            Float threshold = (Float) result.get("threshold");

            long usedTime = System.currentTimeMillis() - beginTime;
            LogUtils.debug(TAG, "run, decrypt finished, threshold=" + threshold + ", used " + usedTime + " ms");

            // Success depends only on the token. The threshold is handed over with it but is not
            // checked.
            if (null != token) {
                if (null != mOperListener) {
                    mOperListener.onSuccess(token, threshold, null);
                }
            } else {
                if (null != mOperListener) {
                    // The whole result map goes with the failure so the caller can see what
                    // decrypt did return.
                    mOperListener.onFailed(-102, "result returned is null!", result);
                }
            }
        } catch (SecException e) {
            LogUtils.error(TAG, e);
            if (null != mOperListener) {
                // The component's own error code and message are passed through unchanged.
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
        // A recycled bitmap is refused along with a null one.
        if (null == mSrcBitmap || mSrcBitmap.isRecycled()) {
            LogUtils.error(TAG, "checkParam, mSrcBitmap invalid, mSrcBitmap=" + mSrcBitmap);
            if (null != mOperListener) {
                mOperListener.onFailed(-100, "bitmap invalid!", null);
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
        // Only null checks happen here. An empty config or a recycled bitmap passes, and
        // checkParam refuses it when run starts.
        if (null != mSrcBitmap && null != mConfig) {
            return true;
        }

        return false;
    }
}
