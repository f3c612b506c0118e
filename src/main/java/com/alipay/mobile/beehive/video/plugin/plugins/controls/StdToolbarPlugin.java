/*
 * Builds and runs the bottom control bar of the video player: a play/pause button, elapsed time, a
 * seek bar, total duration, and mute and full-screen buttons. createPlugin builds it from the UI
 * and video configs, hands the first state over as a Bundle through setInitParams, and docks it at
 * the bottom of the parent container. Once the layout is inflated, viewInflated finds the views,
 * wires the click and seek handlers, calls setupListeners and applies the stored state through
 * updateAllUI. User actions go through the operation and seek listeners back into the host player,
 * while player progress comes in through updateProgress and is dropped while a drag is under way.
 * onLayout scales button margins and padding to the bar width.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alipay.mobile.antui.iconfont.AUIconView;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.beehive.utils.JSONUtils;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.TimeUtils;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.base.YoukuVideoPlayController;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.base.IPlayerPlugin;
import com.alipay.mobile.beehive.video.plugin.base.LazyLoadView;
import com.alipay.mobile.beehive.video.view.BeeVideoPlayerView;
import com.alipay.mobile.beevideo.R;

/**
 * 播放器底部ToolBar控件
 */
public class StdToolbarPlugin extends BaseUIPlugin {

    private static final String TAG = "StdToolbarPlugin";

    // 播放按钮
    protected ImageView ivPlayBtn;
    // 播放进度
    protected TextView tvTime;
    // 进度条
    protected SeekBar sbProgress;
    // 总时长
    protected TextView tvDuration;
    // 静音按钮
    private AUIconView muteBtn;
    // 全屏按钮
    private AUIconView fullScreenBtn;
    // 控制条
    private View controlBar;
    // 右侧控制区域
    private View rightController;
    // 根容器
    private View container;
    // toolbar背景
    private Drawable toolbarBackground;
    // Seekbar前景色
    private String seekBarForeColor;
    // 当前播放进度
    protected long mTimePos;
    // 总时长
    protected long mDuration;
    // 当前是否正在拖动Seekbar
    protected volatile boolean mIsSeeking = false;
    // Seekbar是否可用
    private boolean seekbarEnabled = false;
    // 是否处于全屏状态
    private boolean fullScreen = false;
    // 是否使用用户自定义背景
    private boolean useUserBackground = false;
    // 上一次Layout宽度
    private int lastWidth = 0;

    /**
     * The view fields stay null until viewInflated runs, which is why the setters and update
     * methods below check them for null before touching any view.
     */
    public StdToolbarPlugin(Context context) {
        super(context);
    }

