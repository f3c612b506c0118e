/*
 * Each test gets a fresh ShareDevice, installs packages so a channel's app appears present, shares
 * a ShareContent under a numeric share type, then inspects the intent that left the app, plays the
 * other app's reply and checks what the action listener heard. The share type picks the channel:
 * here 512 goes to QQ, 256 to QZone, 4096 to DingTalk, 64 and 128 to Laiwang, 1024, 2048 and 16384
 * to Alipay contacts, 8 to WeChat, 8192 to the group listener, 2 to SMS, 32 to the clipboard and
 * 65535 to the browser.
 */
package com.alipay.android.shareassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.shareassist.ui.QQCallbackActivity;
import com.alipay.mobile.common.share.ContactShareListener;
import com.alipay.mobile.common.share.GroupShareListener;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDZhiFuBaoMesseage;
import com.galdarix.smart.manufacture.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Shares to QQ, QZone, DingTalk, Laiwang, Alipay, SMS, the clipboard and the browser, through the host's share service. */
@RunWith(RobolectricTestRunner.class)
public class ChannelShareTest {
    /**
     * Package names the channels look for; without ShareDevice.install under one of them the share
     * ends with status 40501, as missingAppsGiveTheirError shows.
     */
    private static final String QQ = "com.tencent.mobileqq";
    private static final String DINGTALK = "com.alibaba.android.rimet";
    private static final String ALIPAY = "com.eg.android.AlipayGphone";
    private static final String LAIWANG = "com.alibaba.android.babylon";

    /**
     * Rebuilt before every test, so each starts with a freshly launched app and an empty heard
     * list.
     */
    private ShareDevice device;

    @Before
    public void setUp() {
        device = new ShareDevice();
    }

    @After
    public void tearDown() {
        // Stopping the runner ends the launched app so the next test's ShareDevice starts clean.
        device.runner.stop();
    }

    /**
     * URL content carrying both a link and an image URL, so each channel finds the fields it
     * takes.
     */
    private ShareContent page() {
        ShareContent content = ShareDevice.content("url", "工单", "今日报工", "https://galdarix.example/r/1");
        content.setImgUrl("https://galdarix.example/r/1.png");
        return content;
    }

    @Test
    public void qqAndQzoneSharesEndWithQqsResult() {
        ShareDevice.install(QQ, 1, null, null);
        // Type 512 leaves as an intent to the QQ package, with target "qq" and the page link as
        // targetUrl.
        Intent toQQ = device.share(page(), 512);
        assertEquals(QQ, toQQ.getPackage());
        assertEquals("qq", toQQ.getStringExtra("target"));
        assertEquals("https://galdarix.example/r/1", toQQ.getStringExtra("targetUrl"));
        // The share leaves QQCallbackActivity waiting for a result; delivering RESULT_OK to it and
        // settling lets the listener hear completion.
        shadowOf(device.runner.find(QQCallbackActivity.class)).receiveResult(toQQ, Activity.RESULT_OK, new Intent());
        device.runner.settle();

        Intent toQzone = device.share(page(), 256);
        assertEquals("qzone", toQzone.getStringExtra("target"));
        // QZone takes its images as a string list, here holding the one image URL.
        assertEquals(List.of("https://galdarix.example/r/1.png"), toQzone.getStringArrayListExtra("imageUrl"));
        // A cancelled result with no data intent is heard as an exception with status 1001, and
        // the callback activity is gone afterwards.
        shadowOf(device.runner.find(QQCallbackActivity.class)).receiveResult(toQzone, Activity.RESULT_CANCELED, null);
        device.runner.settle();
        assertNull(device.runner.find(QQCallbackActivity.class));
        // Entries follow the order of the replies; neither share was heard before its result
        // arrived.
        assertEquals(List.of("complete 512", "exception 256 1001"), device.heard);
    }

