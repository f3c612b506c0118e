/*
 * Drives the login screen through AppRunner and checks the outcome of each kind of attempt. Blank
 * fields only raise a toast. A wrong password shows the server's error text. A right one stores
 * the user and tokens, binds the push token to the account and opens the first role's micro-app
 * over MainActivity. setUp launches the app so every test starts on the login activity held in
 * login.
 */
package com.galdarix.smart.manufacture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.galdarix.smart.manufacture.manager.LoginUserManager;
import com.galdarix.smart.manufacture.service.RecvMsgIntentService;
import com.mpaas.mps.adapter.api.MPPush;
import com.mpaas.nebula.adapter.api.H5ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppRunner runner;
    /**
     * This is the activity returned by launch in setUp. assertSame against it shows a rejected
     * attempt leaves the same screen on top.
     */
    private Activity login;

    @Before
    public void setUp() {
        runner = new AppRunner();
        login = runner.launch();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void emptyUserNameOrPasswordOnlyToasts() {
        // runner.login returns the top activity after the attempt. The blank name is rejected with
        // the input_username toast before anything else happens.
        assertSame(login, runner.login("", "zw123456"));
        assertEquals(login.getString(R.string.input_username), ShadowToast.getTextOfLatestToast());

        // A password of only spaces counts as blank, so the toast names the password. No dialog is
        // shown and no current user is set, so neither attempt went further.
        assertSame(login, runner.login("zhangwei", "  "));
        assertEquals(login.getString(R.string.input_password), ShadowToast.getTextOfLatestToast());
        assertNull(AppRunner.shownDialog());
        assertNull(LoginUserManager.getInstance().currentUser());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        runner.login("zhangwei", "wrong");

        // visibleTexts collects the texts on screen. The server's message appears as is, and no
        // user is stored.
        assertTrue(AppRunner.visibleTexts(login).contains("登录失败：用户名或密码错误"));
        assertNull(LoginUserManager.getInstance().currentUser());
    }

    @Test
    public void rightPasswordStoresTheUserBindsPushAndOpensTheRolesMicroApp() {
        // After a successful login the returned top activity is the micro-app page, not
        // MainActivity; MainActivity stays below it in the stack.
        Activity top = runner.login("zhangwei", "zw123456");

        assertEquals("张伟", LoginUserManager.getInstance().currentUser().getUserName());
        assertEquals("zhangwei", SPUtils.getInstance().getString("LAST_USERNAME"));
        assertTrue(SPUtils.getInstance().getString("APP_TOKEN").length() > 0);
        assertTrue(SPUtils.getInstance().getString("APP_REFRESH_TOKEN").length() > 0);
        // The push token held in RecvMsgIntentService.adToken is now bound to the login name
        // rather than to a prior user.
        assertEquals("zhangwei", MPPush.getBoundUser(RecvMsgIntentService.adToken));
        assertNotNull(runner.find(MainActivity.class));
        // main-auth: the first role's micro-app, from its offline package
        assertEquals("2022072114530001", SPUtils.getInstance().getString("APP_ID"));
        assertTrue(top instanceof H5ContainerActivity);
        // The page shows the app id and the version of the offline package it was loaded from.
        assertTrue(AppRunner.visibleTexts(top).contains("2022072114530001 (offline 1.0.13.0)"));
    }

    @Test
    public void checkBoxShowsAndHidesThePassword() {
        EditText etPwd = login.findViewById(R.id.etPwd);
        TextView cdPwdHide = login.findViewById(R.id.cdPwdHide);

        // Each click toggles the input type. Two clicks cover both directions and end on the
        // password variation.
        cdPwdHide.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, etPwd.getInputType());
        cdPwdHide.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, etPwd.getInputType());
    }
}
