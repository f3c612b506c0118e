/*
 * Shows a centred error message over the player and replays the video when tapped. setErrorHint
 * builds the message from a built-in string plus the error detail code, and an entry in the
 * BeeHive_VideoErrorInfo config may replace it through parseErrorHint. The message is shown now or
 * kept in errorHint for viewInflated to apply. A tap calls the listener set by
 * bindReplayOperation, which stops and restarts the player and reports the action; the view is
 * then hidden.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.prompts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.base.IPlayerPlugin;
import com.alipay.mobile.beevideo.R;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public class ErrorHintPlugin extends BaseUIPlugin {

	private TextView errorHintView;
	/**
	 * Holds the latest message, so a setErrorHint call made before inflation still reaches the
	 * TextView.
	 */
	private String errorHint;

	public static ErrorHintPlugin createPlugin(Context context, UIConfig uiConfig, VideoConfig config, FrameLayout contentContainer){
		ErrorHintPlugin errorHintPlugin = new ErrorHintPlugin(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		contentContainer.addView(errorHintPlugin, params);
		errorHintPlugin.hideControl(false);
		return errorHintPlugin;
	}

	public ErrorHintPlugin(Context context) {
		super(context);

	}

	public ErrorHintPlugin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ErrorHintPlugin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.layout_player_err_hint;
	}

	@Override
	protected void viewInflated(Context context, View root) {
		errorHintView = (TextView) findViewById(R.id.tv_error_hint);
		// 点击重播
		root.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mOperListener != null) {
					mOperListener.onReplay();
				}
				// Hiding happens only after the replay listener has been called.
				hideControl(false);
			}
		});
		bindReplayOperation(this);
		if (errorHint != null) {
			errorHintView.setText(errorHint);
		}
	}

	private void bindReplayOperation(final ErrorHintPlugin errorHintPlugin) {
		errorHintPlugin.setOperListener(new IPlayerPlugin.BaseOperListener(){
			@Override
			public void onReplay() {
				// The player is stopped before play is called, and only after both calls is the
				// replay reported to mPlayerListener as action_error_replay.
				mPlayer.realStop(false);
				mPlayer.play();
				if (mPlayerListener != null) {
					mPlayerListener.playerToolbarAction("action_error_replay", Boolean.TRUE);
				}
			}
		});
	}

	public void setErrorHint(int code, int code_desc) {
		LogUtils.debug("ErrorHintView", "setErrorHint, code=" + code + ", code_desc=" + code_desc);
		int errorHintId;
		if (code == -10000) { // 网络错误
			errorHintId = R.string.str_failed_network_error;
		} else {
			errorHintId = R.string.str_failed_other_reason;
		}
		errorHint = mContext.getResources().getString(errorHintId);
		// For example, code -10000 with code_desc 12 gives the network-error string followed by
		// (12); any other code uses the other-reason string instead.
		errorHint += "(" + code_desc + ")";
		
		ConfigService configService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
		if(configService != null) {
			// BeeHive_VideoErrorInfo 的值是一个 Json 对象，"err" 数组中每个元素表示一条错误文案的配置：
			// "c" 为以 | 分隔的字符串，第二段包含匹配的错误码；"m" 为错误文案，可含 %d
			String config = configService.getConfig("BeeHive_VideoErrorInfo");
			LogUtils.info("ErrorHintView", "setErrorHint, config=" + config);
			if (!TextUtils.isEmpty(config)) {
				errorHint = parseErrorHint(config, code, code_desc, errorHint);
				LogUtils.debug("ErrorHintView", "setErrorHint, after parse from config service, mErrorHint=" + errorHint);
			}
		}
		// When the view is not yet inflated, the text stays in errorHint and viewInflated sets it
		// later.
		if (mInflated) {
			errorHintView.setText(errorHint);
		}
	}

	private static String parseErrorHint(String config, int code, int code_desc, String defaultRet){
		String ret = defaultRet;
		// Any exception while parsing is logged, and the message built so far is returned
		// unchanged.
		try {
			JSONObject json = JSON.parseObject(config);
			if (json != null) {
				JSONArray errArray = json.getJSONArray("err");
				if (errArray != null && errArray.size() > 0) {
					for (Object obj : errArray) {
						if (obj != null && obj instanceof JSONObject) {
							JSONObject appErrHint = (JSONObject)obj;
							String cLst = appErrHint.getString("c");
							String message = appErrHint.getString("m");
							if (TextUtils.isEmpty(cLst)) {
								continue;
							}
							// Entries whose c value has fewer than two segments, or an empty
							// second segment, are skipped.
							String []cases = cLst.split("\\|");
							if (cases != null && cases.length >= 2) {
								if (!TextUtils.isEmpty(cases[1])) {
									// The match is a plain substring test: with code 404, a second
									// segment of 1404 or 404,500 both match. The first matching
									// entry with a non-empty m wins and ends the loop.
									if (cases[1].contains("" + code) && !TextUtils.isEmpty(message)) {
										ret = message;
										if (message.contains("%d")) {
											// For instance, an m of "error %d" with code_desc 7
											// becomes "error 7".
											ret = String.format(message, code_desc);
										}
										break;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.error("ErrorHintView", e);
		}
		return ret;
	}
}
