package com.galdarix.smart.manufacture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private AppRunner runner;

    @Before
    public void setUp() {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void launcherWithNoStoredUserShowsTheSplashThenLoginWithLastUserName() {
        SPUtils.getInstance().put("LAST_USERNAME", "zhangsan");

        Intent intent = AppRunner.app().getPackageManager().getLaunchIntentForPackage(AppRunner.app().getPackageName());
        AppRunner.app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // the splash shows for a second, and the main thread stays free meanwhile
        assertTrue(runner.settle() instanceof SplashActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity screen = runner.settle();

        assertTrue(screen instanceof LoginActivity);
        assertEquals("zhangsan", ((EditText) screen.findViewById(R.id.etUserName)).getText().toString());
    }

    @Test
    public void storedUserSkipsLogin() {
        runner.launch();
        runner.login("lina", "ln654321");

        runner.restart();

        assertNotNull(runner.find(MainActivity.class));
        assertNull(runner.find(LoginActivity.class));
    }
}
