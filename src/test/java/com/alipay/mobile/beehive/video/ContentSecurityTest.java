package com.alipay.mobile.beehive.video;

import static com.alipay.mobile.beehive.video.BeeVideoPlayerViewTest.network;
import static com.alipay.mobile.beehive.video.BeeVideoPlayerViewTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.beehive.eventbus.EventBusManager;
import com.alipay.mobile.beehive.eventbus.ThreadMode;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.view.BeeVideoPlayerView;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.galdarix.smart.manufacture.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The player's content security: with detection switched on in the remote configuration, frames of
 * the video go to the AI service on the scheduler's interval.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentSecurityTest {
    private static final String URL = "http://127.0.0.1/line-3-safety.mp4";
    private AppRunner runner;
    private BeeVideoPlayerView player;
    private final VideoConfig video = new VideoConfig();
    /** The clock times of the frame requests, and of the AI service's verdicts. */
    private final List<Long> captures = new CopyOnWriteArrayList<>();
    private final List<Long> verdicts = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        runner = new AppRunner();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        network(ConnectivityManager.TYPE_WIFI);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new BeeVideoPlayerView(activity);
        activity.setContentView(player);
        player.setAppId("2021092218210000", "1.0");
        video.videoId = URL;
        video.businessId = "safety-training";
        player.getEventBus().addListener(Collections.singletonList("beebus://consec/capture_one_frame"), event -> {
            captures.add(SystemClock.uptimeMillis());
            return false;
        });
    }

    @After
    public void tearDown() {
        player.release();
        runner.stop();
    }

    /** The video's frames, all skin-coloured. */
    private static void frames() {
        Bitmap skin = Bitmap.createBitmap(new int[]{0xffe0a080}, 1, 1, Bitmap.Config.ARGB_8888);
        for (long ms = 0; ms <= 60000; ms++) {
            ShadowMediaMetadataRetriever.addFrame(URL, new HashMap<>(), ms * 1000, skin);
        }
    }

    /** The detection reports (event 10092) of this video. */
    private static List<String> reports() {
        return ShadowLog.getLogsForTag("AntEvent").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("10092 ") && m.contains("business_id=safety-training")).collect(Collectors.toList());
    }

    /** The closing reports among them (no point, no probability). */
    private static long closing() {
        return reports().stream().filter(m -> m.contains("suspected_porn_point=0.0, porn_probability=0.0")).count();
    }

    /** The frames the detector dropped as the AI service was not ready yet (its init answers later). */
    private static long dropped() {
        return ShadowLog.getLogsForTag("[ConSecurity]PornDetector").stream().filter(l -> l.msg.startsWith("process, Model Not Loaded")).count();
    }

    /** Plays until the scheduler asked for that many frames, step by step, each step's frames judged before the next. */
    private void playUntilCaptures(int count, Looper detector) {
        for (int step = 0; step < 600 && captures.size() < count; step++) {
            play(100);
            shadowOf(detector).idle();
            AppRunner.waitFor(() -> verdicts.size() >= captures.size() - dropped());
        }
    }

    @Test
    public void framesGoToTheDetectorAndAHitShortensTheIntervalAndIsReported() {
        frames();
        Set<Looper> before = new HashSet<>(ShadowLooper.getAllLoopers());
        player.setPlayerConfig(video, new UIConfig());
        Looper detector = ShadowLooper.getAllLoopers().stream()
                .filter(l -> !before.contains(l) && l.getThread().getName().equals("PornDetectorThread")).findFirst().get();
        // heard after the detector, which subscribed first: a verdict heard here has reached the detector
        EventBusManager.getInstance().register((topic, data) -> verdicts.add(SystemClock.uptimeMillis()), ThreadMode.BACKGROUND, "Bee_AI_Porn_Detect_Ack");
        // a listener that names no uri hears every event on the player's bus
        List<String> heardByAll = new CopyOnWriteArrayList<>();
        player.getEventBus().addListener(Collections.emptyList(), event -> heardByAll.add(event.uri));
        player.play();
        playUntilCaptures(4, detector);

        // the first verdict (the skin-coloured frames score 1.0, above 0.8) is reported, and the interval after it is shorter
        assertTrue(reports().get(0), reports().get(0).contains("porn_probability=1.0"));
        assertTrue(heardByAll.contains("beebus://playerinfo/player_playing"));
        assertTrue(heardByAll.contains("beebus://consec/capture_one_frame"));
        int next = 0;
        while (captures.get(next) <= verdicts.get(0)) {
            next++;
        }
        long before1 = captures.get(next) - captures.get(next - 1);
        long after = captures.get(next + 1) - captures.get(next);
        assertTrue(before1 + " then " + after, before1 >= 5000 && after >= 5000 && after < before1);

        // stop: the closing report, no more frames, and the scheduler's thread ends
        assertEquals(0, closing());
        player.stop();
        play(20000);
        AppRunner.waitFor(() -> !detector.getThread().isAlive());
        assertEquals(4, captures.size());
        assertEquals(1, closing());
    }

    @Test
    public void switchedOffNothingIsCaptured() throws Exception {
        ConfigService config = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName());
        config.getConfig("BeeVideoPornFrameDetect");
        Field data = ConfigService.class.getDeclaredField("config");
        data.setAccessible(true);
        ((JSONObject) data.get(config)).put("BeeVideoPornFrameDetect", "{\"enable_native\": false}");

        player.setPlayerConfig(video, new UIConfig());
        player.play();
        play(20000);
        player.stop();
        assertTrue(captures.isEmpty());
        assertTrue(reports().isEmpty());
    }
}
