/*
 * Draws a 60dp strip pinned to the top of the player's content container; its icon button toggles
 * full-screen mode. createPlugin builds the view and attaches it, then viewInflated installs an
 * operation listener and wires the button's click to it. That listener's onFullScreen flips
 * mPlayer's full-screen flag and refreshes all the controls.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.mobile.antui.iconfont.AUIconView;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.base.IPlayerPlugin;
import com.alipay.mobile.beevideo.R;

public class TopToolbarPlugin extends BaseUIPlugin {
	
	private AUIconView backButton;//后退按钮

	public static TopToolbarPlugin createPlugin(Context context, UIConfig uiConfig, VideoConfig config, FrameLayout contentContainer){
		TopToolbarPlugin backBtnView = new TopToolbarPlugin(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context, 60));
        params.gravity = Gravity.TOP;
		// Width fills the container and height is 60dp converted to pixels for the current
		// density, so the strip spans the whole top edge.
		contentContainer.addView(backBtnView, params);
		backBtnView.hideControl(false);
		return backBtnView;
	}
	
	public TopToolbarPlugin(Context context) {
		super(context);
	}
	
	public TopToolbarPlugin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopToolbarPlugin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.layout_top_toolbar_view;
	}

	@Override
	protected void viewInflated(Context context, View root) {
		// The button click reaches this listener because the click handler reads mOperListener
		// when the click happens rather than capturing it here.
		bindBackOperation(this);
		backButton = (AUIconView) root.findViewById(R.id.iv_top_back_btn);
		backButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mOperListener != null) {
					mOperListener.onFullScreen();
				}
			}
			
		});
	}
	
	private void bindBackOperation(final TopToolbarPlugin backBtnView){
		backBtnView.setOperListener(new IPlayerPlugin.BaseOperListener() {
			@Override
			public void onFullScreen() {
				LogUtils.debug("TopToolbarView", "BackBtn Operation, onFullScreen");
                // The current flag is read first so the switch always goes to the opposite state;
                // for example, true leads to switchFullScreen(false).
                boolean isFull = mPlayer.mIsFullScreen;
                mPlayer.switchFullScreen(!isFull);
				// After the switch every control is redrawn. The second argument is true only when
				// the network_prompt control is not showing, and the third follows whether
				// playback is running.
				mPlayer.showOrHideAll("BackBtn-onFullScreen", !mPlayer.isControlShowing("network_prompt"), mPlayer.isPlaying(), true);
			}
		});
	}

}
