/*
 * Shows a single-line announcement bar: a speaker glyph on the left, a marquee text, and an
 * optional right-hand glyph, between top and bottom divider lines. The public setAnnouncementType
 * hides the bar, resets its colours and records the start time. It then shows the bar at once or
 * after a delay, through the private overload. Bit flags in the type decide which glyph appears,
 * whether the bar hides itself, and whether a countdown replaces a tag in the text. Three posted
 * runnables drive the delay, auto-hide and countdown. All three are cancelled on every new type
 * and on detach, so stale timers cannot act on the view.
 */
package com.mpaas.cdp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.mobile.antui.basic.AULinearLayout;
import com.alipay.mobile.antui.basic.AURelativeLayout;
import com.alipay.mobile.antui.basic.AUTextView;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.common.utils.StringUtils;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.impl.AdContent;
import com.mpaas.cdp.util.AccessibilityUtil;
import com.mpaas.cdp.util.AdLog;
import com.mpaas.cdp.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public class APAnnouncementView extends AURelativeLayout {
    public static final String COLORNORMAL = "#FEFCEC";
    public static final String COLORPRESS = "#FEF7D5";
    /**
     * Flag values are distinct bits and can be combined with OR, for example 2 | 4 = 6 for a
     * closable bar that also hides itself.
     */
    public static final int STYLE_HIDE_NONE = 1;
    public static final int STYLE_HIDE_BY_CLICK_CLOSE = 2;
    public static final int STYLE_HIDE_AUTO = 4;
    public static final int STYLE_HIDE_BY_CLICK = 8;
    public static final int STYLE_COUNT_DOWN = 32;
    public static final int STYLE_JUMP_ENABLE = 16;
    private static final int ICON_X_SIZE = 10;
    private static final int ICON_ARROW_SIZE = 13;
    /**
     * The first occurrence of this tag in the announcement text is replaced by a number format
     * when counting down.
     */
    private static final String COUNTDOWN_TAG = "#cdtime#";
    /**
     * Fixed view ids, so the content box can be placed with RIGHT_OF and LEFT_OF rules between the
     * two glyphs.
     */
    private static final int RESID_SPEAKERICON = 801;
    private static final int RESID_RIGHTICON = 802;
    /**
     * Static cache shared by every instance, so each font asset is loaded once per font name.
     */
    private static Map<String, Typeface> iconFontTypeFaces = new HashMap<String, Typeface>();
    private AUTextView speakerIcon;
    private AUTextView content;
    private AUTextView rightIcon;
    private String contentString;
    private int type = STYLE_HIDE_BY_CLICK_CLOSE;
    private int hoverTime = 0;
    private UserBehaviorCallBack callBack;
    private Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (callBack != null) {
                callBack.onAutoHide();
            }
            hideAnnouncement();
        }
    };
    private long startTime;
    /**
     * Recomputes the remaining seconds from the wall clock on each tick instead of decrementing,
     * so late ticks do not add up. It reschedules itself every second while time remains, then
     * hides the bar.
     */
    private Runnable countDownLoop = new Runnable() {
        @Override
        public void run() {
            long nowTime = TimeUtil.currentTimeMillis();
            // Example: hoverTime 10 and 3,400 ms elapsed give passTimeS 3, so 7 is shown.
            int passTime = (int) (nowTime - startTime);
            int passTimeS = passTime / 1000;
            int leftTime = hoverTime - passTimeS;
            int leftTimeS = leftTime < 0 ? 0 : leftTime;
            content.setText(String.format(contentString, leftTimeS));
            if (leftTime > 0) {
                postDelayed(countDownLoop, 1000);
            } else {
                hideAnnouncement();
            }
        }
    };
    /**
     * Fires after the show delay, using the type and hover values stored by the public
     * setAnnouncementType.
     */
    private Runnable autoShowRunnable = new Runnable() {
        @Override
        public void run() {
            setAnnouncementType(type, hoverTime);
        }
    };

    /**
     * showDividedLine is only logged; initView adds both divider lines in every constructor.
     */
    public APAnnouncementView(Context context, boolean showDividedLine) {
        super(context);
        AdLog.d("APAnnouncementView showDividedLine:" + showDividedLine);
        initView(context, null);
    }

    public APAnnouncementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public APAnnouncementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public APAnnouncementView(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * A StateListDrawable uses the first state set that matches, so the pressed and focused
     * entries must come before the plain enabled entry. The empty set last catches every other
     * state.
     */
    public void setBackgroundColor(int normal, int pressedColor) {
        StateListDrawable back = new StateListDrawable();
        ColorDrawable normalDrawable = new ColorDrawable(normal);
        ColorDrawable pressedDrawable = new ColorDrawable(pressedColor);
        back.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        back.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused}, pressedDrawable);
        back.addState(new int[] {android.R.attr.state_enabled}, normalDrawable);
        back.addState(new int[] {android.R.attr.state_focused}, pressedDrawable);
        back.addState(new int[] {}, normalDrawable);
        setBackgroundDrawable(back);
    }

    public void setTextColor(int color) {
        content.setTextColor(color);
    }

    public void setBtnColor(int color) {
        speakerIcon.setTextColor(color);
        rightIcon.setTextColor(color);
    }

    public void setTextEllipsize(TextUtils.TruncateAt truncateAt) {
        if (content != null && truncateAt != null) {
            content.setEllipsize(truncateAt);
        }
    }

    public void setCallBack(UserBehaviorCallBack callBack) {
        this.callBack = callBack;
    }

    private void initView(Context context, AttributeSet attrs) {
        createView();
        setBackgroundColor(Color.parseColor(COLORNORMAL), Color.parseColor(COLORPRESS));
        addDividedLine();
    }

    /**
     * The content text is focusable and single-line with MARQUEE ellipsize because Android only
     * scrolls a marquee under those settings once the view is selected, which setAnnouncementType
     * does.
     */
    private void createView() {
        speakerIcon = new AUTextView(getContext());
        speakerIcon.setId(RESID_SPEAKERICON);
        speakerIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setIconFont(speakerIcon, "speaker", "\uE6DC");
        RelativeLayout.LayoutParams lpOfSpeakerIcon = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpOfSpeakerIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpOfSpeakerIcon.addRule(RelativeLayout.CENTER_VERTICAL);
        lpOfSpeakerIcon.leftMargin = DensityUtil.dip2px(getContext(), 14);
        lpOfSpeakerIcon.rightMargin = DensityUtil.dip2px(getContext(), 6);
        rightIcon = new AUTextView(getContext());
        rightIcon.setId(RESID_RIGHTICON);
        RelativeLayout.LayoutParams lpOfrightIcon = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpOfrightIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpOfrightIcon.addRule(RelativeLayout.CENTER_VERTICAL);
        lpOfrightIcon.rightMargin = DensityUtil.dip2px(getContext(), 14);
        content = new AUTextView(getContext());
        RelativeLayout.LayoutParams lpOfTextview = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpOfTextview.addRule(RelativeLayout.CENTER_VERTICAL);
        lpOfTextview.addRule(RelativeLayout.RIGHT_OF, RESID_SPEAKERICON);
        lpOfTextview.addRule(RelativeLayout.LEFT_OF, RESID_RIGHTICON);
        lpOfTextview.rightMargin = DensityUtil.dip2px(getContext(), 13);
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        content.setSingleLine();
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        AULinearLayout contentBox = new AULinearLayout(getContext());
        contentBox.addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(speakerIcon, lpOfSpeakerIcon);
        addView(rightIcon, lpOfrightIcon);
        addView(contentBox, lpOfTextview);

        AccessibilityUtil.setDisable(speakerIcon);
        AccessibilityUtil.setDisable(rightIcon);
        AccessibilityUtil.setDisable(this);
    }

    private void addDividedLine() {
        View topLine = AdContent.getDividerLine(getContext());
        RelativeLayout.LayoutParams lpOfTopLine = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lpOfTopLine.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(topLine, lpOfTopLine);

        View bottomLine = AdContent.getDividerLine(getContext());
        RelativeLayout.LayoutParams lpOfBottomLine = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lpOfBottomLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottomLine, lpOfBottomLine);
    }

    public void setTextSize(double size) {
        if (content != null && size > 0) {
            content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) size);
        }
    }

    /**
     * The left margin applies to the text inside its box, and the right margin applies to the
     * right-hand glyph. Both values are converted from dip to pixels.
     */
    public void setHorizontalMargin(float left, float right) {
        ViewGroup.MarginLayoutParams textLayout = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        if (textLayout != null) {
            textLayout.leftMargin = DensityUtil.dip2px(getContext(), left);
        }
        RelativeLayout.LayoutParams btnLayout = (RelativeLayout.LayoutParams) rightIcon.getLayoutParams();
        if (btnLayout != null) {
            btnLayout.rightMargin = DensityUtil.dip2px(getContext(), right);
        }
    }

    /**
     * Cancels pending timers so that none fires after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeAllCallbacks();
    }

    private void removeAllCallbacks() {
        removeCallbacks(autoHideRunnable);
        removeCallbacks(countDownLoop);
        removeCallbacks(autoShowRunnable);
    }

    public void setContentEllipsize(TextUtils.TruncateAt truncateAt) {
        content.setEllipsize(truncateAt);
    }

    /**
     * Stores the raw text as the template that the countdown later rewrites. Call it before a
     * countdown type is set, or the tag is not replaced.
     */
    public void setAnnouncement(String annouceContent) {
        content.setText(annouceContent);
        contentString = annouceContent;
    }

    /**
     * showDelay is in milliseconds. This call also replaces the pressed-state background with a
     * single colour. The start time is taken here, before the delay, so the countdown includes the
     * delay: with a 3,000 ms delay and hover 10, the bar first shows 7.
     */
    public void setAnnouncementType(int announceType, int hover, int showDelay) {
        removeAllCallbacks();
        setBackgroundColor(0xFFFEFCEC);
        content.setTextColor(0xFFF85800);
        rightIcon.setTextColor(0xFFF85800);
        rightIcon.postInvalidate();
        setVisibility(View.GONE);
        hoverTime = hover;
        type = announceType;
        startTime = TimeUtil.currentTimeMillis();
        if (showDelay > 0) {
            postDelayed(autoShowRunnable, showDelay);
        } else {
            setAnnouncementType(announceType, hover);
        }
    }

    /**
     * Every call clears the right glyph and its listener before the flags are applied, so earlier
     * styles do not carry over. The whole bar always calls onJump when clicked.
     */
    private void setAnnouncementType(int announceType, int hover) {
        removeAllCallbacks();
        setVisibility(View.VISIBLE);
        hoverTime = hover;
        type = announceType;
        rightIcon.setVisibility(View.GONE);
        rightIcon.setOnClickListener(null);
        rightIcon.setClickable(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onJump();
                }
            }
        });
        // Later checks overwrite the glyph set by earlier ones. A type of 2 | 16 ends with the x
        // glyph, and 2 | 8 shows the arrow glyph but keeps the close listener.
        if ((announceType & STYLE_JUMP_ENABLE) == STYLE_JUMP_ENABLE) { // 模式三：可点击跳转>的形式
            rightIcon.setVisibility(View.VISIBLE);
            setIconFont(rightIcon, "arrow", "\uE639");
            rightIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ICON_ARROW_SIZE);
        }
        if ((announceType & STYLE_HIDE_BY_CLICK_CLOSE) == STYLE_HIDE_BY_CLICK_CLOSE) { // 模式二：可手动关闭x的形式
            rightIcon.setVisibility(View.VISIBLE);
            setIconFont(rightIcon, "x", "\uE675");
            rightIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ICON_X_SIZE);
            rightIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onCloseButtonClick();
                    }
                    hideAnnouncement();
                }
            });
        }
        AccessibilityUtil.setImportantForAccessibility(rightIcon);
        AccessibilityUtil.setContentDesc(rightIcon, "关闭按钮");
        if ((announceType & STYLE_HIDE_BY_CLICK) == STYLE_HIDE_BY_CLICK) { // 模式四：不可手动关闭
            rightIcon.setVisibility(View.VISIBLE);
            setIconFont(rightIcon, "arrow", "\uE639");
            rightIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ICON_ARROW_SIZE);
        }
        // hover is in seconds here and is clamped to zero, so a negative value hides the bar on
        // the next message loop.
        if ((announceType & STYLE_HIDE_AUTO) == STYLE_HIDE_AUTO) { // 模式一：自动消失
            hover = hover < 0 ? 0 : hover;
            postDelayed(autoHideRunnable, hover * 1000);
        }
        content.setSelected(true);
        content.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        content.setMarqueeRepeatLimit(-1);
        // The number width depends on the digits in hover: 150 gives "%03d", 15 gives "%02d", 5
        // gives "%d". The format is zero-padded, so with hover 15 the value 9 shows as "09".
        if ((type & STYLE_COUNT_DOWN) == STYLE_COUNT_DOWN) { // 模式五：可以设置倒计时关闭
            if (hover / 100 > 0) {
                contentString = contentString.replaceFirst(COUNTDOWN_TAG, "%03d");
            } else if (hover / 10 > 0) {
                contentString = contentString.replaceFirst(COUNTDOWN_TAG, "%02d");
            } else {
                contentString = contentString.replaceFirst(COUNTDOWN_TAG, "%d");
            }
            // A hover of zero or less leaves the format specifier in the text and starts no
            // countdown.
            if (hover > 0) {
                if (startTime <= 0) {
                    startTime = TimeUtil.currentTimeMillis();
                }
                if (startTime > 0) {
                    long nowTime = TimeUtil.currentTimeMillis();
                    int passTime = (int) (nowTime - startTime);
                    int passTimeS = passTime / 1000;
                    int leftTime = hover - passTimeS;
                    int leftTimeS = leftTime < 0 ? 0 : leftTime;
                    content.setText(String.format(contentString, leftTimeS));
                    postDelayed(countDownLoop, 1000);
                }
            }
        }
    }

    /**
     * Loads the font named "iconfont/com.mpaas.cdp/<fontName>.ttf" from assets on first use and
     * caches it. Any failure returns quietly and leaves the text view unchanged.
     */
    private void setIconFont(TextView textView, String fontName, String content) {
        if (textView == null || StringUtils.isEmpty(fontName) || StringUtils.isEmpty(content)) {
            return;
        }

        try {
            Typeface typeFace = null;
            if (iconFontTypeFaces.get(fontName) == null) {
                typeFace = Typeface.createFromAsset(getResources().getAssets(), "iconfont/com.mpaas.cdp/" + fontName + ".ttf");
                iconFontTypeFaces.put(fontName, typeFace);
            } else {
                typeFace = iconFontTypeFaces.get(fontName);
            }

            if (typeFace == null) {
                return;
            }

            textView.setTypeface(typeFace);
            textView.setText(content);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Requires the context to be an Activity. It also hides the activity's view whose id equals
     * this view's hash code, when such a view exists.
     */
    protected void hideAnnouncement() {
        View contain = ((Activity) getContext()).findViewById(hashCode());
        if (contain != null) {
            contain.setVisibility(GONE);
        }
        setVisibility(GONE);
    }

    /**
     * For closable bars, the bar's height (b - t) is passed to the touch-delegate adjustment of
     * the right glyph on every layout, so it follows height changes.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 手动关闭
        if ((type & STYLE_HIDE_BY_CLICK_CLOSE) == STYLE_HIDE_BY_CLICK_CLOSE) {
            AdMisc.adjustTouchDelegate(rightIcon, (b - t), (b - t));
        }
    }

    /**
     * Only updates the stored value; timers that are already running keep their schedule until
     * setAnnouncementType runs again.
     */
    public void setHoverTime(int hoverTime) {
        this.hoverTime = hoverTime;
    }

    /**
     * 设置左侧speaker icon的可见性（包含文字的位置）
     * 
     * @param visibility 参数值为 View.VISIBLE，View.INVISIBLE，View.GONE三者之一
     */
    public void setSpeakerIconVisibility(int visibility) {
        if (speakerIcon != null) {
            speakerIcon.setVisibility(visibility);
        }
    }

    // 用户回调接口
    public interface UserBehaviorCallBack {

        void onAutoHide();

        void onCloseButtonClick();

        void onJump();
    }

}
