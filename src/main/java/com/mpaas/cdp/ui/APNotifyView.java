/*
 * Builds a one-line notification bar in code: an icon at the left, white ellipsized text, and a
 * close button at the right, with clicks reported through APAnnouncementView's
 * UserBehaviorCallBack. Callers set it up with setType, setContent and the other setters before it
 * is attached. On attach it grows open by scaling its height from zero, and it schedules a
 * collapse when the auto-hide style bit is set. When the collapse ends it asks the advertisement
 * service for another entry under the notify space code and passes any result to the service
 * implementation to show.
 */
package com.mpaas.cdp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.alipay.mobile.antui.basic.AUFrameLayout;
import com.alipay.mobile.antui.basic.AUImageView;
import com.alipay.mobile.antui.basic.AUTextView;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.R;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.impl.CdpAdvertisementServiceImpl;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.util.AdLog;

/**
 * 通知类消息
 */
public class APNotifyView extends AUFrameLayout {
    /**
     * Space code requested by checkHasMoreNotify after this bar has finished hiding.
     */
    public static final String DEFAULT_NOTIFY_SPACECODE = "CDP_NOTIFY";
    /**
     * Bit flags from APAnnouncementView, stored by setType and read in onAttachedToWindow to
     * decide on auto-hide.
     */
    private int showType;
    /**
     * Auto-close time in seconds; zero or a negative value is treated as one second when the hide
     * is scheduled.
     */
    private int showTimes;
    public static final String COLORNORMAL = "#801b1b11";

    /**
     * 图标
     */
    private AUImageView mIconView;
    /**
     * 通告内容
     */
    private AUTextView mContentView;
    /***
     * 右侧关闭按钮
     */
    private APSelfDrawIconButton mRightBtn;

    private APAnnouncementView.UserBehaviorCallBack callBack;
    private ScaleAnimation showAnimation;
    private ScaleAnimation hideAnimation;


public APNotifyView(Context context) {
        super(context);
        initView(context, null);
    }

    public APNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Margins keep the text between the icon and the button: the 18dp icon at a 14dp margin ends
     * at 32dp, the text starts at 42dp, and its 32dp right margin equals the close container's
     * width, so long text ends in an ellipsis instead of running under the button.
     */
    private void initView(Context context, AttributeSet attrs){

        /**图标*/
        mIconView = new AUImageView(context);
        LayoutParams mlp = new LayoutParams(DensityUtil.dip2px(context, 18), DensityUtil.dip2px(context, 18));
        mlp.leftMargin = DensityUtil.dip2px(context, 14);
        mlp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        mIconView.setImageResource(R.drawable.mdefault_notice_icon);
        addView(mIconView, mlp);

        /**文字*/
        mContentView = new AUTextView(context);
        mlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mlp.leftMargin = DensityUtil.dip2px(context, 42);
        mlp.rightMargin = DensityUtil.dip2px(context, 32);
        mlp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        mContentView.setTextColor(Color.parseColor("#ffffff"));

        /**字体12sp*/
        mContentView.setTextSize(12);
        mContentView.setSingleLine(true);
        mContentView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mContentView, mlp);

        /***
         右侧关闭按钮
         */
        FrameLayout closeContainer = new FrameLayout(context);
        mRightBtn = new APSelfDrawIconButton(context);
        LayoutParams lp = new LayoutParams(DensityUtil.dip2px(context, 8),
                DensityUtil.dip2px(context, 8));
        lp.gravity = Gravity.CENTER;
        mRightBtn.setColor(Color.WHITE);
        closeContainer.addView(mRightBtn, lp);

        mlp = new LayoutParams(DensityUtil.dip2px(context, 32),ViewGroup.LayoutParams.MATCH_PARENT);
        mlp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        addView(closeContainer,mlp);

