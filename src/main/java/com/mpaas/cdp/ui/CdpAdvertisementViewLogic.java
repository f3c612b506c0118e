/*
 * Drives a CdpAdvertisementView. It resolves a space code, finds a SpaceInfo and hands it to
 * AdHelper.showAD on the UI thread, reporting success or failure through IonShowNotify. getAdInfo
 * checks three sources in turn: the local announcement pool, then the start-page cache, then an
 * asynchronous request to CdpAdvertisementServiceImpl. After the request it registers a
 * data-change callback keyed by space code plus the context's class name. That callback holds this
 * object weakly and calls updateSpaceCode when new data arrives, so the same fetch path runs
 * again. The remaining methods wrap child-view operations, banner rotation and touch interception
 * for the wrapped view.
 */
package com.mpaas.cdp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.mobile.antui.basic.banner.BannerView;
import com.alipay.mobile.common.utils.StringUtils;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.CdpAdvertisementView;
import com.mpaas.cdp.R;
import com.mpaas.cdp.biz.IAdDataChangeCallBack;
import com.mpaas.cdp.biz.logic.pool.DataPoolWrapper;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.impl.AdHelper;
import com.mpaas.cdp.impl.CdpAdvertisementServiceImpl;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.util.AdLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every View call goes through mAdvertisementView, which is set once in the constructor, so an
 * instance serves a single view.
 */
public class CdpAdvertisementViewLogic implements CdpAdvertisementView.ICdpAdvertisementViewLogic {


    /**
     * Listener told whether a show attempt succeeded; while null, results are only logged.
     */
    private IonShowNotify onShowNotify = null;
    private CdpAdvertisementView mAdvertisementView;
    public SpaceInfo lastShowSpaceInfo;
    public Map<String,Object> lastShowInfoMap;
    /**
     * Space code in use; set from the layout attribute, setSpaceCode, or any non-empty code passed
     * to getAdInfo, which keeps it for later calls that pass no code.
     */
    private String mSpaceCode;
    /**
     * Object ids whose banner exposure has already been recorded; showAd clears it, so
     * deduplication applies per displayed space.
     */
    private List<String> hadfeedbackObjectidList = new ArrayList<>();
    /**
     * When true, dispatchTouchEvent asks the parent not to intercept touches.
     */
    private boolean mScrollDisable;

    public CdpAdvertisementViewLogic(CdpAdvertisementView cdpAdvertisementView) {
        this.mAdvertisementView = cdpAdvertisementView;
    }

    public interface IonShowNotify {
        void onShow(boolean success);
    }

    public IonShowNotify getOnShowNotify() {
        return onShowNotify;
    }

    public void setOnShowNotify(IonShowNotify onShowNotify) {
        this.onShowNotify = onShowNotify;
    }

    /**
     * 回调广告是否展示的callback
     *
     * @param result 展示是否成功
     */
    public void returnShowResult(boolean result) {
        if (this.onShowNotify != null) {
            this.onShowNotify.onShow(result);
        }
        AdLog.d("APAdvertisementView show success?" + result + " spaceCode:" + mSpaceCode);
    }

    protected void onAttachedToWindow() {

        AdLog.d("onAttachedToWindow " + getSpaceCode());
    }

    protected void onDetachedFromWindow() {
        AdLog.d("onDetachedFromWindow " + getSpaceCode());
    }

    /**
     * 反注册广告view的callback
     */
    public void unregisterAdvertisementViewCallBack() {
        if (CdpAdvertisementServiceImpl.getInstance() != null) {
            // The key must match the one built in registerAdvertisementViewCallBack, e.g.
            // "HOME+com.example.MainActivity"; it uses the current mSpaceCode, so an entry
            // registered under an earlier code needs the overload that takes that code.
            CdpAdvertisementServiceImpl.getInstance().unregisterAdvertisementViewCallBack(mSpaceCode + "+" + mAdvertisementView.getContext().getClass().getName());
        }
    }

    public void unregisterAdvertisementViewCallBack(String spaceCode) {
        if (CdpAdvertisementServiceImpl.getInstance() != null) {
            CdpAdvertisementServiceImpl.getInstance().unregisterAdvertisementViewCallBack(spaceCode + "+" + mAdvertisementView.getContext().getClass().getName());
        }
    }

    /**
     * 注册广告view的callback，方便后续数据更新接收通知
     */
    public void registerAdvertisementViewCallBack(String spaceCode) {
        // An empty code would give a key starting with "+", so nothing is registered.
        if (TextUtils.isEmpty(spaceCode)) {
            return;
        }
        if (CdpAdvertisementServiceImpl.getInstance() != null) {
            // Keying by code plus context class keeps separate entries for the same space in
            // different activity classes; the callback holds this object only weakly.
            CdpAdvertisementServiceImpl.getInstance().registerAdvertisementViewCallBack(
                    spaceCode + "+" + mAdvertisementView.getContext().getClass().getName(),
                    new AdViewDataChangedCallback(spaceCode, this));
        }
    }

