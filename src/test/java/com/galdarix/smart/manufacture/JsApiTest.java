package com.galdarix.smart.manufacture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Page;
import com.blankj.utilcode.util.SPUtils;
import com.galdarix.smart.manufacture.manager.LoginUserManager;
import com.galdarix.smart.manufacture.silent.ui.SilentActivity;
import com.mpaas.nebula.adapter.api.H5ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The JS API of the micro-app page that main-auth opens at login. */
@RunWith(RobolectricTestRunner.class)
public class JsApiTest {
    /**
     * Rebuilt for every test; its constructor clears SPUtils and the stored user, so each test
     * logs in from nothing.
     */
    private AppRunner runner;
    private H5ContainerActivity container;
    private H5Page page;

    @Before
    public void setUp() {
        runner = new AppRunner();
        runner.launch();
        // The cast holds only if this user's login ends with the micro-app container on top.
        container = (H5ContainerActivity) runner.login("zhangwei", "zw123456");
        page = container.getH5Page();
    }

    @After
    public void tearDown() {
        // Runs even after a failed test, so the server and the manufacture.backend property never
        // leak into the next test.
        runner.stop();
    }

    @Test
    public void tokenAndUserComeFromTheStore() {
        // The token the page answers must be exactly the one login stored under APP_TOKEN.
        assertEquals(SPUtils.getInstance().getString("APP_TOKEN"), page.callAction("getToken", null).getString("access_token"));
        JSONObject user = page.callAction("getUserInfo", null);
        assertEquals("zhangwei", user.getString("loginName"));
        assertEquals("张伟", user.getString("userName"));
    }

    @Test
    public void actionsWithoutAHandlerAnswerAnError() {
        // Each unhandled action answers an object with error 1; the action name is the assertion
        // message, so a failure names the action.
        for (String action : new String[]{"login", "readNFC", "sendGb", "h5PageShouldLoadUrl", "rpc"}) {
            assertEquals(action, 1, page.callAction(action, null).getIntValue("error"));
        }
        // handled actions that answer nothing
        for (String action : new String[]{"textSpeech", "hideInput", "sendPlay", "picToBinary"}) {
            // These actions are handled, so with no parameters they answer null rather than an
            // error.
            assertNull(action, page.callAction(action, null));
        }
        // Five equals the first loop's five error answers, so the four null answers leave no
        // bridge result.
        assertEquals(5, page.getBridgeResults().size());
    }

    @Test
    public void logoutForgetsTheUserAndClosesTheMicroApps() {
        assertNull(page.callAction("logout", null));
        // settle lets the app finish the container and start what logout asks for, and reaps the
        // finished activities.
        runner.settle();

        assertNull(LoginUserManager.getInstance().currentUser());
        assertFalse(SPUtils.getInstance().contains("APP_TOKEN"));
        // find skips finishing activities, so this holds once the container has finished, whether
        // or not it was reaped.
        assertNull(runner.find(H5ContainerActivity.class));
        assertTrue(runner.top() instanceof MainActivity);
        // with no user, the user info is an empty object
        assertEquals(new JSONObject(), page.callAction("getUserInfo", null));
    }

    @Test
    public void downFileOpensAChooserOrToastsTheMissingParameter() {
        // the system's chooser
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        // Registered so the package manager resolves ACTION_CHOOSER to a system-looking activity.
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(AppRunner.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);

        page.callAction("downFile", JSON.parseObject("{url:'http://127.0.0.1/files/label.png'}"));
        // Read from the application's shadow without settle, so the runner has not moved this
        // intent into its outside list.
        Intent started = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals("请选择浏览器", started.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/files/label.png", view.getDataString());

        // An empty object and null params give two different toasts: no_url_param here, no_param
        // below.
        page.callAction("downFile", new JSONObject());
        assertEquals(container.getString(R.string.no_url_param), AppRunner.latestToast());
        page.callAction("downFile", null);
        assertEquals(container.getString(R.string.no_param), AppRunner.latestToast());
    }

    @Test
    public void hideInputHidesTheKeyboard() {
        EditText field = new EditText(container);
        // The field is made the content view and given the keyboard, so hideInput has a visible
        // keyboard to close.
        container.setContentView(field);
        InputMethodManager imm = (InputMethodManager) container.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);

        page.callAction("hideInput", null);

        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void picToBinaryAnswersTheLocalFilesBytesButNotTheAppsPrivateData() throws Exception {
        // Public storage is usable because the runner's constructor marked external storage as
        // mounted.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic.bin");
        file.getParentFile().mkdirs();
        // 0xff is stored as the signed byte -1, so the round trip also covers values above 127.
        byte[] bytes = {1, 2, 3, (byte) 0xff};
        Files.write(file.toPath(), bytes);

        JSONObject answer = page.callAction("picToBinary", JSON.parseObject("{url:'" + file.getPath() + "'}"));

        assertArrayEquals(bytes, answer.getBytes("url"));
        // The path climbs out of the cache folder into shared_prefs; answering no url shows
        // picToBinary refuses the app's private data.
        File prefs = new File(container.getCacheDir(), "../shared_prefs/pic.xml");
        prefs.getParentFile().mkdirs();
        Files.write(prefs.toPath(), bytes);
        assertNull(page.callAction("picToBinary", JSON.parseObject("{url:'" + prefs.getPath() + "'}")).get("url"));
    }

    @Test
    public void sendPlayPlaysTheSuccessAndTheErrorSound() {
        MainActivity main = runner.find(MainActivity.class);
        // soundPool is read by reflection from main.snd, the object that plays the sounds.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(main.snd, "soundPool"));

        page.callAction("sendPlay", JSON.parseObject("{type:'hgwms', status:'success'}"));
        assertTrue(sounds.wasResourcePlayed(R.raw.success));
        assertFalse(sounds.wasResourcePlayed(R.raw.error1));

        // Clears the record of plays, so the next checks see only the error sound.
        sounds.clearPlayed();
        page.callAction("sendPlay", JSON.parseObject("{type:'hgwms', status:'error'}"));
        assertTrue(sounds.wasResourcePlayed(R.raw.error1));
        assertFalse(sounds.wasResourcePlayed(R.raw.success));
    }

    @Test
    public void faceVerifyStartsSilentActivityForResult() {
        page.callAction("faceVerify", null);

        // Read from the container's own shadow, since it started the activity for a result.
        ShadowActivity.IntentForResult started = shadowOf(container).getNextStartedActivityForResult();
        assertEquals(SilentActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code the container uses for face verification.
        assertEquals(10003, started.requestCode);
    }

    @Test
    public void hgwmsBroadcastReachesTheTopPageAsSendGb() {
        // idle delivers the broadcast on the main looper before the event list is read.
        AppRunner.app().sendBroadcast(new Intent("hgwms").putExtra("hgwms", "BOX-0042"));
        AppRunner.idle();

        // The extra arrives nested under data, with its key kept as hgwms.
        assertEquals(JSON.parseObject("{action:'sendGb', data:{hgwms:'BOX-0042'}}"), page.getWebEvents().get(0));
    }
}
