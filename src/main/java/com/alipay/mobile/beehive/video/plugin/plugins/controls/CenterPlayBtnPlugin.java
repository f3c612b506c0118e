/*
 * Provides a play/pause button centred over the video that toggles playback and mirrors the play
 * state in its icon. createView attaches the plugin to the player and container and sets its
 * initial visibility; the click handler and listeners are wired when the layout first inflates.
 * Clicks go through the operation listener, which calls the player, reports a toolbar action and
 * asks the player to update all controls. Visibility changes are reported both to the player
 * directly and as an event on its bus.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.view.BeeVideoPlayerView;
import com.alipay.mobile.beevideo.R;

public class CenterPlayBtnPlugin extends BaseUIPlugin {
    private ImageView playButton;

    public static CenterPlayBtnPlugin createView(Context context, BeeVideoPlayerView player, UIConfig uiConfig, VideoConfig config, FrameLayout container) {
        CenterPlayBtnPlugin plugin = new CenterPlayBtnPlugin(context);
        // Set before any show, so mPlayer is in place by the time inflation wires the listeners
        // that call it.
        plugin.setPlayer(player);

        // Padding of 10 dp on each side inside a 70 dp square, both converted to pixels for the
        // screen density.
        int paddingInPixel = DensityUtil.dip2px(context, 10);
        plugin.setPadding(paddingInPixel, paddingInPixel, paddingInPixel, paddingInPixel);
        int sizeInPixel = DensityUtil.dip2px(context, 70);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizeInPixel, sizeInPixel);
        params.gravity = Gravity.CENTER;
        container.addView(plugin, params);

        // Showing inflates the layout now; hiding a view that was never inflated does nothing, so
        // the layout waits for a later show.
        if (uiConfig.showCenterPlayBtnWhenStarted) {
            plugin.showControl(false, false);
        } else {
            plugin.hideControl(false);
        }

        return plugin;
    }

    public CenterPlayBtnPlugin(Context context) {
        super(context);
    }

    public CenterPlayBtnPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterPlayBtnPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void viewInflated(Context context, View root) {
        playButton = root.findViewById(R.id.iv_center_play_btn);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOperListener != null) {
                    // Acts as a toggle based on the last play state passed to setPlaying.
                    if (mIsPlaying) {
                        LogUtils.debug("CenterPlayBtnView", "call onPause");
                        mOperListener.onPause();
                    } else {
                        LogUtils.debug("CenterPlayBtnView", "call onPlay");
                        mOperListener.onPlay();
                    }
                }

            }
        });

        // Bound on inflation, which happens only once, so nothing binds them again after
        // releaseControl clears the operation listener.
        bindListeners(this);
        // Brings the icon in line with any play state set before the layout existed.
        updatePlayIcon();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_center_toolbar;
    }

    @Override
    public void setPlaying(boolean val) {
        super.setPlaying(val);
        updatePlayIcon();
    }

    // Updates the button icon to match the current play state
    private void updatePlayIcon() {
        // Before inflation there is no button; viewInflated sets the icon once it exists.
        if (playButton == null) {
            return;
        }

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mIsPlaying) {
                    playButton.setImageResource(R.drawable.video_pause);
                } else {
                    playButton.setImageResource(R.drawable.video_play);
                }
            }
        });
    }

    private void bindListeners(CenterPlayBtnPlugin view) {
        view.setOperListener(new BaseOperListener() {
            @Override
            public void onPlay() {
                mPlayer.play();

                if (mPlayerListener != null) {
                    // The same action name is reported for both directions, with true for play and
                    // false for pause.
                    mPlayerListener.playerToolbarAction("action_center_play", true);
                }

                mPlayer.showOrHideAll("CenterBtn-onPlay", true, true, true);
            }

            @Override
            public void onPause() {
                mPlayer.pause(BeeVideoPlayerView.PauseAction.ACTION_USER);

                if (mPlayerListener != null) {
                    mPlayerListener.playerToolbarAction("action_center_play", false);
                }

                mPlayer.showOrHideAll("CenterBtn-onPause", true, false, true);
            }
        });

        view.setVisibleListener(new IVisibleListener() {
            @Override
            public void onVisibleChanged(boolean visible) {
                // mPlayer can still be null for a plugin built through a constructor rather than
                // createView.
                if (mPlayer != null) {
                    mPlayer.setControlsVisChanged(visible, CenterPlayBtnPlugin.this, "center_play_btn");

                    // Carries the control's key and its new visibility, so bus listeners can tell
                    // which control changed.
                    PlayerEvent evt = new PlayerEvent("beebus://ui/controls_vis_changed", "center_play_btn", visible);
                    mPlayer.getEventBus().dispatchEvent(evt);
                }
            }
        });
    }
}
