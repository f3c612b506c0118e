/*
 * Shows a centred notice that the video would play over mobile data, with a continue control that
 * starts playback anyway. Its own operation listener sets mPlayer's mobile-network allowance,
 * clears mHasReported, starts the video controller and hides the notice. setFlowRate stores a file
 * size and a flag that decide whether the text includes the size in megabytes. viewInflated
 * applies the stored values, and later calls update the text through runOnUIThread.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.prompts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.base.IPlayerPlugin;
import com.alipay.mobile.beevideo.R;

public class MobileNetPromptPlugin extends BaseUIPlugin {

	private TextView hintText;
	private View continuePlayView;
	
	public MobileNetPromptPlugin(Context context) {
		super(context);
	}

	public MobileNetPromptPlugin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MobileNetPromptPlugin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static MobileNetPromptPlugin createPlugin(Context context, UIConfig uiConfig, VideoConfig config, FrameLayout contentContainer){
		MobileNetPromptPlugin promptView = new MobileNetPromptPlugin(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		contentContainer.addView(promptView, params);
		promptView.hideControl(false);
		return promptView;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.layout_mobilenet_prompt;
	}

	@Override
	protected void viewInflated(Context context, View root) {
		hintText = (TextView) root.findViewById(R.id.tv_mobile_network_hint);
		continuePlayView = findViewById(R.id.ll_continue_play);
		continuePlayView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mOperListener != null) {
					mOperListener.onPlay();
				}
			}
			
		});
		// 拦截点击，避免透传到下层
		root.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		bindContinueOperation(this);
		// Applies whatever setFlowRate stored before inflation; with nothing stored, fileSize is 0
		// and the text without a size is shown.
		updateFlowRateText(fileSize);
	}

	private void bindContinueOperation(final MobileNetPromptPlugin promptView) {
		promptView.setOperListener(new IPlayerPlugin.BaseOperListener(){
			@Override
			public void onPlay() {
				mPlayer.mAllowPlayIn4G = true;
				mPlayer.mHasReported = false;
				mPlayer.mVideoController.startPlay();
				if (mPlayerListener != null) {
					mPlayerListener.playerToolbarAction("action_mobilenet_play", Boolean.TRUE);
				}
				promptView.hideControl(true);
			}
			
		});
		
	}
	
	private boolean showFlowRate = false;
	private long fileSize = 0l;
	
	public void setFlowRate(boolean showFlowRate, final long fileSize) {
		this.fileSize = fileSize;
		this.showFlowRate = showFlowRate;
		// Before inflation hintText is null, so only the fields are stored and viewInflated shows
		// them later.
		if (hintText != null) {
			runOnUIThread(new Runnable(){
				@Override
				public void run() {
					// Reads the field rather than the parameter, so the latest stored size is the
					// one shown when the posted task runs.
					updateFlowRateText(MobileNetPromptPlugin.this.fileSize);
				}
			});
		}
	}

	private void updateFlowRateText(long fileSize){
		if (fileSize > 0 && showFlowRate) {
			// Bytes become megabytes by dividing by 1024*1024, so 5242880 gives 5.0. Anything
			// under 0.1, such as 52428 bytes (0.05), is raised to 0.1, so the smallest size passed
			// to the format string is 0.1.
			float sizeInMb = fileSize / (1024f * 1024f);
			sizeInMb = sizeInMb < 0.1f ? 0.1f : sizeInMb;
			String usingMobileNetFileSizeHint = mContext.getResources().getString(R.string.str_using_mobile_network_with_size);
			String hintMessage = String.format(usingMobileNetFileSizeHint, sizeInMb);
			hintText.setText(hintMessage);
		} else {
			hintText.setText(R.string.str_using_mobile_network_without_size);
		}
	}

}
