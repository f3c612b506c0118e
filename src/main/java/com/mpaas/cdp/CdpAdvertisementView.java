/*
 * Provides a layout view that holds no ad behavior itself and passes everything to a logic object.
 * Each constructor first builds that logic by reflection from a fixed class name through a public
 * constructor that takes this view, then hands it the context and attributes. If the class or
 * constructor can't be found or invoked, only the exception message is logged. The logic then
 * stays null, every update call does nothing and getLogic returns null.
 */
package com.mpaas.cdp;

import android.content.Context;
import android.util.AttributeSet;

import com.alipay.mobile.antui.basic.AURelativeLayout;
import com.mpaas.cdp.api.MCdpApi;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * 广告响应自定义View
 */
public class CdpAdvertisementView extends AURelativeLayout {
    private static final String TAG = "CdpAdvertisementView";
    private ICdpAdvertisementViewLogic mLogic;

    public CdpAdvertisementView(Context context) {
        super(context);
        initLogic();
        initView(context, null);
    }

    public CdpAdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLogic();
        initView(context, attrs);
    }

    public CdpAdvertisementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        initLogic();
        initView(context, attrs);
    }

    private void initLogic() {
        // The null check stops a second instance from being made if this runs more than once.
        if (mLogic == null) {
            try {
            	// 通过反射创建 UI 逻辑实现
                Class<?> cdpAdvertisementViewLogicClazz = Class.forName("com.mpaas.cdp.ui.CdpAdvertisementViewLogic");
                Class<?>[] types = {CdpAdvertisementView.class};
                Constructor<?> cdpAdvertisementViewLoigcCons = cdpAdvertisementViewLogicClazz.getConstructor(types);
                // The view is passed in while its own constructor is still running: the superclass
                // constructor has finished, but the initView call below has not yet happened.
                mLogic = (ICdpAdvertisementViewLogic) cdpAdvertisementViewLoigcCons.newInstance(this);

            } catch (Exception e) {
                // Any reflective failure, including an exception thrown inside the logic
                // constructor, is caught here, so building the view never fails.
                MCdpApi.API.api().getCdpLogApi().d(TAG, e.getMessage());
            }
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        // initView must come after initLogic; otherwise the logic never receives the XML
        // attributes.
        if (mLogic != null) {
            mLogic.initView(context, attrs);
        }
    }

    public void updateSpaceCode(String spaceCode) {
        if (mLogic != null) {
            mLogic.updateSpaceCode(spaceCode);
        }
    }

    public void updateSpaceCode(String spaceCode, Map<String, String> extInfo, boolean immediately) {
        if (mLogic != null) {
            mLogic.updateSpaceCode(spaceCode, extInfo, immediately);
        }
    }

    /**
     * Returns null when reflective creation failed, so callers must check before use.
     */
    public ICdpAdvertisementViewLogic getLogic() {
        return mLogic;
    }

    /**
     * 视图逻辑实现接口
     */
    public interface ICdpAdvertisementViewLogic {

        void initView(Context context, AttributeSet attrs);

        void updateSpaceCode(String spaceCode, Map<String, String> extInfo, boolean immediately);

        void updateSpaceCode(String spaceCode);
    }
}
