/*
 * Draws a thin progress line along the bottom of the player and shows it only when the bottom
 * toolbar is not visible. createPlugin attaches it to the parent, sets the foreground color and
 * its first visibility from the UI config. onPlayerSet subscribes it to control-visibility events,
 * which consumeEvent answers by toggling the line opposite to the standard toolbar. The player's
 * progress callbacks scale position against duration onto the seek bar, always posting the change
 * to the UI thread.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.prompts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beevideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部一条线进度条
 */
public class SliceProgressPlugin extends BaseUIPlugin{
    private String seekBarForeColor;
    private SeekBar seekBar ;

    /**
     * Adds the plugin 2 dp tall, full width and pinned to the parent's bottom, then picks its
     * first visibility from the UI config.
     */
    public static SliceProgressPlugin createPlugin(Context context, UIConfig uiConfig, VideoConfig config, FrameLayout parentView){
        SliceProgressPlugin progressPlugin = new SliceProgressPlugin(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context,2));
        lp.gravity=Gravity.BOTTOM;;
        parentView.addView(progressPlugin,lp);
        progressPlugin.setSeekBarForeColor(uiConfig.seekbarForeColor);

        // The line is hidden only when some bottom content exists and the bar is shown at start or
        // always shown; every other case calls showControl(false,false).
        boolean hasBottomContent = uiConfig.needBottomToolbar || uiConfig.showMuteBtn || uiConfig.showFullScreenBtn;
        LogUtils.debug("SliceProgressPlugin","createPlugin, hasBottomContent="+hasBottomContent);
        if(hasBottomContent){
            if(uiConfig.showBottomBarWhenStarted || uiConfig.alwaysShowBottomBar){
                progressPlugin.hideControl(false);
            }else{
                progressPlugin.showControl(false,false);
            }
        }else{
            progressPlugin.showControl(false,false);
        }

        return progressPlugin;
    }

    public SliceProgressPlugin(Context context) {
        super(context);
    }

    public SliceProgressPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SliceProgressPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onPlayerSet(){
        List<String> events=new ArrayList<>();
        events.add("beebus://ui/controls_vis_changed");
        // Registration needs mPlayer, so it happens here rather than in the constructor.
        mPlayer.getEventBus().addListener(events,this);
    }

    @Override
    public boolean consumeEvent(PlayerEvent event) {
        LogUtils.debug("SliceProgressPlugin","consumeEvent, event="+event);
        // Payloads that are not a Boolean are ignored, but every event still reaches the parent's
        // consumeEvent.
        if("beebus://ui/controls_vis_changed".equals(event.uri) && event.data!=null && event.data instanceof Boolean){
            boolean show = (boolean) event.data;
            String senderTag = event.senderTag;
            LogUtils.debug("SliceProgressPlugin","consumeEvent, show="+show+", msg="+senderTag);
            // Only the standard toolbar's sender tag counts: toolbar shown hides the line, toolbar
            // hidden shows it.
            if("std_tool_bar".equals(senderTag)){
                if(show){
                    hideControl(false);
                }else{
                    showControl(false,false);
                }
            }
        }
        return super.consumeEvent(event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_player_slice_progress;
    }

    @Override
    protected void viewInflated(Context context, View rootView) {
        seekBar = (SeekBar) rootView.findViewById(R.id.sb_line_progress);
        // Clearing the padding lets the bar span the full width of its 2 dp strip.
        seekBar.setPadding(0,0,0,0);

        if(!TextUtils.isEmpty(seekBarForeColor)) {
            try {
                int foreColor = Color.parseColor(seekBarForeColor);
                // Assumes a layered progress drawable with a clip layer under
                // android.R.id.progress; SRC_IN tints only that filled part.
                LayerDrawable layerDrawable = (LayerDrawable) (seekBar.getProgressDrawable());
                ClipDrawable clipDrawable = (ClipDrawable) (layerDrawable.findDrawableByLayerId(android.R.id.progress));
                clipDrawable.setColorFilter(foreColor, PorterDuff.Mode.SRC_IN);
            }catch (Throwable t){
                LogUtils.error("SliceProgressPlugin",t);
            }
        }
    }

    public void setSeekBarForeColor( String colorCode){
        this.seekBarForeColor=colorCode;
    }

    @Override
    public void updateProgress(final long position, final long duration,int playingStatus) {
        updateProgress(position,position,duration,playingStatus);
    }

    @Override
    public void updateProgress(final  long position, final  long playedPosition, final long duration,int playingStatus) {
        // Progress arriving before the seek bar exists is dropped, not queued.
        if(null==seekBar){
            return;
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Progress is scaled to thousandths, e.g. 30000 of 120000 gives 250. With duration
                // 0, float division gives Infinity (cast to Integer.MAX_VALUE) or, for position 0,
                // NaN (cast to 0).
                seekBar.setProgress((int)((float)position / duration * 1000f));
            }
        });
    }
}
