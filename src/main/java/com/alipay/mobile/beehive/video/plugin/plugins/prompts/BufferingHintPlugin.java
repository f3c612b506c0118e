/*
 * Shows a buffering indicator centred in the player's content container. createPlugin builds it,
 * sizes it to its own content, adds it at the centre and calls hideControl(false) before returning
 * it. The layout resource supplies all of the visuals, so viewInflated binds nothing.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.prompts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beevideo.R;

public class BufferingHintPlugin extends BaseUIPlugin {

	public static BufferingHintPlugin createPlugin(Context context, UIConfig uiConfig, VideoConfig config, FrameLayout contentContainer){
		BufferingHintPlugin bufferingHintView = new BufferingHintPlugin(context);
		// Wrap-content size with centre gravity keeps the indicator in the middle of the container
		// whatever the video's size.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		contentContainer.addView(bufferingHintView, params);
		bufferingHintView.hideControl(false);
		return bufferingHintView;
	}
	
	
	public BufferingHintPlugin(Context context) {
		super(context);
	}

	public BufferingHintPlugin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BufferingHintPlugin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_buffering_view;
	}

	@Override
	protected void viewInflated(Context context, View root) {
		
	}

}