    public StdToolbarPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StdToolbarPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 创建Toolbar插件
     */
    public static StdToolbarPlugin createPlugin(Context context,
                                                BeeVideoPlayerView player,
                                                UIConfig uiConfig,
                                                VideoConfig videoConfig,
                                                FrameLayout parentView,
                                                long playerDurationMS) {
        // 创建插件
        StdToolbarPlugin toolbar = new StdToolbarPlugin(context);
        // At this point the views do not exist yet, so setMute only records the state and
        // updateMuteButton returns early; the icon is drawn later by updateAllUI.
        toolbar.setMute(videoConfig.isMuteWhenPlaying);
        toolbar.setEnabled(false);
        //设置宿主播放器
        toolbar.setPlayer(player);

        //解析extraInfo
        if (videoConfig.extraInfo != null) {
            // Reading extraInfo is wrapped so that any exception is only logged and leaves the
            // auto-hide setting untouched.
            try {
                Boolean alwaysShow = JSONUtils.getBoolean(videoConfig.extraInfo, "alwaysShowBottomBar", false);
                LogUtils.error(TAG, "createPlugin, alwaysShow=" + alwaysShow);
                toolbar.setAutoHide(!alwaysShow);
            } catch (Exception e) {
                LogUtils.error(TAG, "createPlugin, parse extraInfo exception");
            }
        }

        // Falls back to the configured duration when the player reports 0, scaled by 1000 into
        // milliseconds, so a videoDuration of 15 becomes 15000.
        long duration = playerDurationMS;
        if (duration == 0) {
            duration = videoConfig.videoDuration * 1000L;
        }
        LogUtils.info(TAG, "parseUIConfig, duration=" + duration);

        //初始化参数
        Bundle bundle = new Bundle();
        // These keys are the ones read back by setInitParams and updateAllUI; showControlBar is
        // true only when both uiConfig flags are set, and no isFullScreen key is written, so
        // setInitParams falls back to false.
        bundle.putLong("timePos", 0);
        bundle.putLong("duration", duration);
        bundle.putBoolean("isMute", videoConfig.isMuteWhenPlaying);
        bundle.putBoolean("showControlBar", uiConfig.showControlBar && uiConfig.needBottomToolbar);
        bundle.putBoolean("showMute", uiConfig.showMuteBtn);
        bundle.putBoolean("showFullScreen", uiConfig.showFullScreenBtn);
        bundle.putBoolean("showPlayBtn", uiConfig.showPlayBtn);
        toolbar.setInitParams(bundle);

        //设置背景
        if(uiConfig.useUserBackground) {
            // setToolbarBackground also sets useUserBackground, so a null bottomBackground here
            // still changes the result: updateAllUI then makes the container transparent.
            toolbar.setToolbarBackground(uiConfig.bottomBackground);
        }
        //Seekbar前景色
        toolbar.setSeekBarForeColor(uiConfig.seekbarForeColor);
        //AutoHide
        toolbar.setAutoHide(!uiConfig.alwaysShowBottomBar);

        //添加到播放器容器
        FrameLayout.LayoutParams contParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 60));
        // The bar is a fixed 60dp tall, full width, and pinned to the bottom edge of the parent
        // FrameLayout.
        contParams.gravity = Gravity.BOTTOM;
        parentView.addView(toolbar, contParams);

        // 其他初始化
        if (uiConfig.showBottomBarWhenStarted) {
            // The first argument is the negation of alwaysShowBottomBar, the same value just
            // passed to setAutoHide.
            toolbar.showControl(!uiConfig.alwaysShowBottomBar, false);
        } else {
            toolbar.hideControl(false);
        }

        return toolbar;
    }

    /**
     * 设置各种监听
     */
    private void setupListeners(final StdToolbarPlugin toolbar) {
        // 监听Seekbar操作
        toolbar.setSeekListener(new IPlayerPlugin.ISeekOperListener() {
            // Called when a drag starts; it asks the player to show the controls and passes false
            // in the slot where onOperFinished passes mAutoHide.
            @Override
            public void onOperStart() {
                // 开始拖动
                LogUtils.info(TAG, "SeekBar Operation, onOperStart");
                if (mPlayer != null) {
                    mPlayer.showOrHideAll("SeekBar-OperStart", true, false, false);
                }
            }

            @Override
            public void onOperFinished(int progress, int max) {
                //停止拖动
                LogUtils.info(TAG, "SeekBar Operation, onOperFinished");
                if (mPlayer != null) {
                    // Maps the seek bar position onto the player duration, multiplying before
                    // dividing so integer division keeps precision: duration 60000, progress 25,
                    // max 100 gives 15000.
                    long position = mPlayer.getDuration();
                    position = position * progress / max;
                    LogUtils.info(TAG, "Call seek to position = " + position);

                    // The host listener hears about the new position before seekTo is issued.
                    if (mPlayerListener != null) {
                        mPlayerListener.onProgressUpdate(position, mReportEvent.playDuration, mPlayer.getDuration());
                    }

                    // seekTo后跳转到新的播放位置
                    mPlayer.mVideoController.seekTo(position);
                    // 如果不是优酷SDK
                    if (!(mPlayer.mVideoController instanceof YoukuVideoPlayController)) {
                        // For any controller other than YoukuVideoPlayController, play always
                        // follows the seek, so a paused video starts playing after a drag.
                        mPlayer.play();
                    } else {
                        // 如果是优酷SDK，并且seek位置距结尾不足800毫秒
                        if (mPlayer.getDuration() - position < 800) {
                            // 此时不调用play
                        } else {
                            mPlayer.play();
                        }
                    }
                    // The controls stay visible, and whether they hide again is left to mAutoHide.
                    mPlayer.showOrHideAll("SeekBar-OperFinished", true, mAutoHide, false);
                }
            }
        });

        // 监听开始、暂停、静音操作
        toolbar.setOperListener(new IPlayerPlugin.BaseOperListener() {
            @Override
            public void onPlay() {
                // 开始播放
                LogUtils.info(TAG, "SeekBar Operation, onPlay");
                if (mPlayer != null) {
                    // Play and the listener report are posted to the UI thread, while
                    // showOrHideAll below runs on the calling thread and does not wait for them.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPlayer.play();
                            if (mPlayerListener != null) {
                                mPlayerListener.playerToolbarAction("action_toolbar_play", Boolean.TRUE);
                            }
                        }
                    });

                    mPlayer.showOrHideAll("ToolBar-onPlay", true, mAutoHide, true);
                }
            }

            @Override
            public void onPause() {
                //停止播放
                LogUtils.info(TAG, "SeekBar Operation, onPause");
                if (mPlayer != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // ACTION_USER tells the player that this pause came from the user.
                            mPlayer.pause(BeeVideoPlayerView.PauseAction.ACTION_USER);
                            if (mPlayerListener != null) {
                                mPlayerListener.playerToolbarAction("action_toolbar_play", Boolean.FALSE);
                            }
                        }
                    });

                    mPlayer.showOrHideAll("ToolBar-onPause", true, false, true);
                }
            }

            @Override
            public void onMute(final boolean mute) {
                //点击静音按钮
                LogUtils.info(TAG, "SeekBar Operation, onMute, mute=" + mute);
                if (mPlayer != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The mute value was already flipped on the toolbar by the click
                            // handler, so the controller and the listener get the new state.
                            mPlayer.mVideoController.setMute(mute);
                            if (mPlayerListener != null) {
                                mPlayerListener.playerToolbarAction("action_toolbar_mute", mute);
                            }
                        }
                    });

                    // The controls may hide again only when the video is playing and auto-hide is
                    // on.
                    mPlayer.showOrHideAll("ToolBar-onMute", true, mPlayer.isPlaying() && mAutoHide, true);
                }
            }

            @Override
            public void onFullScreen() {
                //点击全屏按钮
                LogUtils.info(TAG, "SeekBar Operation, onFullScreen");
                if (mPlayer != null) {
                    // Toggles full screen by asking the player for its current state, not by
                    // reading the local fullScreen field.
                    boolean isFullNow = mPlayer.isFullScreen();
                    mPlayer.switchFullScreen(!isFullNow);
                    mPlayer.showOrHideAll("ToolBar-onFullScreen", true, mPlayer.isPlaying() && mAutoHide, true);
                }
            }

        });

        //监听Controls显示
        toolbar.setVisibleListener(new LazyLoadView.IVisibleListener() {
            @Override
            public void onVisibleChanged(boolean visible) {
                // A change in visibility is reported three ways: to the host listener, to the
                // player, and as a controls_vis_changed event on the player's event bus.
                if (mPlayer != null) {
                    if (mPlayerListener != null) {
                        mPlayerListener.onControlsShow("std_tool_bar", visible, null);
                    }

                    mPlayer.setControlsVisChanged(visible, toolbar, "std_tool_bar");
                    if (mPlayer != null) {
                        PlayerEvent event = new PlayerEvent("beebus://ui/controls_vis_changed", "std_tool_bar", visible);
                        mPlayer.getEventBus().dispatchEvent(event);
                    }
                }
            }
        });
    }

    /**
     * Runs once the layout is in place; every view lookup has to happen here before any handler or
     * updateAllUI can use a view field.
     */
    @Override
    protected void viewInflated(Context context, View contentView) {
        LogUtils.error(TAG, "viewInflated");

        //获取控件
        ivPlayBtn = (ImageView) contentView.findViewById(R.id.iv_bottom_play_btn);
        tvTime = (TextView) contentView.findViewById(R.id.tv_video_played_time);
        sbProgress = (SeekBar) contentView.findViewById(R.id.sb_progress_control);
        tvDuration = (TextView) contentView.findViewById(R.id.tv_video_duration);
        muteBtn = (AUIconView) contentView.findViewById(R.id.iv_bottom_mute_btn);
        fullScreenBtn = (AUIconView) contentView.findViewById(R.id.iv_full_screen_btn);
        controlBar = contentView.findViewById(R.id.ll_control_bar);
        rightController = contentView.findViewById(R.id.ll_right_controller);
        container = contentView.findViewById(R.id.rl_container);

        // Taps are ignored during a drag. The handler only picks onPause or onPlay from the
        // toolbar's playing flag; the icon changes only when setPlaying is called later.
        ivPlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsSeeking) {
                    return;
                }
                if (mOperListener != null) {
                    if (isPlaying()) {
                        mOperListener.onPause();
                    } else {
                        mOperListener.onPlay();
                    }
                }
            }
        });

        muteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local mute state is flipped first, so the listener gets the new value from
                // isMute.
                setMute(!isMute());

                if (mOperListener != null) {
                    mOperListener.onMute(isMute());
                }
            }
        });

        fullScreenBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOperListener != null) {
                    mOperListener.onFullScreen();
                }
            }
        });

        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While the user drags, the time label follows the thumb locally; progress changes
                // that do not come from a drag change nothing here.
                if (mIsSeeking) {
                    if (mSeekListener != null) {
                        // 拖动过程中不通知宿主
                        seekBar.getMax();
                    }

                    // A non-positive duration is replaced with 100 and written back to mDuration
                    // so the division below has a positive scale.
                    mDuration = (mDuration > 0) ? mDuration : 100L;
                    // Turns the thumb position into milliseconds: progress 30 of max 100 with a
                    // duration of 200000 gives 60000.
                    mTimePos = (long) ((((float) progress) / (seekBar.getMax())) * mDuration);
                    tvTime.setText(TimeUtils.formatDurationOrDefault(mTimePos));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The seeking flag is set before the host is told, so updateProgress stops moving
                // the bar under the user's finger.
                setIsSeeking(true);
                // 通知宿主
                if(mSeekListener != null) {
                    mSeekListener.onOperStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 通知宿主
                if(mSeekListener != null) {
                    // Raw progress and max are passed on, and onOperFinished turns them into a
                    // playback position.
                    mSeekListener.onOperFinished(seekBar.getProgress(), seekBar.getMax());
                }
            }
        });

        // Returning true consumes the touch so the seek bar never sees it; seekbarEnabled starts
        // as false, so dragging stays off until setSeekbarEnabled(true) is called.
        sbProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Seekbar不可用时，不能接受点击事件
                if (!seekbarEnabled) {
                    return true;
                }
                return false;
            }
        });

        // 设置监听器
        setupListeners(this);

        //更新全部UI
        updateAllUI(mBundle);
    }

    /**
     * 设置是否全屏状态
     */
    public void setFullScreen(final boolean isFullScreen) {
        // The state is stored even before inflation so that updateAllUI can apply it later through
        // setFullScreen(fullScreen).
        fullScreen = isFullScreen;
        if (fullScreenBtn == null) {
            return;
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (isFullScreen) {
                    fullScreenBtn.setIconByName("iconfont_system_suoxiao");
                } else {
                    fullScreenBtn.setIconByName("iconfont_system_fangda");
                }
            }
        });
    }

    /**
     * 设置toolbar背景
     */
    public void setToolbarBackground(Drawable background) {
        // The background is applied only in updateAllUI, which runs from viewInflated, so a call
        // made after inflation does not show on screen through this code.
        toolbarBackground = background;
        useUserBackground = true;
    }

    /**
     * 设置Seekbar前景色
     */
    public void setSeekBarForeColor(String seekbarColor) {
        // The string is parsed with Color.parseColor in updateAllUI; a string that cannot be
        // parsed is logged there and the default color stays.
        seekBarForeColor = seekbarColor;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_player_toolbar;
    }

    @Override
    public void setInitParams(Bundle bundle) {
        // Missing keys fall back to position 0, duration 100, not muted and not full screen.
        super.setInitParams(bundle);
        //从Bundle中提取参数
        mTimePos = bundle.getLong("timePos", 0L);
        mDuration = bundle.getLong("duration", 100L);
        boolean isMute = bundle.getBoolean("isMute", false);
        setMute(isMute);

        boolean isFullScreen = bundle.getBoolean("isFullScreen", false);
        setFullScreen(isFullScreen);
    }

    @Override
    public void setMute(boolean mute) {
        // The base class keeps the state; the icon refresh is a no-op until the views exist.
        super.setMute(mute);
        updateMuteButton();
    }

    @Override
    public void setPlaying(boolean playing) {
        super.setPlaying(playing);
        updatePlayButton();
    }

    @Override
    public void updateProgress(long timePos, long buffPos, long duration, int videoRatio) {
        // Player updates are dropped during a drag so they don't fight the thumb position.
        if (mIsSeeking) {
            return;
        }
        // A negative position becomes 0, and a non-positive duration keeps the last known one.
        mTimePos = (timePos > 0) ? timePos : 0;
        mDuration = (duration > 0) ? duration : mDuration;
        //on UI Thread
        if (sbProgress == null || tvTime == null) {
            return;
        }

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The bar is driven as a percentage; 15000 of 60000 gives 25. The runnable reads
                // the fields when it runs, so it shows the latest values.
                sbProgress.setProgress((int) (((float) mTimePos / mDuration) * 100));
                tvTime.setText(TimeUtils.formatDurationOrDefault(mTimePos));
                tvDuration.setText(TimeUtils.formatDurationOrDefault(mDuration));
            }
        });
    }

    @Override
    public void updateProgress(long timePos, long duration, int videoRatio) {
        // With no buffer position given, the play position is passed in its place.
        updateProgress(timePos, timePos, duration, videoRatio);
    }

    @Override
    public void setIsSeeking(boolean isSeeking) {
        // The field is volatile because it is read from handlers that may run on different
        // threads.
        mIsSeeking = isSeeking;
    }

    /**
     * 是否允许拖动Seekbar
     */
    public void setSeekbarEnabled(boolean enabled) {
        // Only the touch filter on sbProgress reads this flag; progress updates still move the bar
        // when it is false.
        seekbarEnabled = enabled;
    }

    /**
     * 更新全部UI
     */
    private void updateAllUI(Bundle bundle) {
        LogUtils.info(TAG, "updateAllUI, bundle=" + bundle);

        // 设置背景
        if(useUserBackground) {
            // The background is handled before the bundle null check, so it is applied even when
            // no init params were set.
            if(toolbarBackground == null) {
                //设置背景透明
                container.setBackgroundColor(Color.TRANSPARENT);
            } else {
                // 使用用户自定义背景
                container.setBackgroundDrawable(toolbarBackground);
            }
        }

        if (bundle == null) {
            return;
        }

        // 设置Seekbar前景色
        if(!TextUtils.isEmpty(seekBarForeColor)) {
            // This assumes the progress drawable is a LayerDrawable with a ClipDrawable under
            // android.R.id.progress; a bad color string, a different drawable type or a missing
            // layer is caught as a Throwable and logged.
            try {
                int color = Color.parseColor(seekBarForeColor);
                ClipDrawable clipDrawable = (ClipDrawable)((LayerDrawable)(sbProgress.getProgressDrawable()))
                        .findDrawableByLayerId(android.R.id.progress);
                clipDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } catch (Throwable t) {
                LogUtils.logThrowable(TAG, t);
            }
        }

        // 设置ControlBar
        if (bundle.getBoolean("showControlBar", true)) {
            // A visible control bar gives the right-hand area a shadow background; a hidden one
            // leaves it transparent.
            controlBar.setVisibility(View.VISIBLE);
            //设置阴影背景
            rightController.setBackgroundResource(R.drawable.ic_stream_video_shadow);
        } else {
            controlBar.setVisibility(View.GONE);
            //设置背景透明
            rightController.setBackgroundColor(Color.TRANSPARENT);
        }

        // 设置静音按钮
        if (bundle.getBoolean("showMute", true)) {
            muteBtn.setVisibility(View.VISIBLE);
        } else {
            muteBtn.setVisibility(View.GONE);
        }
        // 设置全屏按钮
        if (bundle.getBoolean("showFullScreen", false)) {
            // Unlike the other visibility keys, showFullScreen defaults to false when it is
            // absent.
            fullScreenBtn.setVisibility(View.VISIBLE);
        } else {
            fullScreenBtn.setVisibility(View.GONE);
        }
        // 设置全屏按钮状态
        setFullScreen(fullScreen);

        // 设置播放按钮
        if (bundle.getBoolean("showPlayBtn", true)) {
            ivPlayBtn.setVisibility(View.VISIBLE);
        } else {
            ivPlayBtn.setVisibility(View.GONE);
        }

        // 更新播放按钮状态
        updatePlayButton();
        // 更新静音按钮状态
        updateMuteButton();

        // 更新播放进度
        updateProgress(mTimePos, mDuration, -1);

        // 更新总时长
        tvDuration.setText(TimeUtils.formatDurationOrDefault(mDuration));

        // 更新进度条
        sbProgress.setProgress((int) (((float) mTimePos / mDuration) * 100));

        // 更新视频进度
        tvTime.setText(TimeUtils.formatDurationOrDefault(mTimePos));
    }

    /**
     * 更新播放按钮状态
     */
    private void updatePlayButton() {
        // The icon change is posted through runOnUIThread, so callers such as setPlaying are not
        // tied to a thread.
        if (ivPlayBtn == null) {
            return;
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (isPlaying()) {
                    ivPlayBtn.setImageResource(R.drawable.ic_video_pause);
                } else {
                    ivPlayBtn.setImageResource(R.drawable.ic_video_play);
                }
            }
        });
    }

    /**
     * 更新静音按钮状态
     */
    private void updateMuteButton() {
        // Does nothing before inflation; the icon then follows isMute at the moment the runnable
        // runs.
        if (muteBtn == null) {
            return;
        }

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (isMute()) {
                    muteBtn.setIconByName("iconfont_system_nosound");
                } else {
                    muteBtn.setIconByName("iconfont_notice");
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // This runs on every layout pass, and updateLayout filters out passes where the width has
        // not changed.
        LogUtils.info(TAG, "onLayout, changed=" + changed);
        super.onLayout(changed, left, top, right, bottom);

        int width = getWidth();
        int height = getHeight();
        //更新ui
        updateLayout(width, height);
    }

    /**
     * 根据宽度更新按钮的边距
     */
    private void updateLayout(int width, int height) {
        LogUtils.info(TAG, "updateUI, width=" + width + ", height=" + height);
        // Layout can happen before the views are found, and then there is nothing to resize.
        if (!mInflated) {
            LogUtils.debug(TAG, "updateUI, not inflated");
            return;
        }
        // setLayoutParams below requests a new layout, so without this width check each pass would
        // trigger another.
        if(lastWidth == width) {
            LogUtils.debug(TAG, "updateUI, width not changed");
            return;
        }
        lastWidth = width;

        //宽度上限对应的值
        int maxWidth = DensityUtil.dip2px(mContext, 360);
        // The largest and smallest margin and padding used at the top and bottom width, turned
        // into pixels for this screen.
        int marginMax = DensityUtil.dip2px(mContext, 8);
        int paddingMax = DensityUtil.dip2px(mContext, 5);
        //宽度下限对应的值
        int minWidth = DensityUtil.dip2px(mContext, 220);
        int marginMin = DensityUtil.dip2px(mContext, 2);
        int paddingMin = DensityUtil.dip2px(mContext, 1);
        LogUtils.info(TAG, "updateUI, maxWidth=" + maxWidth + ", minWidth=" + minWidth);

        // 宽度限制在minWidth与maxWidth之间
        if (width > maxWidth) {
            // Widths outside the range are clamped, so the factor below always stays between 0 and
            // 1.
            width = maxWidth;
        } else if (width < minWidth) {
            width = minWidth;
        }

        // Scales margin and padding in a straight line with the width; at density 1, a width of
        // 290 gives a factor of 0.5, a margin of 5 and a padding of 3, with the int cast cutting
        // off fractions.
        float factor = (float)(width - minWidth) / (float)(maxWidth - minWidth);
        int margin = (int)(factor * (marginMax - marginMin) + marginMin);
        int padding = (int)(factor * (paddingMax - paddingMin) + paddingMin);
        LogUtils.info(TAG, "updateUI, margin_value=" + margin + ", padding_value=" + padding);

        // Each button gets a fresh params object, which replaces any gravity or weight set for it
        // in the layout XML.
        LinearLayout.LayoutParams muteLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        muteLp.setMargins(margin, 0, 0, 0);
        muteBtn.setLayoutParams(muteLp);

        LinearLayout.LayoutParams fullScreenLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fullScreenLp.setMargins(0, 0, margin, 0);
        fullScreenBtn.setLayoutParams(fullScreenLp);

        LinearLayout.LayoutParams playLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        playLp.setMargins(margin, 0, margin, 0);
        ivPlayBtn.setLayoutParams(playLp);

        muteBtn.setPadding(padding, padding, padding, padding);
        fullScreenBtn.setPadding(padding, padding, padding, padding);
        ivPlayBtn.setPadding(padding, padding, padding, padding);

        int leftPadding = 0;
        int rightPadding = 0;
        // When the play button or both right-hand buttons are hidden, the bar itself gets edge
        // padding so the remaining content doesn't touch the edge.
        if (ivPlayBtn.getVisibility() == View.GONE) {
            leftPadding = padding;
        }
        if (muteBtn.getVisibility() == View.GONE && fullScreenBtn.getVisibility() == View.GONE) {
            rightPadding = padding;
        }

        setPadding(leftPadding, 0, rightPadding, 0);
    }

}