    @Test
    public void dingTalkGetsEachContentTypeAndItsReplyIsHeard() throws Exception {
        ShareDevice.install(DINGTALK, 1, null, null);
        // A real one-byte file in the cache directory, so the local-image case has a path that
        // exists.
        File local = new File(AppRunner.app().getCacheDir(), "label.png");
        Files.write(local.toPath(), new byte[]{1});
        List<Object> objects = new ArrayList<>();
        // Every content carries text, link, bytes, image URL and local path, so the content type
        // alone decides which DingTalk media object is built.
        for (String type : new String[]{"text", "url", "image_byte", "image_url", "image_local", "contact"}) {
            ShareContent content = page();
            content.setContentType(type);
            content.setImage(new byte[]{1, 2});
            content.setLocalImageUrl(local.getPath());
            // The message travels as the serializable extra "message"; its mMediaObject is kept
            // for the checks below.
            objects.add(((DDMediaMessage) device.share(content, 4096).getSerializableExtra("message")).mMediaObject);
        }
        assertEquals("今日报工", ((DDTextMessage) objects.get(0)).mText);
        assertEquals("https://galdarix.example/r/1", ((DDWebpageMessage) objects.get(1)).mUrl);
        assertTrue(objects.get(2) instanceof DDImageMessage);
        assertEquals("https://galdarix.example/r/1.png", ((DDImageMessage) objects.get(3)).mImageUrl);
        assertEquals(local.getPath(), ((DDImageMessage) objects.get(4)).mImagePath);
        assertEquals("https://galdarix.example/r/1", ((DDZhiFuBaoMesseage) objects.get(5)).mUrl);
        Bundle reply = new Bundle();
        reply.putInt("errCode", 0);
        // DingTalk answers by starting the app's ddshare entry activity; six messages went out yet
        // only this single reply is heard, so completion comes from the reply, not the send.
        device.reply(AppRunner.app().getPackageName() + ".ddshare.DDShareActivity", reply);
        assertEquals(List.of("complete 4096"), device.heard);
    }

    @Test
    public void laiwangGetsFriendAndTimelineShares() {
        // The app name is set before sharing; Laiwang receives it with a prefix as sourceName.
        device.service.setAppName("智造");
        ShareDevice.install(LAIWANG, 1, null, null);
        Intent friend = device.share(page(), 64);
        assertEquals(LAIWANG, friend.getPackage());
        assertEquals("SMS", friend.getStringExtra("sourceType"));
        assertEquals("来自智造", friend.getStringExtra("sourceName"));
        // Type 128 differs from 64 only in sourceType, "DYNAMIC2" instead of "SMS".
        assertEquals("DYNAMIC2", device.share(page(), 128).getStringExtra("sourceType"));
        // Both are heard as complete without any reply from Laiwang.
        assertEquals(List.of("complete 64", "complete 128"), device.heard);
    }

    @Test
    public void alipayContactsGoToTheHostsListenerOrToAlipay() {
        List<ShareContent> hostSent = new ArrayList<>();
        // With a contact listener set, type 2048 goes to the host's listener instead of another
        // app, so no intent leaves.
        device.service.setContactShareListener(new ContactShareListener() {
            @Override
            public void shareMessage(ShareContent shareContent) {
                hostSent.add(shareContent);
            }

            @Override
            public void shareSMS(ShareContent shareContent) {
            }
        });
        assertNull(device.share(page(), 2048));
        // The share type travels in the content's extra info under ShareScene.
        assertEquals(2048, hostSent.get(0).getExtraInfo().get("ShareScene"));

        // Clearing the listener sends contact shares to the Alipay package, installed here with
        // version 84.
        device.service.setContactShareListener(null);
        ShareDevice.install(ALIPAY, 84, null, null);
        Intent toAlipay = device.share(page(), 1024);
        SendMessageToZFB.Req req = (SendMessageToZFB.Req) toAlipay.getSerializableExtra("request");
        // Type 1024 builds a request with scene 0 whose media object is a web page holding the
        // link.
        assertEquals(0, req.scene);
        assertEquals("https://galdarix.example/r/1", ((APWebPageObject) req.message.mediaObject).webpageUrl);
        Bundle reply = new Bundle();
        reply.putInt("errCode", -2);
        reply.putString("transaction", req.transaction);
        // The reply carries the request's transaction back with errCode -2 and is heard as
        // exception 1024 with status 1001.
        device.reply(AppRunner.app().getPackageName() + ".zfbshare.ZFBShareEntryActivity", reply);
        assertEquals(List.of("exception 1024 1001"), device.heard);
    }

