/*
 * Checks the WeChat side of the share service against the open SDK. Each test installs or leaves
 * out the WeChat package, then starts a share, a sign-in or an intent share. It rebuilds the SDK
 * request from the captured intent's extras and checks what was sent. Replies go back through
 * device.weixinReplies, carrying the transaction or state copied from the request, so the service
 * can match each reply to the call that started it. setUp gives every test a fresh ShareDevice
 * with WeChat already initialised, and tearDown stops its runner.
 */
package com.alipay.android.shareassist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alipay.mobile.common.share.GetWeixinUserPicListener;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.galdarix.smart.manufacture.AppRunner;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** WeChat through the served open SDK; WeChat is played on the package manager and by its replies. */
@RunWith(RobolectricTestRunner.class)
public class WeixinShareTest {
    /**
     * Recreated for every test. It holds the service under test, the runner with its local server
     * and captured outside intents, and the heard list of reported share outcomes such as
     * "complete 8".
     */
    private ShareDevice device;

    @Before
    public void setUp() {
        device = new ShareDevice();
        // Initialised for every test, so a test only varies whether the WeChat package is
        // installed.
        device.service.initWeixin("wx5d2a9e8c71b04f36", "3c73b516203f8c27df36");
    }

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so the runner and its server never carry
        // into the next test.
        device.runner.stop();
    }

    /**
     * Reads scene, message and transaction exactly as the SDK would see them. The argument must
     * not be null, so call this only after WeChat is installed: without it, share returns null.
     */
    private static SendMessageToWX.Req request(Intent sent) {
        return new SendMessageToWX.Req(sent.getExtras());
    }

    @Test
    public void sharesCarryTheThumbnailFromBytesUrlOrTheDefaultIcon() {
        ShareDevice.installWeixin();
        ShareContent bytes = ShareDevice.content("url", "工单", "今日报工", "https://galdarix.example/r/1");
        bytes.setImage(new byte[]{1, 2, 3});
        // Share type 8 is expected to land in the session scene, with the byte array passed
        // through unchanged as the thumbnail.
        SendMessageToWX.Req session = request(device.share(bytes, 8));
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
        assertEquals("https://galdarix.example/r/1", ((WXWebpageObject) session.message.mediaObject).webpageUrl);
        assertArrayEquals(new byte[]{1, 2, 3}, session.message.thumbData);

        ShareContent url = ShareDevice.content("url", "工单", "今日报工", "https://galdarix.example/r/2");
        url.setImgUrl(device.runner.server.url() + "/files/label.png");
        // silentShare returns nothing, so the test waits for the second captured intent. Type 16
        // is expected to go to the timeline scene.
        device.service.silentShare(url, 16, "test");
        SendMessageToWX.Req timeline = request(device.awaitSent(2));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertEquals(0xFF, timeline.message.thumbData[0] & 0xFF);  // the loaded image, as JPEG

        ShareContent mini = ShareDevice.content("miniprogram", "报工", "小程序", "https://galdarix.example/r/3");
        // This image URL fails to load, which drives the default-icon fallback checked at the end
        // of the test.
        mini.setImgUrl(device.runner.server.url() + "/files/missing.png");
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("userName", "gh_2b7f3c1a9e04");
        extra.put("path", "pages/report?id=3");
        mini.setExtraInfo(extra);
        // Sent as type 16, yet the assertion below expects the session scene for a mini program
        // share.
        device.service.silentShare(mini, 16, "test");
        SendMessageToWX.Req miniReq = request(device.awaitSent(3));
        WXMiniProgramObject program = (WXMiniProgramObject) miniReq.message.mediaObject;
        assertEquals("gh_2b7f3c1a9e04@app", program.userName);
        // the SDK adds the page's ".html" and the user name's "@app"
        assertEquals("pages/report.html?id=3", program.path);
        // No program type is given in the extra info, so the release type is expected.
        assertEquals(WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE, program.miniprogramType);
        assertEquals(SendMessageToWX.Req.WXSceneSession, miniReq.scene);
        // the image could not be loaded: the default icon
        assertEquals(64, BitmapFactory.decodeByteArray(miniReq.message.thumbData, 0, miniReq.message.thumbData.length).getWidth());
    }

    @Test
    public void repliesAreHeardUnderTheSharesOwnType() {
        ShareDevice.installWeixin();
        // Two shares of different types are pending at once. They are answered in reverse order,
        // each reply carrying only its request's transaction, so the heard list shows whether the
        // service routes each reply back to the right type.
        SendMessageToWX.Req session = request(device.share(ShareDevice.content("text", null, "今日报工", null), 8));
        SendMessageToWX.Req timeline = request(device.share(ShareDevice.content("text", null, "今日报工", null), 16));
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.transaction = timeline.transaction;
        device.weixinReplies(cancelled);
        SendMessageToWX.Resp done = new SendMessageToWX.Resp();
        done.errCode = BaseResp.ErrCode.ERR_OK;
        done.transaction = session.transaction;
        device.weixinReplies(done);
        // The cancel on the type-16 share must be reported as exception 1001 for type 16, and the
        // OK reply as completion of type 8, in reply order.
        assertEquals(List.of("exception 16 1001", "complete 8"), device.heard);
    }

    @Test
    public void withoutWeixinTheShareFailsWithItsError() {
        // Without WeChat installed, no intent is sent, a toast is shown and the failure is
        // reported once under type 8.
        assertNull(device.share(ShareDevice.content("text", null, "今日报工", null), 8));
        assertEquals("未安装微信，无法分享", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("exception 8 40501"), device.heard);
    }

    @Test
    public void signInReplyFetchesTheUsersAvatar() {
        ShareDevice.installWeixin();
        List<String> avatars = new CopyOnWriteArrayList<>();
        device.service.setWeixinUserPicListener(new GetWeixinUserPicListener() {
            @Override
            public void onSuccess(String userPicUrl) {
                avatars.add(userPicUrl);
            }

            @Override
            public void onFail() {
                avatars.add("fail");
            }
        });
        // AuthWeixin works asynchronously. settle lets it run, so the SendAuth request becomes the
        // first captured outside intent.
        device.service.AuthWeixin();
        device.runner.settle();
        SendAuth.Req signIn = new SendAuth.Req(device.runner.outside.get(0).getExtras());
        assertEquals("snsapi_userinfo", signIn.scope);
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.code = "081aZwGa1xQ7hK0";  // the code WeChat got for zhangwei
        // The reply echoes the request's state, as WeChat would, so the service can tie it to this
        // sign-in.
        reply.state = signIn.state;
        device.weixinReplies(reply);
        // The avatar is delivered asynchronously, which is why the list is a CopyOnWriteArrayList
        // and the test polls with waitFor.
        AppRunner.waitFor(() -> !avatars.isEmpty());
        assertEquals(List.of("https://avatars.weixin.example/zhangwei/132"), avatars);
        // a code serves once; no share was reported
        device.weixinReplies(reply);
        AppRunner.waitFor(() -> avatars.size() == 2);
        assertEquals("fail", avatars.get(1));
        assertTrue(device.heard.isEmpty());
    }

    @Test
    public void intentSharesOpenWeixinsShareScreens() {
        Uri image = Uri.parse("content://com.galdarix.smart.manufacture.files/label.png");
        // Before WeChat is installed, the intent share reports false instead of starting anything.
        assertFalse(device.service.shareMMFriendsByIntent(device.runner.top(), image, "标签"));
        ShareDevice.installWeixin();
        for (String screen : new String[]{"com.tencent.mm.ui.tools.ShareImgUI", "com.tencent.mm.ui.tools.ShareToTimeLineUI"}) {
            // Registers both WeChat share screens for ACTION_SEND with image and text types, so
            // the intent shares have targets to resolve to.
            ShareDevice.addActivity(ShareDevice.WEIXIN, screen, Intent.ACTION_SEND, "image/*", "text/plain");
        }
        assertTrue(device.service.shareMMFriendsByIntent(device.runner.top(), image, "标签"));
        device.runner.settle();
        // With a null image, the timeline share is expected to go out as plain text, as the type
        // assertion below shows.
        assertTrue(device.service.shareMMTimelineByIntent(device.runner.top(), null, "今日报工"));
        device.runner.settle();
        Intent friends = device.runner.outside.get(0);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friends.getComponent().getClassName());
        assertEquals(image, friends.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent timeline = device.runner.outside.get(1);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", timeline.getComponent().getClassName());
        assertEquals("text/plain", timeline.getType());
        assertEquals("今日报工", timeline.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clientChecksAskForWeixinAndDingTalk() {
        assertFalse(device.service.isChannelClientInstalled(8));
        assertFalse(device.service.isDingDingInstalled(AppRunner.app()));
        ShareDevice.installWeixin();
        ShareDevice.install("com.alibaba.android.rimet", 0, null, null);
        assertTrue(device.service.isChannelClientInstalled(16));
        assertTrue(device.service.isDingDingInstalled(AppRunner.app()));
        // DingTalk installed with version 0 and no activities counts as installed but not as
        // supported.
        assertFalse(device.service.isDingDingSupported(AppRunner.app()));
        try {
            // Type 4 is not a WeChat channel, so the check must throw ShareException. Reaching the
            // next line fails the test.
            device.service.isChannelClientInstalled(4);
            throw new AssertionError("only WeChat is checked");
        } catch (ShareException expected) {
        }
    }
}
