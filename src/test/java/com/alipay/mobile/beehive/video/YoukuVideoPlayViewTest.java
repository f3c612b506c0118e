/*
 * Tests YoukuVideoPlayView and the Player under it against the runner's video-info server, with
 * ShadowMediaPlayer doing the playback. setUp installs a media-info provider that records each
 * data source opened and reports a 12500 ms clip. It also attaches listeners that append prepared,
 * error, ups and size events as strings to events. Each test starts playback through start, then
 * drives the main looper with playUntil until an expected event or player state appears.
 */
package com.alipay.mobile.beehive.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.base.YoukuVideoPlayController;
import com.alipay.mobile.beehive.video.base.view.YoukuVideoPlayView;
import com.galdarix.smart.manufacture.AppRunner;
import com.youku.playerservice.Player;
import com.youku.playerservice.statistics.proxy.VpmProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The alternative player view and the player service under it, against the video-info server. */
@RunWith(RobolectricTestRunner.class)
public class YoukuVideoPlayViewTest {
    /**
     * The video ID resolved through the server in the server-backed tests.
     */
    private static final String VID = "5ef3a1c2b4d6e8f0a1b2";
    private AppRunner runner;
    private YoukuVideoPlayView view;
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Every data source the media player opens, in order, so tests can check the first one.
     */
    private final List<DataSource> sources = new CopyOnWriteArrayList<>();
    /**
     * One MediaInfo for all sources; its 12500 ms duration shows up as "prepared 12500".
     */
    private final ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(12500, 0);

    @Before
    public void setUp() {
        runner = new AppRunner();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return media;
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new YoukuVideoPlayView(activity);
        activity.setContentView(view);
        // The prepared event reports the duration taken from its extra bundle.
        view.setOnPreparedListener(extra -> events.add("prepared " + extra.getLong("duration")));
        view.setOnErrorListener((code, msg, extra, ups) -> events.add("error " + code + " " + msg + " " + ups));
        view.setUpsListener((ok, info) -> events.add("ups " + ok));
        view.setOnVideoFileSizeChangedListener(size -> events.add("size " + size));
    }

    @After
    public void tearDown() {
        view.release();
        runner.stop();
    }

    private void start(Bundle params) {
        view.setVideoParams(params);
        // Video and config params are both set, the config empty, before start is called.
        view.setConfigParams(new Bundle());
        view.start();
    }

    private static Bundle video(String id) {
        Bundle params = new Bundle();
        params.putString("videoId", id);
        return params;
    }

    /** Plays on (the clock runs) until the condition holds; the server answers in real time. */
    private static void playUntil(BooleanSupplier condition) {
        // At most 300 rounds of 100 ms on the main looper, about 30 s of clock, each with a 10 ms
        // real sleep so server answers on other threads can arrive; the final assert fails if the
        // condition never holds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private void playUntil(String event) {
        playUntil(() -> events.contains(event));
    }

    @Test
    public void directUrlPlaysWithoutTheServer() {
        Bundle params = video("direct");
        // isDirectly with directlyUrl plays that URL without asking the server.
        params.putBoolean("isDirectly", true);
        params.putString("directlyUrl", "http://127.0.0.1/training.mp4");
        start(params);

        playUntil("prepared 12500");
        // The first source opened is the direct URL itself.
        assertEquals(DataSource.toDataSource("http://127.0.0.1/training.mp4"), sources.get(0));
        assertTrue(view.isPlaying());
        assertTrue(events.contains("size 0"));
        assertTrue(events.contains("ups true"));
    }

    @Test
    public void videoIdPlaysTheStreamTheServerNames() {
        start(video(VID));

        playUntil("prepared 12500");
        // quality 2 (standard), as the server's stream_mode asks, and its first segment
        assertEquals(DataSource.toDataSource(runner.server.url() + "/ups/segment/" + VID + "/0.ts"), sources.get(0));
        // The reported file size comes from the server's answer; the direct-URL test reports 0.
        assertTrue(events.contains("size 3008"));
    }

    @Test
    public void serverErrorReachesTheErrorListener() {
        // For this ID the server answers with an error: the ups listener gets false, and the error
        // listener gets code -2003 with ups true.
        start(video("0d9c8b7a6f5e4d3c2b1a"));

        playUntil("ups false");
        assertTrue(events.toString(), events.contains("error -2003 视频已下线 true"));
    }

    @Test
    public void playerServiceMovesThroughItsStatesAndTracksThePlay() {
        List<Long> positions = new CopyOnWriteArrayList<>();
        view.setOnProgressUpateListener((position, buffered) -> positions.add(position));
        // Clears VpmProxy's static onePlaySent before starting, because static state outlives a
        // single test in the same JVM.
        ReflectionHelpers.setStaticField(VpmProxy.class, "onePlaySent", false);
        start(video(VID));
        Player player = ReflectionHelpers.getField(view, "mPlayer");
        // State 6 is the playing state here; pause gives 9, resume returns to 6, and stop gives
        // 11.
        playUntil(() -> player.getCurrentState() == 6);

        // the heartbeat reports the position once a second
        playUntil(() -> positions.size() >= 3);
        // Three heartbeats, roughly a second apart, must show the position advancing.
        assertTrue(positions.get(2) > positions.get(0));
        view.pause();
        assertEquals(9, player.getCurrentState());
        view.resume();
        assertEquals(6, player.getCurrentState());
        view.stop();
        assertEquals(11, player.getCurrentState());
        // Waits for the onePlay behaviour log for this video ID, sent after the stop.
        playUntil(() -> ShadowLog.getLogsForTag("Behavor").stream().anyMatch(log -> log.msg.contains("monitor_point=onePlay")
                && log.msg.contains("vid=" + VID)));
        // the onePlay schema names its dimensions as dimensions and its measures as measures
        assertTrue(ShadowLog.getLogsForTag("[YoukuReport]").stream().anyMatch(log -> log.msg.startsWith("register, dimensionKeySet=[mediaType, videoWidth")
                && log.msg.contains("measureKeySet=[adPlayDuration")));

        // a seek after the stop plays again from there, also when it is queued while the player thread is busy
        positions.clear();
        // The latch blocks the media player's handler thread, so the seek below is queued behind
        // busy work until countDown releases it.
        CountDownLatch busy = new CountDownLatch(1);
        Handler playerThread = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mediaPlayer"), "handler");
        playerThread.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        view.seekTo(5000);
        busy.countDown();
        playUntil(() -> !positions.isEmpty());
        // The first position reported after the seek must be at or past 5000 ms.
        assertTrue(positions.toString(), positions.get(0) >= 5000);
    }

    @Test
    public void theControllerDrivesItsView() {
        // The controller wraps the same view; a URL given as videoId ends up as a data source of
        // the media player.
        YoukuVideoPlayController controller = new YoukuVideoPlayController(view);
        VideoConfig config = new VideoConfig();
        config.videoId = "http://127.0.0.1/training.mp4";
        controller.setConfigure(config);
        controller.startPlay();

        playUntil(() -> sources.contains(DataSource.toDataSource("http://127.0.0.1/training.mp4")));
        assertTrue(controller.isPlaying());
    }
}
