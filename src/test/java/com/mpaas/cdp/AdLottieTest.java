/*
 * Tests the Lottie player that ads use, on a native page opened in setUp. One test shows a
 * LOTTIE_LAYER space through showAD and checks the composition width and the frame ranges the
 * player logs. The other builds players straight from served files and drives their asynchronous
 * init through the init helper. The frame checks read Robolectric's captured logs, not player
 * state, so they depend on the exact message formats under the LottiePlayer and
 * FramePlayController tags.
 */
package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alipay.android.phone.lottie.LottieComposition;
import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.mobile.beehive.lottie.CDPLottiePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Lottie ads: an animation by URL with inline images and play controls, one in a zip, and the placeholder. */
@RunWith(RobolectricTestRunner.class)
public class AdLottieTest extends CdpTests {
    private AdPageActivity page;

    @Before
    public void setUp() {
        page = CdpTests.openNativePage(runner);
    }

    /**
     * Runs initLottieAnimationAsync on a new thread and waits until a callback has added an entry,
     * so the returned list holds "ok <width>" or "fail <msg>". The list is filled from that other
     * thread, so callers read it only after the wait has ended.
     */
    private List<String> init(CDPLottiePlayer player) {
        List<String> result = new ArrayList<>();
        new Thread(() -> player.initLottieAnimationAsync(new CDPLottiePlayer.LottieInitCallback() {
            @Override
            public void onSuccess(boolean fromLocal, LottieComposition composition) {
                result.add("ok " + composition.getBounds().width());
            }

            @Override
            public void onFail(int code, String msg) {
                result.add("fail " + msg);
            }
        })).start();
        AppRunner.waitFor(() -> !result.isEmpty());
        return result;
    }

    @Test
    public void aLottieLayerPlaysItsFrameSequence() {
        ViewGroup content = page.findViewById(android.R.id.content);
        MCdpApi.API.api().getCdpAdvertisementService().showAD(page, CdpTests.space("LOTTIE_LAYER"), null);
        AppRunner.waitFor(() -> content.findViewWithTag("LOTTIE_LAYER") != null);
        CDPLottiePlayer player = CdpTests.find(content.findViewWithTag("LOTTIE_LAYER"), CDPLottiePlayer.class);
        assertEquals(80, player.getComposition().getBounds().width());
        // its "players" frame sequence: frames 0 to 30 twice, then 30 to 60
        List<String> plays = new ArrayList<>();
        // The list is rebuilt from all captured logs on each poll, so no match is counted twice;
        // the regex keeps only messages shaped like play(0, 30)cdp.
        AppRunner.waitFor(() -> {
            plays.clear();
            ShadowLog.getLogsForTag("LottiePlayer").stream().filter(log -> log.msg.matches("play\\(\\d+, \\d+\\)cdp")).forEach(log -> plays.add(log.msg));
            return plays.size() >= 3;
        });
        assertEquals("[play(0, 30)cdp, play(0, 30)cdp, play(30, 60)cdp]", plays.subList(0, 3).toString());

        // played again once the sequence has ended, it plays it again from the start
        AppRunner.waitFor(() -> ShadowLog.getLogsForTag("FramePlayController").stream().anyMatch(log -> log.msg.startsWith("onAnimationEnd stop=false,commandIndex=1")));
        // Play is called only after the end log with commandIndex=1 appears, so this restarts a
        // finished sequence rather than interrupting one still running.
        player.play();
        AppRunner.waitFor(() -> {
            plays.clear();
            ShadowLog.getLogsForTag("LottiePlayer").stream().filter(log -> log.msg.matches("play\\(\\d+, \\d+\\)cdp")).forEach(log -> plays.add(log.msg));
            return plays.size() >= 6;
        });
        // The logs are never cleared between the runs, so entries 3 to 5 belong to the second run;
        // their being equal to entries 0 to 2 shows it started again from frame 0.
        assertEquals(plays.subList(0, 3), plays.subList(3, 6));
    }

    @Test
    public void aZippedAnimationLoadsItsImagesAndABrokenOneShowsThePlaceholder() {
        String files = runner.server.url() + "/files/";
        CDPLottiePlayer zipped = new CDPLottiePlayer(page, files + "ad-lottie.zip", null, null, false);
        // The zip is given no image folder and no placeholder (both null) and must succeed with an
        // 80-wide composition, the same width the layer test expects.
        assertEquals("[ok 80]", init(zipped).toString());

        // The fourth argument is the placeholder picture; the broken json must fail init so the
        // player falls back to showing that picture.
        CDPLottiePlayer broken = new CDPLottiePlayer(page, files + "ad-lottie-broken.json", null, files + "ad-buoy.png", false);
        List<String> result = init(broken);
        assertTrue(result.toString(), result.get(0).startsWith("fail"));
        // the player's second child, over the animation
        ImageView placeholder = (ImageView) broken.getChildAt(1);
        // The placeholder picture loads after the fail callback, so the wait covers both its
        // visibility and its drawable.
        AppRunner.waitFor(() -> placeholder.getVisibility() == View.VISIBLE && placeholder.getDrawable() != null);
        assertNotNull(placeholder.getDrawable());
    }
}
