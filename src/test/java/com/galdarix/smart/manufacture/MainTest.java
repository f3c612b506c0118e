/*
 * Exercises MainActivity after a real login in setUp: tab titles and toolbar changes, the unread
 * badge, the "from" extra, and a refused token refresh that logs out. It also covers the update
 * dialog's download-and-install path, and the permission dialog that closes MainActivity. Login
 * leaves a micro-app on top, so tests call backToMain first; runner.settle and AppRunner.idle run
 * queued work between steps.
 */
package com.galdarix.smart.manufacture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.galdarix.smart.manufacture.manager.LoginUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private AppRunner runner;

    @Before
    public void setUp() {
        runner = new AppRunner();
        runner.launch();
        runner.login("zhangwei", "zw123456");
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /**
     * Presses back until MainActivity is on top and returns it. It needs MainActivity somewhere in
     * the stack.
     */
    private MainActivity backToMain() {
        while (!(runner.top() instanceof MainActivity)) {
            runner.back();
        }
        return (MainActivity) runner.top();
    }

    /**
     * Reads the toolbar title text of the given activity.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvToolbarTitle)).getText().toString();
    }

    @Test
    public void tabsShowTheirTitlesAndTheUnreadBadge() {
        MainActivity main = backToMain();
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);

        // The tab open on arrival shows the user's display name and the right image. The 消息 tab
        // hides that image, and tab 2 hides the whole toolbar.
        assertEquals("张伟", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rightImage).getVisibility());
        bar.selectTab(0);
        assertEquals("消息", title(main));
        assertEquals(View.GONE, main.findViewById(R.id.rightImage).getVisibility());
        bar.selectTab(2);
        assertEquals(View.GONE, main.findViewById(R.id.rlToolbar).getVisibility());
        // unread 待办 (1 + 1) and 通知 (2); 已办 does not count
        AppRunner.waitFor(() -> AppRunner.visibleTexts(main).contains("4"));
    }

    @Test
    public void fromOneOpensTheMessageTab() {
        MainActivity main = backToMain();

        // Starting MainActivity again with "from" 1 must reach the existing main, because the
        // assertion reads main's own pager. settle runs the new-intent work.
        AppRunner.app().startActivity(new Intent(AppRunner.app(), MainActivity.class)
                .putExtra("from", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        runner.settle();

        // "from" 1 selects page 0, the message tab.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.mViewPager)).getCurrentItem());
    }

    @Test
    public void refusedRefreshLogsOutAndReturnsToLogin() {
        // An expired refresh token makes the refresh done at restart fail. waitFor polls until the
        // user is cleared, then settle lets the switch to LoginActivity finish.
        SPUtils.getInstance().put("APP_REFRESH_TOKEN", "expired");

        runner.restart();
        AppRunner.waitFor(() -> LoginUserManager.getInstance().currentUser() == null);
        runner.settle();

        assertNotNull(runner.find(LoginActivity.class));
        assertNull(runner.find(MainActivity.class));
    }

    @Test
    public void updateDialogDownloadsTheApkAndHandsItToTheInstaller() {
        // The update dialog is already showing after the login done in setUp.
        AlertDialog dialog = (AlertDialog) AppRunner.shownDialog();
        assertEquals(runner.top().getString(R.string.new_version_content),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Confirming starts the download to new.apk in the external download path. waitFor polls
        // until an activity start is queued, which here is the installer.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File apk = new File(PathUtils.getExternalAppDownloadPath(), "new.apk");
        AppRunner.waitFor(() -> shadowOf(AppRunner.app()).peekNextStartedActivity() != null);

        assertTrue(apk.length() > 0);
        NotificationManager manager = (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Download progress is posted as a notification under the ic_launcher resource id.
        assertNotNull(shadowOf(manager).getNotification(R.mipmap.ic_launcher));
        Intent install = shadowOf(AppRunner.app()).getNextStartedActivity();
        // The install intent carries the APK MIME type so the system package installer handles it.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void refusedPermissionsShowTheDialogThatClosesMain() {
        // Denying storage before restart keeps the start-up request from being granted
        // automatically.
        shadowOf(AppRunner.app()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        runner.restart();
        MainActivity main = backToMain();
        // the user refuses the storage and location request that RxPermissions makes at start (code 1)
        Fragment asker = main.getSupportFragmentManager().findFragmentByTag("RxPermissions");
        // The result goes straight to the RxPermissions fragment. Only the first grant is denied.
        // The permission names are left null; the test uses only the grant results.
        asker.onRequestPermissionsResult(1, new String[4], new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // idle drains the main looper so the dialog reacting to the refusal is shown.
        AppRunner.idle();
        AlertDialog dialog = (AlertDialog) AppRunner.shownDialog();
        assertEquals(main.getString(R.string.permission_tip_title),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog finishes MainActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();

        assertTrue(main.isFinishing());
    }
}