        ((View)mRightBtn.getParent()).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by button hides the bar at once without the hide animation, so
                // checkHasMoreNotify is not run on this path.
                setVisibility(GONE);
                if (callBack!=null){
                    callBack.onCloseButtonClick();
                }
            }
        });
        // A tap anywhere else on the bar counts as a jump; the close strip handles its own clicks
        // first.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack!=null){
                    callBack.onJump();
                }
            }
        });
        // Both animations keep x at full scale and scale y about the default top-left pivot, so
        // the bar grows down from its top edge and later shrinks back up into it, each over 500
        // ms.
        showAnimation = new ScaleAnimation(1,1,0,1);
        showAnimation.setDuration(500);
        hideAnimation = new ScaleAnimation(1,1,1,0);
        hideAnimation.setDuration(500);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar is hidden only after the collapse finishes, and only then is the next
                // notification requested.
                setVisibility(GONE);
                checkHasMoreNotify();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Requests the notify space without blocking and shows the result only when it holds at least
     * one space object. getContext is cast to Activity, so the bar must be created from an
     * Activity context. Nothing happens when the service is missing, the request fails, or the
     * service is not the expected implementation.
     */
    public void checkHasMoreNotify(){
        AdLog.d("checkHasMoreNotify");
        final CdpAdvertisementService cdpAdvertisementService = MCdpApi.API.api().getCdpAdvertisementService();
        if (cdpAdvertisementService == null) {
            AdLog.w("cdpAdvertisementService == null");
            return;
        }
        cdpAdvertisementService.getSpaceInfoByCode(DEFAULT_NOTIFY_SPACECODE, null, false, new CdpAdvertisementService.IAdGetSingleSpaceInfoCallBack() {
            @Override
            public void onSuccess(final SpaceInfo spaceInfo) {
                if (spaceInfo ==null||spaceInfo.spaceObjectList==null|| spaceInfo.spaceObjectList.size() ==0) {
                    return;
                }
                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cdpAdvertisementService instanceof CdpAdvertisementServiceImpl){
                            ((CdpAdvertisementServiceImpl) cdpAdvertisementService).showDynamicAdvertisement((Activity)getContext(), spaceInfo);
                        }
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 自动关闭
        if ((showType & APAnnouncementView.STYLE_HIDE_AUTO) == APAnnouncementView.STYLE_HIDE_AUTO){
            // The delay subtracts the 500 ms hide animation so the bar is gone at the set time:
            // showTimes 3 gives a 2500 ms delay plus 500 ms of collapse, 3 s in all; showTimes 0
            // becomes 1 s, so the delay is 500 ms.
            postDelayed(autoHideRunnable, ((showTimes > 0 ? showTimes : 1) * 1000)-500);
        }
        startAnimation(showAnimation);
    }

    /**
     * Does nothing if the bar is already closed. If the top activity has the same class as this
     * view's context, the bar animates closed, which leads to checkHasMoreNotify; otherwise it is
     * just set GONE, with no animation and no follow-up request.
     */
    private Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() == VISIBLE) {
                Activity activity = LauncherApplicationAgent.getInstance()
                        .getMicroApplicationContext().getTopActivity().get();
                if(activity!=null&&activity.getClass().equals(getContext().getClass())){
                    startAnimation(hideAnimation);
                }else{
                    setVisibility(GONE);
                }
            }
        }
    };

    public void setContent(String content){
        mContentView.setText(content);
    }
    public void setContentColor(String color){
        mContentView.setTextColor(Color.parseColor(color));
    }
    public void setRightIconColor(String color){
        mRightBtn.setColor(Color.parseColor(color));
    }
    public void setColseBtnVisable(boolean isShow){
        if (isShow){
         mRightBtn.setVisibility(VISIBLE);
        }else {
            mRightBtn.setVisibility(GONE);
        }
    }

    /**
     * Must be called before the view is attached, since onAttachedToWindow reads the stored type
     * and time; the close button shows only when the click-close bit is set.
     */
    public void setType(int type,int aotoCloseTime) {
        // 主动关闭
        setColseBtnVisable((type & APAnnouncementView.STYLE_HIDE_BY_CLICK_CLOSE)==APAnnouncementView.STYLE_HIDE_BY_CLICK_CLOSE);
        showType = type;
        showTimes = aotoCloseTime;
    }
    public void setIcon(int icon){
        mIconView.setImageResource(icon);
    }
    public void setCallBack(APAnnouncementView.UserBehaviorCallBack cb){
        callBack = cb;
    }

    /**
     * Two-argument form that installs a state list in which the first matching entry wins: an
     * enabled view draws colorPressed while pressed or focused and colorNormal otherwise.
     */
    public void setBackgroundColor(int colorNormal,int colorPressed){
        StateListDrawable stateListDrawable = new StateListDrawable();
        ColorDrawable normal = new ColorDrawable(colorNormal);
        ColorDrawable pressed = new ColorDrawable(colorPressed);

        //状态数组,我们的控件，按压，选择时，的状态依次添加
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled},pressed); // 按压时
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_focused},pressed); // 焦点
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled},normal); // 默认
        stateListDrawable.addState(new int[]{android.R.attr.state_focused},pressed); // 聚焦
        stateListDrawable.addState(new int[]{},normal); // 其它状态
        this.setBackgroundDrawable(stateListDrawable);
    }
}
