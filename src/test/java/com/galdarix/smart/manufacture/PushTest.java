/*
 * Exercises the push path under Robolectric: device and third-party tokens reaching the receiving
 * service, message payloads turned into notifications by NotificationHelper, and the intent a tap
 * on each notification starts. Each test launches the app through a fresh AppRunner and stops it
 * afterwards. The helpers read notification id 1 from the shadow notification manager and the
 * intent saved inside its content PendingIntent. Payloads are JSON-like strings whose action field
 * picks the target: action 0 with a url opens that url, and the other cases tested, including no
 * action, open the main screen.
 */
package com.galdarix.smart.manufacture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.alipay.pushsdk.data.BDataBean;
import com.galdarix.smart.manufacture.helper.NotificationHelper;
import com.galdarix.smart.manufacture.service.RecvMsgIntentService;
import com.mpaas.mps.adapter.api.MPPush;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push: the device id, messages shown as notifications, and where a tap on one leads. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private AppRunner runner;

    @Before
    public void setUp() {
        runner = new AppRunner();
        runner.launch();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /**
     * Only id 1 is read, so these tests assume each message is posted under that id.
     */
    private static Notification shown() {
        NotificationManager manager = (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    /**
     * Builds a notification straight from a payload, without any delivery, and returns the intent
     * its tap would start without sending it.
     */
    private static Intent target(String body) {
        NotificationHelper.show(AppRunner.app(), BDataBean.create(body));
        return shadowOf(shown().contentIntent).getSavedIntent();
    }

    @Test
    public void deviceIdBecomesAdTokenBoundToTheSignedInUserAndThirdTokenIsKept() {
        // The device id is captured during launch, so it is already non-empty before anyone signs
        // in.
        assertNotEquals("", RecvMsgIntentService.adToken);
        // no one has signed in yet: the login binds the device
        assertNull(MPPush.getBoundUser(RecvMsgIntentService.adToken));
        // a device id that comes while a user is signed in binds that user
        runner.login("zhangwei", "zw123456");
        // init is called again after login so that a device id arrives while the user is signed
        // in.
        MPPush.init(AppRunner.app());
        // Lets the work started by init finish before the bound user is read.
        runner.settle();
        assertEquals("zhangwei", MPPush.getBoundUser(RecvMsgIntentService.adToken));

        // A third-party token with platform 5 must be kept as given in the service's static
        // fields.
        MPPush.deliverThirdToken(AppRunner.app(), "third-1", 5);
        runner.settle();
        assertEquals("third-1", RecvMsgIntentService.thirdToken);
        assertEquals(5, RecvMsgIntentService.platform);
    }

    @Test
    public void messageNotificationOpensMainOnTheMessageTab() throws Exception {
        runner.login("zhangwei", "zw123456");
        // The notification must carry the payload's title and content unchanged as its title and
        // text extras.
        MPPush.deliverMessage(AppRunner.app(), "{action:'1', title:'待办', content:'请处理来料检验'}");
        runner.settle();

        Notification notification = shown();
        assertEquals("待办", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("请处理来料检验", notification.extras.getString(Notification.EXTRA_TEXT));
        // send fires the tap intent; settle then lets the started activity come up before the top
        // activity is checked.
        notification.contentIntent.send();
        runner.settle();

        assertTrue(runner.top() instanceof MainActivity);
        // Opening from a message notification must land on the first pager page.
        assertEquals(0, ((ViewPager) runner.top().findViewById(R.id.mViewPager)).getCurrentItem());
    }

    @Test
    public void urlMessageNotificationOpensTheUrl() throws Exception {
        // No login here: a url message is shown and opened even when nobody is signed in.
        MPPush.deliverMessage(AppRunner.app(), "{action:'0', title:'公告', content:'c', url:'http://127.0.0.1/notice'}");
        runner.settle();

        shown().contentIntent.send();
        // The shadow application records the started view intent instead of resolving it, so only
        // its action and data are checked.
        Intent opened = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/notice", opened.getDataString());
    }

    @Test
    public void everyActionButZeroTargetsTheMessageTab() {
        // Covers actions 1 and 2 and a payload with no action; each must open MainActivity with
        // from set to 1, while the default 0 in getIntExtra exposes a missing extra.
        for (String body : new String[]{"{action:'1'}", "{action:'2'}", "{title:'t'}"}) {
            Intent intent = target(body);
            assertEquals(body, MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(body, 1, intent.getIntExtra("from", 0));
        }
        // Action 0 with a url is the case that yields an intent carrying the url as its data.
        assertEquals("http://127.0.0.1/x", target("{action:'0', url:'http://127.0.0.1/x'}").getDataString());
    }
}
