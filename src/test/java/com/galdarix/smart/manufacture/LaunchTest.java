/*
 * Checks where the launcher leads with no stored user and after a login survives a restart. Each
 * test gets a fresh AppRunner, whose constructor clears stored preferences and the stored user,
 * and tearDown stops its server.
 */
package com.galdarix.smart.manufacture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        // Stored after the runner's constructor cleared SPUtils and before open, so the login
        // screen can fill the name in.
        SPUtils.getInstance().put("LAST_USERNAME", "zhangsan");

        // the splash shows for a second, and the main thread stays free meanwhile
        assertTrue(runner.open() instanceof SplashActivity);
        // afterSplash advances the main looper by one second and settles.
        Activity screen = runner.afterSplash();

        assertTrue(screen instanceof LoginActivity);
        assertEquals("zhangsan", ((EditText) screen.findViewById(R.id.etUserName)).getText().toString());
    }

    @Test
    public void storedUserSkipsLogin() {
        runner.launch();
        runner.login("lina", "ln654321");

        // Finishes every activity and relaunches; the stored login stays, since only the runner's
        // constructor clears it.
        runner.restart();

        assertNotNull(runner.find(MainActivity.class));
        assertNull(runner.find(LoginActivity.class));
    }
}
