/*
 * Shows a cover image over a video player slot, with a center play button and a buffering spinner
 * inflated from one layout. loadFrameFromVideo picks one of three ways to fetch the cover, and the
 * two asynchronous ones hand their bitmap to showBitmap, which posts the image update to the
 * handler. setConfig decides whether show() may bring the play button back, so it should run
 * before show(). start(), show(), hide() and a tap on the play button move the view between the
 * poster-with-button, buffering and hidden states.
 */
package com.alipay.mobile.beehive.video.h5;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alipay.mobile.antui.basic.AUProgressBar;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.utils.BeeImageLoader;
import com.alipay.mobile.beevideo.R;

public class PlayerPosterView extends RelativeLayout
{
    private ImageView coverPoster;
    private ImageView playButton;
    private AUProgressBar bufferingBar;

    private BeeImageLoader imageLoader = new BeeImageLoader("beehive");
    /**
     * Created with the view, so posted work runs on the looper of the thread that constructed it;
     * showBitmap relies on this to set the image from loader callbacks.
     */
    private Handler handler = new Handler();

    private Context context;
    /**
     * Starts true, only setConfig changes it, and show() reads it to decide whether the play
     * button reappears.
     */
    private boolean showDefaultPlayBtn = true;

    public PlayerPosterView(Context context)
    {
        super(context);
        init(context);
    }

    public PlayerPosterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public PlayerPosterView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors funnel here; the lookups assume the inflated layout holds these three
     * ids, or later calls hit a null view.
     */
    private void init(Context context)
    {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_player_poster, this);
        coverPoster = (ImageView) findViewById(R.id.iv_cover_poster);
        playButton = (ImageView) findViewById(R.id.iv_cover_play);
        bufferingBar = (AUProgressBar) findViewById(R.id.pb_buffering);
    }

    public void loadFrameFromVideo(String videoId, String yReferer, boolean needFetchUrl, boolean couldUseJungle)
    {
        LogUtils.debug("PlayerPosterView", "loadFrameFromVideo, path=" + videoId);
        // needFetchUrl takes priority over couldUseJungle; if both are false, videoId itself goes
        // to loadBitmap. Failures in the callback branches are only logged, so any earlier cover
        // stays in place.
        if(needFetchUrl)
        {
            imageLoader.loadFromVid(context, videoId, yReferer, new BeeImageLoader.ILoadListener()
            {
                @Override
                public void onLoaded(String url, Bitmap bitmap)
                {
                    LogUtils.debug("PlayerPosterView", "loadFrameFromVideo, onSuccess, url=" + url);
                    showBitmap(bitmap);
                }

                @Override
                public void onError(int code, Exception e)
                {
                    LogUtils.error("PlayerPosterView", "loadFrameFromVideo, code=" + code + ", e=" + e);
                }
            });
        }
        else if(couldUseJungle)
        {
            String imageId = videoId;
            // the image id follows the first '|'
            if(!TextUtils.isEmpty(imageId) && imageId.contains("|"))
            {
                int index = imageId.indexOf("|");
                imageId = imageId.substring(index + 1);
            }
            imageLoader.loadPlaceHolder(coverPoster, imageId, null);
        }
        else
        {
            imageLoader.loadBitmap(videoId, new BeeImageLoader.ILoadListener()
            {
                @Override
                public void onLoaded(String url, Bitmap bitmap)
                {
                    LogUtils.debug("PlayerPosterView", "loadFrameFromVideo, onSuccess, url=" + url);
                    showBitmap(bitmap);
                }

                @Override
                public void onError(int code, Exception e)
                {
                    LogUtils.error("PlayerPosterView", "loadFrameFromVideo, code=" + code + ", e=" + e);
                }
            });
        }
    }

    public void setConfig(UIConfig configuration)
    {
        if(configuration != null)
        {
            showDefaultPlayBtn = configuration.needCenterPlayBtn;
        }
        // A null configuration keeps the current flag. A true flag does not make the button
        // visible here; that waits for show().
        if(!showDefaultPlayBtn)
        {
            playButton.setVisibility(GONE);
        }
    }

    private void showBitmap(final Bitmap bitmap)
    {
        // Null or recycled bitmaps are dropped silently, keeping whatever the cover shows now.
        if(bitmap == null || bitmap.isRecycled())
        {
            return;
        }
        LogUtils.debug("PlayerPosterView", "showBitmap, bitmap size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                coverPoster.setImageBitmap(bitmap);
            }
        });
    }

    public void start()
    {
        bufferingBar.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
    }

    public void hide()
    {
        this.setVisibility(GONE);
    }

    public void show()
    {
        // Clears buffering and restores the button only when the config allows it, then makes the
        // whole poster visible again.
        bufferingBar.setVisibility(GONE);
        if(showDefaultPlayBtn)
        {
            playButton.setVisibility(VISIBLE);
        }
        this.setVisibility(VISIBLE);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener)
    {
        // The listener is bound to the play button alone and the superclass method is not called,
        // so taps elsewhere on the poster reach no listener. The listener must be non-null,
        // because the click calls it without a check.
        if(playButton != null)
        {
            playButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The buffering state is shown before the caller's listener runs, in the same
                    // way start() sets it.
                    bufferingBar.setVisibility(VISIBLE);
                    playButton.setVisibility(GONE);
                    listener.onClick(v);
                }
            });
        }
    }
}
