/*
 * Drives BeeVideoPlayerView inside a plain Robolectric activity, with every media source faked by
 * ShadowMediaPlayer and time moved only by advancing the main looper. setUp builds a fresh player
 * bound to an app id and fills the shared VideoConfig with the default URL and business id. Each
 * test may then change video or ui before start() applies both and plays for 2000 ms. The toolbar,
 * hints and gestures are read through view ids, and reporting through the AntEvent log tag.
 * network and play are static so the content security tests can reuse them.
 */
package com.alipay.mobile.beehive.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.phone.mobilecommon.multimedia.widget.SightVideoPlayView;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.listeners.BeeVideoPlayerListener;
import com.alipay.mobile.beehive.video.view.BeeVideoPlayerView;
import com.alipay.mobile.beevideo.R;
import com.galdarix.smart.manufacture.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

/** The video player view, driven as a screen of the app would drive it. */
@RunWith(RobolectricTestRunner.class)
public class BeeVideoPlayerViewTest {
    private static final String URL = "http://127.0.0.1/training.mp4";
    private AppRunner runner;
    private Activity activity;
    private BeeVideoPlayerView player;
    /**
     * Mutated by tests before start(), so a change here only takes effect through setPlayerConfig.
     */
    private final VideoConfig video = new VideoConfig();
    private final UIConfig ui = new UIConfig();

