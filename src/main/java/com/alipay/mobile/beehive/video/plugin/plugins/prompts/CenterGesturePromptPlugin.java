/*
 * Shows a centred prompt while a gesture adjusts brightness, volume or playback position.
 * updateProgress is the entry point: it picks one of two panels through setShowMode, then fills
 * either a dot progress bar with the position value or a text of current time over duration.
 * setShowMode caches the last mode in showMode, so repeated calls with the same mode do not reset
 * the icon, text and visibility again.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.prompts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.TimeUtils;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.view.DotProgressBar;
import com.alipay.mobile.beevideo.R;

public class CenterGesturePromptPlugin extends BaseUIPlugin {

	public static CenterGesturePromptPlugin createPlugin(Context context, UIConfig uiConfig, VideoConfig config, FrameLayout contentContainer){
		CenterGesturePromptPlugin gesturePromptView = new CenterGesturePromptPlugin(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		contentContainer.addView(gesturePromptView, params);
		gesturePromptView.hideControl(false);
		return gesturePromptView;
	}
	
	private LinearLayout volumeBrightnessLayout,
							timeProgressLayout;
	private ImageView promptIcon;
	private TextView promptText,
						timeProgressText;
	private DotProgressBar progressBar;

	/**
	 * Starts at -1, so the first call with any mode other than -1 always applies its panel instead
	 * of returning early.
	 */
	private int showMode = -1;
	
	public CenterGesturePromptPlugin(Context context) {
		super(context);
	}

	public CenterGesturePromptPlugin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterGesturePromptPlugin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_center_gesture_prompt;
	}

	@Override
	protected void viewInflated(Context context, View root) {
		volumeBrightnessLayout = (LinearLayout)root.findViewById(R.id.rl_volume_brightness);
		timeProgressLayout = (LinearLayout)root.findViewById(R.id.rl_time_progress);
		promptIcon = (ImageView)root.findViewById(R.id.iv_prompt);
		promptText = (TextView)root.findViewById(R.id.tv_prompt);
		progressBar = (DotProgressBar)root.findViewById(R.id.sb_progress);
		timeProgressText = (TextView)root.findViewById(R.id.tv_time_progress);
	}

	// mode: 0 亮度，1 音量，>=2 进度
	private void setShowMode(int mode) {
		LogUtils.debug("CenterGesturePromptPlugin", "setShowMode, mode=" + mode);
		if(showMode == mode) {
			return;
		}
		// Any mode below 2 shows the brightness/volume panel. A mode below 0 shows that panel
		// without changing the icon or text, since only 0 and 1 set them.
		if(mode < 2){
			volumeBrightnessLayout.setVisibility(View.VISIBLE);
			timeProgressLayout.setVisibility(View.GONE);
			if(mode == 0){
				promptIcon.setImageResource(R.drawable.ic_video_brightness);
				promptText.setText(R.string.str_brightness);
			} else if(mode == 1){
				promptIcon.setImageResource(R.drawable.ic_video_volume);
				promptText.setText(R.string.str_volume);
			}
		} else {
			timeProgressLayout.setVisibility(View.VISIBLE);
			volumeBrightnessLayout.setVisibility(View.GONE);
		}
		showMode = mode;
	}
	
	@Override
	public void updateProgress(long position, long duration, int mode) {
		// Before inflation the panel views are still null, so updates are dropped instead of
		// touching them.
		if (mInflated == false) {
			return;
		}
		setShowMode(mode);
		if (mode < 2) {
			// For brightness and volume, the position argument is the bar's progress value, cast
			// from long to int.
			progressBar.setProgress((int) position);
		} else {
			String currentText = TimeUtils.formatDurationOrDefault(position); 
			String durationText = TimeUtils.formatDurationOrDefault(duration);
			// For seeking, both times are formatted by TimeUtils and joined with a slash, current
			// time first and total second.
			String timeText = currentText + "/" + durationText;
			timeProgressText.setText(timeText);
		}
	}

}
