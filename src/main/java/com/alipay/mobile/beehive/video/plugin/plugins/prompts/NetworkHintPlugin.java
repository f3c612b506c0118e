/*
 * Shows a network hint near the top of the player, centred horizontally. Its factory is named
 * createView rather than createPlugin; it adds the view with wrap-content size and calls
 * hideControl(false) before returning it. All content comes from the layout resource, so
 * viewInflated binds nothing.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.prompts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beevideo.R;

public class NetworkHintPlugin extends BaseUIPlugin {
	public static NetworkHintPlugin createView(Context context, UIConfig uiConfig, VideoConfig config, FrameLayout contentContainer){
		NetworkHintPlugin networkHintPlugin = new NetworkHintPlugin(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// The 20dp offset is converted to pixels for the current density and applied as the top
		// margin only.
		int topMargin = DensityUtil.dip2px(context, 20);
		params.setMargins(0, topMargin, 0, 0);
		contentContainer.addView(networkHintPlugin, params);
		networkHintPlugin.hideControl(false);
		return networkHintPlugin;
	}
	
	public NetworkHintPlugin(Context context) {
		super(context);
	}

	public NetworkHintPlugin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkHintPlugin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.layout_network_hint;
	}

	@Override
	protected void viewInflated(Context context, View root) {
		
	}

}
