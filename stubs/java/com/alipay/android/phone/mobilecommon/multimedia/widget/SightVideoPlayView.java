// Stand-in for the multimedia SDK's video view, written from its callers: an android.media.MediaPlayer
// (the device's decoder) drawing on a TextureView. The video is a URL, a local path, or an id of the
// multimedia file server (see MultimediaVideoService). TYPE_URL prepares as soon as the parameters
// are set, TYPE_LAZY when playback starts. Progress is reported every mProgressInterval ms while
// playing; an error passes the decoder's extra code as its message. The picture shown is the
// texture's, or, while the texture has none (no surface, as under Robolectric), the decoder's frame
// at the position (MediaMetadataRetriever).
package com.alipay.android.phone.mobilecommon.multimedia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaVideoService;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.VideoPlayParams;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.HashMap;

public class SightVideoPlayView extends FrameLayout implements TextureView.SurfaceTextureListener {

    public interface OnPreparedListener {
        /** bundle: "duration" in ms. */
        void onPrepared(Bundle bundle);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, Bundle bundle);
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(long position);
    }

    public interface OnCompletionListener {
        void onCompletion(Bundle bundle);
    }

    public interface OnPlayErrorListener {
        void onError(int code, String msg);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(Bundle bundle);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height, Bundle bundle);
    }

    private final TextureView textureView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoPlayParams params;
    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;
    private boolean playWhenPrepared;
    private int startPosition;
    private boolean mute;
    private boolean looping;
    private boolean centerCrop;
    private int videoWidth;
    private int videoHeight;
    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private OnProgressUpdateListener progressListener;
    private OnCompletionListener completionListener;
    private OnPlayErrorListener errorListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (progressListener != null) {
                    progressListener.onProgressUpdate(player.getCurrentPosition());
                }
                handler.postDelayed(this, params.mProgressInterval);
            }
        }
    };

    public SightVideoPlayView(Context context, VideoPlayParams params) {
        super(context);
        this.params = params;
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoParams(VideoPlayParams params) {
        release();
        this.params = params;
        if (params.mType == VideoPlayParams.TYPE_URL) {
            prepare();
        }
    }

    /** The source of the video id, as MultimediaVideoService resolves it. */
    private String source() {
        String id = params.mVideoId;
        if (id.startsWith("/") || id.contains("://")) {
            return id.startsWith("file://") ? id.substring("file://".length()) : id;
        }
        MultimediaVideoService service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .getExtServiceByInterface(MultimediaVideoService.class.getName());
        String path = service.getVideoPathById(id);
        return path != null ? path : service.buildUrl(id, null);
    }

    private void prepare() {
        if (player != null || params == null || params.mVideoId == null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("duration", mp.getDuration());
                    preparedListener.onPrepared(bundle);
                }
                if (playWhenPrepared) {
                    play();
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(what, new Bundle());
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTask);
                if (completionListener != null) {
                    completionListener.onCompletion(new Bundle());
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                if (errorListener != null) {
                    errorListener.onError(what, String.valueOf(extra));
                }
                return true;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(new Bundle());
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                applyScale();
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(width, height, new Bundle());
                }
            }
        });
        try {
            player.setDataSource(source());
            if (surface != null) {
                player.setSurface(surface);
            }
            applyVolume();
            player.setLooping(looping);
            player.prepareAsync();
        } catch (Exception e) {
            release();
            if (errorListener != null) {
                errorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, String.valueOf(MediaPlayer.MEDIA_ERROR_IO));
            }
        }
    }

    private void play() {
        playWhenPrepared = false;
        if (startPosition > 0) {
            player.seekTo(startPosition);
            startPosition = 0;
        }
        player.start();
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, params.mProgressInterval);
    }

    public void start() {
        start(0);
    }

    public void start(int positionMs) {
        startPosition = positionMs;
        prepare();
        if (player == null) {
            return;
        }
        if (prepared) {
            play();
        } else {
            playWhenPrepared = true;
        }
    }

    public void resume() {
        if (player != null && prepared) {
            play();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        handler.removeCallbacks(progressTask);
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Stops and lets the decoder go; the next start prepares again. */
    public void stop() {
        release();
    }

    private void release() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playWhenPrepared = false;
    }

    public void seekTo(long positionMs) {
        if (player != null && prepared) {
            player.seekTo((int) positionMs);
        }
    }

    public long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    /** The picture now shown, scaled to width x height; null when there is none. */
    public Bitmap getBitmap(int width, int height) {
        Bitmap picture = textureView.getBitmap(width, height);
        if (picture != null || player == null || !prepared) {
            return picture;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String source = source();
            if (source.startsWith("/")) {
                retriever.setDataSource(source);
            } else {
                retriever.setDataSource(source, new HashMap<String, String>());
            }
            Bitmap frame = retriever.getFrameAtTime(player.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
            return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            float volume = mute || !params.mEnableAudio ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void setVideoRotation(int degrees) {
        textureView.setRotation(degrees);
    }

    public void setCenterCropped() {
        centerCrop = true;
        applyScale();
    }

    public void setAutoFitCenter(boolean fit) {
        centerCrop = !fit;
        applyScale();
    }

    /** Scales the picture to fill the view (center crop) or to fit in it, keeping its ratio. */
    private void applyScale() {
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float sx = getWidth() / (float) videoWidth;
        float sy = getHeight() / (float) videoHeight;
        float scale = centerCrop ? Math.max(sx, sy) : Math.min(sx, sy);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / getWidth(), videoHeight * scale / getHeight(), getWidth() / 2f, getHeight() / 2f);
        textureView.setTransform(matrix);
    }

    /** The point of the video under a point of the view. */
    public Point getTouchPoint(int x, int y) {
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return new Point(x, y);
        }
        return new Point(x * videoWidth / getWidth(), y * videoHeight / getHeight());
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnProgressUpateListener(OnProgressUpdateListener listener) {
        progressListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnPlayErrorListener listener) {
        errorListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
        applyScale();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
