/*
 * Wraps one Activity's window and its music audio stream. adjustBrightness and adjustVolume turn a
 * vertical drag in pixels into a percent change, clamp it to 0..100 and apply it. The last percent
 * is cached, so a series of drags adds up. onPlayStart and onPlayStop turn FLAG_KEEP_SCREEN_ON on
 * and off, and hideSystemUI sets the immersive fullscreen flags.
 */
package com.alipay.mobile.beehive.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;

/**
 * The player's hold on its screen: brightness and volume in percent (0..100), changed by a drag
 * whose full screen height is 100, the screen kept on while playing, and the system bars hidden in
 * full screen.
 */
public class BeeSystemUtils {
    private final Activity activity;
    private final AudioManager audioManager;

    public BeeSystemUtils(Activity activity) {
        this.activity = activity;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void hideSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * -1 means the value has not been read yet. The first adjust call seeds it from the window or
     * from the audio stream, and later calls build on the cached value.
     */
    private float brightness = -1;
    private float volume = -1;

    private float afterDrag(float percent, int deltaPixels) {
        // A drag over the full screen height counts as 100 points, so 270 pixels on a 2700-pixel
        // screen adds 10. Math.max(1, ...) avoids a division by zero.
        float delta = deltaPixels * 100f / Math.max(1, activity.getResources().getDisplayMetrics().heightPixels);
        return Math.max(0, Math.min(100, percent + delta));
    }

    /** Changes the window's brightness by the drag and returns the new brightness. */
    public int adjustBrightness(int deltaPixels) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (brightness < 0) {
            // A negative window brightness means the window follows the system, and that case is
            // taken as 50. Otherwise the 0..1 value is turned into a percent.
            brightness = params.screenBrightness < 0 ? 50 : params.screenBrightness * 100;
        }
        brightness = afterDrag(brightness, deltaPixels);
        params.screenBrightness = brightness / 100f;
        activity.getWindow().setAttributes(params);
        return Math.round(brightness);
    }

    /** Changes the music volume by the drag and returns the new volume. */
    public int adjustVolume(int deltaPixels) {
        int max = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        if (volume < 0) {
            // For example, stream volume 6 out of a maximum of 15 seeds 40 percent.
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / max;
        }
        volume = afterDrag(volume, deltaPixels);
        // Rounds back to a whole stream step: 40 percent of 15 is 6.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * max / 100), 0);
        return Math.round(volume);
    }

    public void onPlayStart() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onPlayStop() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