    /**
     * Reverses the key format built above, returning the part before the first "+";
     * TextUtils.split takes a regex, hence the escaped plus. Example:
     * "HOME+com.example.MainActivity" gives "HOME", while null or empty input comes back
     * unchanged.
     */
    public static String decodeKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return key;
        } else {
            String[] keys = TextUtils.split(key, "\\+");
            if (keys.length > 0) {
                return keys[0];
            } else {
                return "";
            }
        }

    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Reads the space_code attribute of the ad styleable; a view created in code has null
            // attrs and keeps no code until updateSpaceCode or setSpaceCode.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ad);
            setSpaceCode(typedArray.getString(R.styleable.ad_space_code));
            typedArray.recycle();
        }
        AdLog.d("APAdvertisementView initView spaceCode:" + mSpaceCode);
        // The cast requires the view to be built with an Activity context; with no code from
        // attributes, getAdInfo returns at once.
        getAdInfo((Activity) context, null, null, false);
    }

    @Override
    public void updateSpaceCode(String spaceCode) {
        updateSpaceCode(spaceCode, null, false);
    }

    @Override
    public void updateSpaceCode(String spaceCode, Map<String, String> extInfos, boolean immediately) {
        AdLog.d(
                "APAdvertisementView updateSpaceCode:" + spaceCode + " extInfo:" + extInfos
                        + " immediately:" + immediately);
        // Uses the view's own context, so the same Activity requirement as initView applies.
        getAdInfo((Activity) mAdvertisementView.getContext(), spaceCode, extInfos, immediately);
    }

    private void getAdInfo(final Activity activity, String spaceCode, Map<String, String> extInfos,
                           boolean immediately) {
        // There is nothing to fetch without either the argument or a stored code; this early
        // return does not call the show notifier.
        if (StringUtils.isEmpty(spaceCode) && StringUtils.isEmpty(mSpaceCode)) {
            // error spaceCode!
            return;
        }
        // keep the space code set earlier (e.g. from layout attributes) when none is passed
        if (!StringUtils.isEmpty(spaceCode)) {
            mSpaceCode = spaceCode;
        }

        // A space found in the local announcement pool wins and skips both the service request and
        // the callback registration.
        final SpaceInfo localSpaceInfo = getLocalAnnouncementSpaceInfo();
        if (localSpaceInfo != null) {
            AdLog.d("APAdvertisementView showLocalSpace " + localSpaceInfo);
            showAd(activity, localSpaceInfo);
            return;
        }

        // Without the service there is no cache lookup, request or registration, and the show
        // notifier is not called.
        if (CdpAdvertisementServiceImpl.getInstance() == null) {
            AdLog.w("CdpAdvertisementServiceImpl.getInstance() null");
            return;
        }
        // 启动屏优先展示本地缓存的广告
        if (TextUtils.equals(mSpaceCode, "STARTPAGE")) {
            // 读取本地缓存
            // 1 没有缓存或资源未缓存时，回调展示失败
            // 2 有缓存时，展示缓存的广告

            SpaceInfo spaceInfo = CdpAdvertisementServiceImpl.getInstance().queryCachedSpaceInfo(mSpaceCode);
            // The start page shows only a cached space whose resources are cached. On a miss,
            // failure is reported here, yet control falls through to the normal request, so a
            // later onSuccess can still call showAd after onShow(false).
            if (spaceInfo != null && AdMisc.isResCached(spaceInfo)) {
                showAd(activity, spaceInfo);
                return;
            }
            returnShowResult(false);
        }
        // The request is asynchronous; the registration below runs without waiting for its result.
        CdpAdvertisementServiceImpl.getInstance().getSpaceInfoByCode(mSpaceCode, extInfos,
                immediately, new CdpAdvertisementService.IAdGetSingleSpaceInfoCallBack() {
                    // Set by onSuccess, so a later onFail on this same callback object does not
                    // report failure after a show.
                    boolean hadCallback;

                    @Override
                    public void onSuccess(SpaceInfo spaceInfo) {
                        hadCallback = true;
                        showAd(activity, spaceInfo);
                    }

                    @Override
                    public void onFail() {
                        if (!hadCallback) {
                            returnShowResult(false);
                        }
                        AdLog.d(
                                "APAdvertisementView.getSpaceInfoByCode  onFail " + hadCallback);
                    }
                });

        // Registered after every fetch that reaches the service, so later data changes for this
        // code come back through AdViewDataChangedCallback.
        registerAdvertisementViewCallBack(mSpaceCode);

    }

    private SpaceInfo getLocalAnnouncementSpaceInfo() {
        if (mSpaceCode != null) {
            // The map lookup alone decides whether a local space exists for this code.
            return DataPoolWrapper.getInstance().viewAnnouncementSpaceInfoMap().get(mSpaceCode);
        }
        return null;
    }

    public void showAd(final Activity activity, final SpaceInfo spaceInfo) {
        // The activity is needed for runOnUiThread and the space for display; null input returns
        // silently without notifying.
        if (activity == null || spaceInfo == null) {
            return;
        }
        // The space is filtered before showing, and exposure deduplication is reset because a new
        // set of objects is about to display.
        AdMisc.filterSpaceInfo(spaceInfo);
        hadfeedbackObjectidList.clear();
        // The tag holds the code of the space being shown, which is not necessarily mSpaceCode.
        mAdvertisementView.setTag(spaceInfo.spaceCode);

        // Images are decoded on the calling thread before posting, so the UI-thread work receives
        // the decoded map.
        final Map drawMap = AdHelper.preDecodeImgAd(spaceInfo);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdLog.i("start showAD(): " + Thread.currentThread().getName());
                    // Exceptions from rendering are logged and swallowed, so none of them reaches
                    // onShowNotify from here.
                    AdHelper.showAD(activity, CdpAdvertisementViewLogic.this, spaceInfo, drawMap);
                } catch (Exception e1) {
                    AdLog.e("showPitView error:", e1);
                }
            }
        });
    }

    /**
     * 设置动态BannerView的是否running状态
     *
     * @param turn true:running, false:stop
     * @return 是否设置成功
     */
    public boolean setRotationViewRunning(boolean turn) {
        try {
            // Expects the banner as the first child of the view's first child ViewGroup; any other
            // layout returns false without change.
            if (mAdvertisementView.getChildCount() > 0 && mAdvertisementView.getChildAt(0) instanceof ViewGroup) {
                ViewGroup vp = (ViewGroup) mAdvertisementView.getChildAt(0);
                if (vp != null && vp.getChildCount() > 0) {
                    View rotationView = vp.getChildAt(0);
                    if (rotationView instanceof BannerView) {
                        BannerView rView = (BannerView) rotationView;
                        if (turn) {
                            rView.startRotation();
                        } else {
                            rView.stopRotation();
                        }
                        AdLog.d("setRotationViewRunning success running:" + turn);
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            AdLog.e("setRotationViewRunning", e);
        }
        AdLog.d("setRotationViewRunning fail");
        return false;
    }

    /**
     * 动态BannerView轮播到卡片时记录曝光,对于同一个ObjectId来说只记录一次
     */
    public void feedbackRotationShow(final String spaceCode, final String objectId, final String behaviorID) {
        // Records each non-empty object id at most once per shown space; repeats and empty ids do
        // nothing.
        if (!TextUtils.isEmpty(objectId) && !hadfeedbackObjectidList.contains(objectId)) {
            hadfeedbackObjectidList.add(objectId);
            AdLog.d("feedbackRotationShow:" + objectId);
        }

    }

    public String getSpaceCode() {
        return mSpaceCode;
    }

    public void setSpaceCode(String spaceCode) {
        this.mSpaceCode = spaceCode;
    }

    public boolean isScrollDisable() {
        return mScrollDisable;
    }

    public void setScrollDisable(boolean scrollDisable) {
        this.mScrollDisable = scrollDisable;
    }

    public Map<String, Object> getLastShowInfos() {
        return lastShowInfoMap;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        //解决被ScrollView禁止touch事件的问题
        if (this.mAdvertisementView.getParent() != null) {
            // Passing mScrollDisable on every event both sets and clears the request, so a
            // scrolling parent cannot take over the gesture while it is true. The method returns
            // true in every case.
            this.mAdvertisementView.getParent().requestDisallowInterceptTouchEvent(mScrollDisable);
        }
        return true;
    }

    private static class AdViewDataChangedCallback implements IAdDataChangeCallBack {
        /**
         * Weak, so the service's callback registry does not keep this logic, its view and its
         * activity alive.
         */
        WeakReference<CdpAdvertisementViewLogic> weakRef;
        String spaceCode;

        public AdViewDataChangedCallback(String spaceCode, CdpAdvertisementViewLogic logic) {
            this.spaceCode = spaceCode;
            this.weakRef = new WeakReference<>(logic);
        }


        @Override
        public void onChange(SpaceInfo spaceInfo) {
            String spCode;
            // A null spaceInfo falls back to the registered code, so a change notice without data
            // still triggers a refresh.
            if (spaceInfo == null) {
                spCode = spaceCode;
            } else {
                spCode = spaceInfo.spaceCode;
            }
            if (weakRef != null) {
                CdpAdvertisementViewLogic logic = weakRef.get();
                if (logic != null) {
                    // Re-runs the full fetch path, which also registers the callback again.
                    logic.updateSpaceCode(spCode);
                    AdLog.d("APAdvertisementView onChange callback! spaceCode:" + spCode);
                }
            }
        }
    }

    /**********************内联View的操作包装********************/
    public void removeAllViews() {
        // Delegates to the wrapped view, so code handed this logic object can change the view's
        // children and visibility.
        this.mAdvertisementView.removeAllViews();
    }

    public void addView(View child) {
        this.mAdvertisementView.addView(child);
    }

    public void addView(View child, ViewGroup.LayoutParams params) {
        this.mAdvertisementView.addView(child, params);
    }

    public void setVisibility(int visibility) {
        this.mAdvertisementView.setVisibility(visibility);
    }
    /******************************************************/
}
