/*
 * Drives the signed-in main screen's third bottom tab under Robolectric and checks what it shows
 * and does: the user's name, id and placeholder avatar, the cache size and its clearing, the about
 * and feedback pages, and logout. Each test gets a fresh AppRunner that signs in and selects the
 * tab in setUp, and tearDown stops it. The cache file written before sign-in is what the size
 * assertions and the clearing check rely on.
 */
package com.galdarix.smart.manufacture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.blankj.utilcode.util.SPUtils;
import com.galdarix.smart.manufacture.manager.LoginUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private AppRunner runner;
    private MainActivity main;
    /**
     * Known file in the app cache directory; the clear-cache test checks that it survives the
     * first click and is gone after confirmation.
     */
    private File cached;

    @Before
    public void setUp() throws IOException {
        runner = new AppRunner();
        // Writes 2048 zero bytes before sign-in so the cache holds a known size; the first test
        // expects 2048 / 1024 to be shown as 2.00 K.
        cached = new File(AppRunner.app().getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        // Signs in with the test account and keeps the main screen, then selects tab index 2 so
        // the views the tests look up belong to that tab.
        main = runner.loginToMain("zhangwei", "zw123456");
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /**
     * The generic findViewById casts to TextView at this return, so passing the id of another view
     * type fails here with ClassCastException.
     */
    private TextView text(int id) {
        return main.findViewById(id);
    }

    @Test
    public void mineShowsTheUserAndClearsTheCacheOnlyAfterAsking() {
        assertEquals("张伟", text(R.id.tvUserName).getText().toString());
        assertEquals("zhangwei", text(R.id.tvUserId).getText().toString());
        ImageView avatar = main.findViewById(R.id.ivUserImg);
        assertEquals(R.drawable.ic_userimg_placehodler, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals("2.00 K", text(R.id.tvCacheSize).getText().toString());

        main.findViewById(R.id.rlCleanCache).performClick();
        // The click only opens the confirmation dialog, so the file must still exist at this
        // point.
        assertTrue(cached.exists());
        ((AlertDialog) AppRunner.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Called so work posted by the confirm click has run before the file and the size label
        // are checked.
        AppRunner.idle();

        assertFalse(cached.exists());
        assertEquals("0 K", text(R.id.tvCacheSize).getText().toString());
    }

    @Test
    public void aboutShowsNameAndVersionAndFeedbackOpensItsPage() {
        main.findViewById(R.id.rlAbout).performClick();
        // settle returns the activity now on top; its visible texts must include both the app name
        // and the version label.
        List<String> about = AppRunner.visibleTexts(runner.settle());
        assertTrue(about.containsAll(List.of("智造", "版本 1.0.0")));
        // Going back returns to the main screen so the next click reaches its feedback row.
        runner.back();

        main.findViewById(R.id.rlFeedback).performClick();
        assertTrue(AppRunner.visibleTexts(runner.settle()).contains("https://applink.feishu.cn/TYfmT385"));
    }

    @Test
    public void logoutAsksThenClearsTheUserAndReturnsToLogin() {
        main.findViewById(R.id.rlLogout).performClick();
        AppRunner.idle();
        // Logout uses the AndroidX dialog, unlike the framework dialog of the cache row, so the
        // cast differs.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) AppRunner.shownDialog();
        assertEquals(main.getString(R.string.logout_tip), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();

        assertTrue(runner.settle() instanceof LoginActivity);
        // the closed main screen no longer hears the network and geofence broadcasts
        Object receiver = ReflectionHelpers.getField(main, "geofenceReceiver");
        assertTrue(shadowOf(AppRunner.app()).getRegisteredReceivers().stream().noneMatch(w -> w.getBroadcastReceiver() == receiver));
        assertNull(LoginUserManager.getInstance().currentUser());
        // getString returns an empty string both when the key is gone and when it holds an empty
        // value, so either satisfies this check.
        assertEquals("", SPUtils.getInstance().getString("APP_TOKEN"));
        // A relaunch must open on login again, showing the sign-out persists beyond the running
        // activities.
        assertTrue(runner.restart() instanceof LoginActivity);
    }
}
