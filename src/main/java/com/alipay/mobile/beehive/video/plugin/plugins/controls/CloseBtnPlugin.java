/*
 * Provides a close button in the top-left of the player container that stops and releases the
 * player when the host allows it. createPlugin adds the button and shows or hides it according to
 * the UI config. The click handler and operation listener are wired once, when the layout first
 * inflates.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.mobile.antui.iconfont.AUIconView;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beevideo.R;

public class CloseBtnPlugin extends BaseUIPlugin {
    private AUIconView closeButton;

    public static CloseBtnPlugin createPlugin(Context context, UIConfig uiConfig, VideoConfig config, FrameLayout container) {
        CloseBtnPlugin plugin = new CloseBtnPlugin(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginLeft = DensityUtil.dip2px(context, 13);
        // The same 13 dp applies to left and top; right and bottom stay 0.
        params.setMargins(marginLeft, marginLeft, 0, 0);
        container.addView(plugin, params);
        // Hiding before any show leaves the layout uninflated until a later show.
        if (uiConfig.showCloseBtnWhenStarted) {
            plugin.showControl(false, false);
        } else {
            plugin.hideControl(false);
        }

        return plugin;
    }


    public CloseBtnPlugin(Context context) {
        super(context);
    }

    public CloseBtnPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseBtnPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void viewInflated(Context context, View root) {
        closeButton = root.findViewById(R.id.iv_top_finish_play);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOperListener != null) {
                    mOperListener.onStop();
                }
            }
        });

        bindOperListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_close_btn_view;
    }

    private void bindOperListener(CloseBtnPlugin closeBtnPlugin) {
        closeBtnPlugin.setOperListener(new BaseOperListener() {
            @Override
            public void onStop() {
                // Defaults to refusing: with no player listener the player is never stopped, and
                // the host must return true from onStopClicked to allow it.
                boolean canStop = false;
                if (mPlayerListener != null) {
                    canStop = mPlayerListener.onStopClicked();
                }
                if (canStop) {
                    // mPlayer must have been given through setPlayer before a stop is allowed,
                    // since both calls go to it.
                    mPlayer.stop();
                    mPlayer.release();
                }
            }
        });
    }
}
