package com.alipay.mobile.beehive.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.alipay.mobile.beehive.video.base.view.YoukuVideoPlayView;
import com.galdarix.smart.manufacture.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YoukuVideoPlayViewTest {
    private AppRunner runner;
    private Activity activity;

    @Before
    public void setUp() {
        runner = new AppRunner();
        ShadowLog.stream = System.out;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void directUrlPlays() throws Exception {
        YoukuVideoPlayView view = new YoukuVideoPlayView(activity);
        activity.setContentView(view);
        List<String> events = new ArrayList<>();
        view.setOnPreparedListener(extra -> events.add("prepared " + extra.getLong("duration")));
        view.setOnProgressUpateListener((pos, buf) -> events.add("progress " + pos));
        Bundle params = new Bundle();
        params.putString("videoId", "direct");
        params.putBoolean("isDirectly", true);
        params.putString("directlyUrl", "http://127.0.0.1/training.mp4");
        view.setVideoParams(params);
        view.setConfigParams(new Bundle());
        view.start();
        for (int i = 0; i < 40 && !view.isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println(events);
        assertTrue(view.isPlaying());
    }
}