    @Before
    public void setUp() {
        runner = new AppRunner();
        // MediaInfo(10000, 0) gives every data source a 10000 ms duration and no preparation
        // delay, which the duration and position checks rely on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        network(ConnectivityManager.TYPE_WIFI);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new BeeVideoPlayerView(activity);
        activity.setContentView(player);
        player.setAppId("2021092218210000", "1.0");
        video.videoId = URL;
        video.businessId = "training";
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /**
     * Marks a connected network of the given type, with an LTE subtype, as the active one, so the
     * player sees Wi-Fi or mobile as the caller chose.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    static void play(long ms) {
        // Playback only advances as the main looper's clock is moved; idleFor runs every task that
        // falls due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T find(int id) {
        return player.findViewById(id);
    }

    private void start() {
        // The configuration must be set before play; the 2000 ms that follow let preparation
        // finish and playback run, which is why callers expect a position of at least 1500.
        player.setPlayerConfig(video, ui);
        player.play();
        play(2000);
    }

    @Test
    public void urlPlaysWithTheToolbarAndReportsThePlay() {
        start();
        assertTrue(player.isPlaying());
        assertEquals(10000, player.getDuration());
        // Allows 500 of the 2000 ms for starting, so the bound is 1500 rather than 2000.
        assertTrue(player.getCurrentPosition() >= 1500);
        // The 10000 ms duration is shown as minutes and seconds, 00:10.
        assertEquals("00:10", ((TextView) find(R.id.tv_video_duration)).getText().toString());

        // The bottom play button pauses a playing video.
        find(R.id.iv_bottom_play_btn).performClick();
        assertTrue(player.isPaused());
        // Seeking to 6000 while paused and then playing for 1000 ms must put the position at 6500
        // or beyond, showing the seek held across the resume.
        player.seek(6000);
        player.mute(true);
        assertEquals("静音", ((TextView) find(R.id.iv_bottom_mute_btn)).getText().toString());
        player.play();
        play(1000);
        assertTrue(player.getCurrentPosition() >= 6500);
        player.stop();
        player.release();

        assertFalse(player.isPlaying());
        // (content security reports the video too: event 10092)
        String event = ShadowLog.getLogsForTag("AntEvent").stream().map(l -> l.msg).filter(m -> m.startsWith("10041 ")).findFirst().get();
        assertTrue(event, event.startsWith("10041 middle {") && event.contains("business_id=training")
                && event.contains("status=success") && event.contains("proto_format=http") && event.contains("exit_way=userexit"));
    }

    @Test
    public void localFileLoopsAndTheCloseButtonStopsWhenTheListenerAgrees() throws Exception {
        // An empty file is enough, since the media info provider supplies the duration; the path
        // only has to exist.
        File file = new File(activity.getCacheDir(), "line.mp4");
        new FileOutputStream(file).close();
        video.videoId = file.getPath();
        video.isLooping = true;
        ui.needCloseBtn = true;
        ui.showCloseBtnWhenStarted = true;
        start();
        // Together with start() the clock moves 11000 ms through a 10000 ms looping clip, so a
        // position below 5000 means playback wrapped to the start instead of ending.
        play(9000);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() < 5000);

        // a screen that lets the close button stop the video
        player.setBeeVideoPlayerListener((BeeVideoPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BeeVideoPlayerListener.class}, (proxy, method, args) -> method.getName().equals("onStopClicked") ? true : null));
        // The listener proxy answers true only for onStopClicked, so the top close button is
        // allowed to stop playback.
        find(R.id.iv_top_finish_play).performClick();
        assertFalse(player.isPlaying());
        // The first AntEvent must name the file protocol for a local path.
        assertTrue(ShadowLog.getLogsForTag("AntEvent").get(0).msg.contains("proto_format=file"));
    }

    @Test
    public void failedPlayShowsTheErrorHintWhoseTapPlaysAgain() {
        // The fake source fails at 1000 ms with what 1 and extra -1004, inside the 2000 ms that
        // start() plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            info.scheduleErrorAtOffset(1000, 1, -1004);
            return info;
        });
        start();

        TextView hint = find(R.id.tv_error_hint);
        assertTrue(hint.isShown());
        // The hint text ends with the extra code of the error, -1004.
        assertEquals("视频播放失败，点击重试(-1004)", hint.getText().toString());
        assertTrue(ShadowLog.getLogsForTag("AntEvent").get(1).msg.startsWith("10081 middle {biz_name=video"));

        // The provider is reset to a clean source before the retry so the second play does not
        // fail again.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ((View) hint.getParent()).performClick();
        play(500);
        assertTrue(player.isPlaying());
        assertFalse(hint.isShown());
    }

    @Test
    public void onAMobileNetworkThePromptHoldsPlayUntilContinue() {
        network(ConnectivityManager.TYPE_MOBILE);
        start();
        // On a mobile network start() leaves the video unplayed while the prompt shows.
        assertFalse(player.isPlaying());
        assertEquals("正在使用移动网络，播放将消耗流量", ((TextView) find(R.id.tv_mobile_network_hint)).getText().toString());

        find(R.id.ll_continue_play).performClick();
        play(500);
        assertTrue(player.isPlaying());
    }

    /**
     * Sends one down event at (x, y), then steps moves of (dx, dy) each, one millisecond apart,
     * then an up at the last point; e.g. x 50, dx 10 and 20 steps end at x 250, a 200 px drag.
     */
    private void drag(View view, float x, float y, float dx, float dy, int steps) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps + 1, MotionEvent.ACTION_UP, x + dx * steps, y + dy * steps, 0));
    }

    @Test
    public void dragsSeekAndSetTheVolume() {
        start();
        View video = find(R.id.fl_play_view_container);
        View core = ((android.view.ViewGroup) video).getChildAt(0);
        assertTrue(core instanceof SightVideoPlayView);
        long before = player.getCurrentPosition();

        // A 200 px horizontal drag on the core view must seek forward by at least 20 × 50 = 1000
        // ms.
        drag(core, 50, 300, 10, 0, 20);
        play(10);
        assertTrue(player.getCurrentPosition() >= before + 20 * 50);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 0 so that any rise from the drag below can be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Twenty moves of -10 px drag upward by 200 px at x 300.
        drag(core, 300, 500, 0, -10, 20);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        assertEquals("音量", ((TextView) find(R.id.tv_prompt)).getText().toString());
    }

    @Test
    public void placeHolderShowsItsCoverUntilPlay() throws Exception {
        File cover = new File(activity.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // A real 8 × 8 PNG is written so the cover path decodes to a drawable.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ui.placeHolderId = cover.getPath();
        player.setPlayerConfig(video, ui);
        play(100);
        ImageView holder = find(R.id.iv_place_holder);
        // The cover is loaded after the view is configured, so the image view is polled until it
        // holds a drawable.
        AppRunner.waitFor(() -> holder.getDrawable() != null);

        player.play();
        play(1000);
        // Once playback runs, the cover is hidden.
        assertFalse(holder.isShown());
    }
}
