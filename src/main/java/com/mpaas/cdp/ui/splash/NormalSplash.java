/*
 * The constructor builds everything: a full-size content view from SubstanceCreator, chosen by
 * content type, and a skip label in the top-right corner. Counting starts only when the view is
 * attached, which also fires onShow; a main-thread tick then lowers the seconds once a second.
 * Tap, skip and timeout all end in finish, which is guarded to run once, so onFinish fires at most
 * once per splash whatever ends it.
 */
package com.mpaas.cdp.ui.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.mobile.antui.basic.AURelativeLayout;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.mpaas.cdp.CdpConstant;
import com.mpaas.cdp.R;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.layer.AbstractLayer;
import com.mpaas.cdp.ui.layer.substance.ILayoutContent;
import com.mpaas.cdp.ui.layer.substance.SubstanceCreator;
import com.mpaas.cdp.util.AccessibilityUtil;

/**
 * The full-screen splash of a STARTPAGE object: its picture (or Lottie) over the page, and a skip
 * button counting down the seconds it stays (bizExtInfo "SHOW_TIME", 3 by default). A tap on the
 * picture runs the object's action. The splash leaves when its time runs out, or on skip or tap;
 * the callback hears each of these.
 */
public class NormalSplash extends AURelativeLayout {

    private static final int DEFAULT_SECONDS = 3;

    private final SpaceInfo spaceInfo;
    private final SpaceObjectInfo objectInfo;
    private final TextView skipView;
    /**
     * Bound to the main looper, so tick updates the label on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashCallback callback;
    private int secondsLeft;
    /**
     * Set by the first finish, so later taps or ticks cannot remove the view or call onFinish
     * again.
     */
    private boolean finished;

    public NormalSplash(Activity activity, SpaceInfo spaceInfo, SpaceObjectInfo objectInfo) {
        super(activity);
        this.spaceInfo = spaceInfo;
        this.objectInfo = objectInfo;
        setBackgroundColor(Color.WHITE);
        // Being clickable, the splash consumes touches on its white area instead of letting them
        // reach the page underneath.
        setClickable(true);
        // Lottie content gets the LOTTIE substance; any other type, a null contentType included,
        // is loaded as an image.
        ILayoutContent content = SubstanceCreator.create(TextUtils.equals(objectInfo.contentType, CdpConstant.CONTENT_TYPE_LOTTIE)
                ? AbstractLayer.ResType.LOTTIE : AbstractLayer.ResType.IMAGE);
        View contentView = content.createView(activity, spaceInfo, objectInfo);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The media is sized to the whole screen in pixels with no load callback, so nothing here
        // waits for it.
        content.loadImage(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels,
                contentView, objectInfo.getHrefUrl(), null);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback hears onClick before finish, so it sees onClick first and onFinish
                // after.
                if (callback != null) {
                    callback.onClick(NormalSplash.this.spaceInfo, NormalSplash.this.objectInfo);
                }
                finish();
            }
        });

        String seconds = SpaceObjectInfo.bizExtInfo(objectInfo, "SHOW_TIME");
        // isDigitsOnly is true for an empty string, hence the isEmpty check. E.g. "5" shows 5 and
        // leaves after five ticks, "0" leaves after one, and a missing or non-digit value gives 3.
        secondsLeft = seconds != null && TextUtils.isDigitsOnly(seconds) && !seconds.isEmpty() ? Integer.parseInt(seconds) : DEFAULT_SECONDS;
        skipView = new TextView(activity);
        skipView.setBackgroundResource(R.drawable.mcp_splash_round_img);
        skipView.setTextColor(Color.WHITE);
        skipView.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(activity, 8);
        skipView.setPadding(padding * 2, padding, padding * 2, padding);
        LayoutParams skipParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipParams.setMargins(0, DensityUtil.dip2px(activity, 32), DensityUtil.dip2px(activity, 16), 0);
        addView(skipView, skipParams);
        // Screen readers get the fixed skip label, without the changing count.
        AccessibilityUtil.setContentDesc(skipView, "跳过");
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSkip(NormalSplash.this.spaceInfo, NormalSplash.this.objectInfo);
                }
                finish();
            }
        });
        // Shows the starting count at once, a second before the first tick.
        showSeconds();
    }

    /**
     * Must be set before the view is attached for onShow to be heard, since onShow fires only from
     * onAttachedToWindow.
     */
    public void setSplashCallback(SplashCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (callback != null) {
            callback.onShow(spaceInfo, objectInfo);
        }
        // The first tick comes one second after attach, so the full count stays on the label for a
        // whole second.
        handler.postDelayed(tick, 1000);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            // At zero or below the splash leaves instead of updating the label, so no tick ever
            // shows 0.
            if (secondsLeft <= 0) {
                finish();
            } else {
                showSeconds();
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void showSeconds() {
        skipView.setText("跳过 " + secondsLeft);
    }

    /** Leaves the screen once. */
    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(tick);
        // The splash removes itself only from a ViewGroup parent; with no such parent, onFinish is
        // still delivered.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (callback != null) {
            callback.onFinish(spaceInfo, objectInfo);
        }
    }

    /** What becomes of the splash. */
    public interface SplashCallback {
        void onShow(SpaceInfo spaceInfo, SpaceObjectInfo objectInfo);

        void onClick(SpaceInfo spaceInfo, SpaceObjectInfo objectInfo);

        void onSkip(SpaceInfo spaceInfo, SpaceObjectInfo objectInfo);

        void onFinish(SpaceInfo spaceInfo, SpaceObjectInfo objectInfo);
    }
}