    @Test
    public void groupSmsCopyAndOpenUrl() {
        List<ShareContent> groupSent = new ArrayList<>();
        // Type 8192 hands the content to the group listener once; it adds nothing to heard, as the
        // last assertion shows.
        device.service.setGroupShareListener(new GroupShareListener() {
            @Override
            public void shareMessage(ShareContent shareContent) {
                groupSent.add(shareContent);
            }
        });
        device.share(page(), 8192);
        assertEquals(1, groupSent.size());

        // SMS needs both a default SMS package and an activity in it that accepts ACTION_SEND for
        // text/plain.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        ShareDevice.addActivity("com.android.messaging", "com.android.messaging.ComposeActivity", Intent.ACTION_SEND, "text/plain");
        Intent sms = device.share(page(), 2);
        assertEquals("com.android.messaging", sms.getPackage());
        // The body is the text, a space, then the link.
        assertEquals("今日报工 https://galdarix.example/r/1", sms.getStringExtra("sms_body"));

        device.share(page(), 32);
        ClipboardManager clipboard = (ClipboardManager) AppRunner.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Type 32 puts the link on the clipboard and shows a toast.
        assertEquals("https://galdarix.example/r/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());

        Intent view = device.share(page(), 65535);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://galdarix.example/r/1", view.getDataString());
        // The browser share is heard with type 0, not the 65535 passed in.
        assertEquals(List.of("complete 2", "complete 32", "complete 0"), device.heard);
    }

    @Test
    public void filterListenersVetoShares() {
        ShareDevice.install(QQ, 1, null, null);
        // A Tencent filter returning true for a share type vetoes that share, so no intent leaves.
        device.service.setTencentFilterListener((shareType, content) -> shareType == 512);
        assertNull(device.share(page(), 512));
        device.service.setTencentFilterListener(null);
        device.service.setShareTokenListener((shareType, content, biz, extra) -> "token".equals(biz));
        // silentShare is called directly because ShareDevice.share always passes biz "test", and
        // this listener vetoes only biz "token".
        device.service.silentShare(page(), 256, "token");
        device.runner.settle();
        // Neither vetoed share sent an intent or reached the action listener, not even as an
        // exception.
        assertTrue(device.runner.outside.isEmpty());
        assertTrue(device.heard.isEmpty());
    }

    @Test
    public void missingAppsGiveTheirError() {
        // With no package installed, each of these channels returns without sending an intent.
        for (int type : new int[]{512, 4096, 64, 1024}) {
            assertNull(device.share(page(), type));
        }
        assertEquals(List.of("exception 512 40501", "exception 4096 40501", "exception 64 40501", "exception 1024 40501"), device.heard);
    }

    @Test
    public void channelKeysReachTheirChannels() {
        // Each channel's keys are set before the packages are installed and shared to.
        device.service.initQQ("1104873219");
        device.service.initQZone("1104873220");
        device.service.initDingDing("dingoa7hx3k2bq");
        device.service.initAlipayContact("2021004108634317");
        device.service.initLaiwang("lw_token_5e1", "lw_secret_9c2");
        device.service.initWeixin("wx0c4e1b7d92a5f813", "5b4a93c55a57546b4e1d");
        device.service.setAppName("智造");
        for (String app : new String[]{QQ, DINGTALK, ALIPAY, LAIWANG}) {
            ShareDevice.install(app, 84, null, null);
        }
        // WeChat needs the signed install with SDK metadata; its text share, type 8, carries the
        // appid inside _mmessage_content.
        ShareDevice.installWeixin();
        assertEquals("weixin://sendreq?appid=wx0c4e1b7d92a5f813", device.share(ShareDevice.content("text", null, "今日报工", null), 8)
                .getStringExtra("_mmessage_content"));
        Intent toQQ = device.share(page(), 512);
        assertEquals("1104873219", toQQ.getStringExtra("appId"));
        assertEquals("智造", toQQ.getStringExtra("appName"));
        // The QQ share leaves its callback activity open; finishing it and settling clears the way
        // for the QZone share.
        device.runner.find(QQCallbackActivity.class).finish();
        device.runner.settle();
        assertEquals("1104873220", device.share(page(), 256).getStringExtra("appId"));
        device.runner.find(QQCallbackActivity.class).finish();
        assertEquals("dingoa7hx3k2bq", device.share(page(), 4096).getStringExtra("appId"));
        // Type 16384 sends to Alipay with the contact app id.
        assertEquals("2021004108634317", device.share(page(), 16384).getStringExtra("appId"));
        Intent toLaiwang = device.share(page(), 128);
        assertEquals("lw_token_5e1", toLaiwang.getStringExtra("token"));
        // Laiwang's token is sent both as token and as appkey; the secret is not asserted.
        assertEquals("lw_token_5e1", toLaiwang.getStringExtra("appkey"));
        assertEquals("智造", toLaiwang.getStringExtra("sourceName"));
    }
}
