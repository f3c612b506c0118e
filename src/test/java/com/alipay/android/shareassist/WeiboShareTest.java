/*
 * Drives the share service's Weibo paths end to end under Robolectric: sharing through an
 * installed Weibo app, sharing through the in-app edit screen, signing in either on the
 * authorisation web page or through the Weibo app's single sign-on, and fetching avatars. Each
 * test gets a fresh ShareDevice whose service is initialised with an app key and the redirect URI.
 * signInOnPage plays the user on the authorisation page by posting its form straight to the
 * runner's server and handing the redirect back to the page's WebViewClient. openEditScreen chains
 * a share with that sign-in. Results are read from device.heard, the signedIn list, stored
 * preferences and the server's timeline.
 */
package com.alipay.android.shareassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.shareassist.misc.SsoHandler;
import com.alipay.android.shareassist.ui.WeiboAuthActivity;
import com.alipay.android.shareassist.ui.WeiboCallbackActivity;
import com.alipay.android.shareassist.ui.WeiboEditActivity;
import com.alipay.android.shareassist.ui.WeiboFrindListActivity;
import com.alipay.auth.AuthWeiboActivity;
import com.alipay.mobile.common.share.AuthWeiboListener;
import com.alipay.mobile.common.share.GetWeiboUserPicListener;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.share.ui.R;
import com.galdarix.smart.manufacture.AppRunner;
import com.sina.sso.RemoteSSO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Weibo: shares through the Weibo app or the edit screen, sign-in and avatars, against the backend's Weibo. */
@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {
    /**
     * Package name used to install the fake Weibo app, to check the target of the outgoing share
     * intent, and to name the SSO service component.
     */
    private static final String WEIBO = "com.sina.weibo";
    /**
     * Given to initWeiBo in setUp, and sent URL-encoded in the form post of signInOnPage, so the
     * post carries the redirect the service was initialised with.
     */
    private static final String REDIRECT = "https://galdarix.example/weibo/callback";

    private ShareDevice device;
    /**
     * Appends one entry per sign-in callback, "uid token" on success or "fail", so tests can
     * compare the whole list in call order.
     */
    private final List<String> signedIn = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        device = new ShareDevice();
        // Runs before every test because every share and sign-in path reads this setup; the first
        // argument comes back as the appKey extra in both the share intent and the SSO intent.
        device.service.initWeiBo("3187460211", "7a303db658d8b8e2ded3", REDIRECT);
    }

    @After
    public void tearDown() {
        // Counterpart of the ShareDevice built in setUp; its runner is stopped after every test.
        device.runner.stop();
    }

    private ShareContent page() {
        return ShareDevice.content("url", "工单", "今日报工", "https://galdarix.example/r/1");
    }

    /** The user on Weibo's authorisation page (the top activity's) signs in as zhangwei. */
    private void signInOnPage() throws IOException {
        // The auth screen's WebView is taken as the first child of its content view, so this
        // relies on that layout.
        WeiboAuthActivity auth = device.runner.find(WeiboAuthActivity.class);
        WebView page = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        // The page's last loaded URL is the authorisation request; its client_id query parameter
        // is reused in the form post below.
        Uri shown = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // Fetching the same URL checks that the server serves a login form without needing the
        // WebView to render it.
        assertTrue(get(shown.toString()).contains("<form"));
        HttpURLConnection post = (HttpURLConnection) new URL(device.runner.server.url() + "/oauth2/authorize").openConnection();
        // Redirects are not followed, so the Location header can be read and passed to the WebView
        // client as a navigating page would.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // Form body: client_id from the loaded page, the encoded redirect URI, and the test
            // account's credentials with "@" already percent-encoded.
            out.write(("client_id=" + shown.getQueryParameter("client_id") + "&redirect_uri=" + Uri.encode(REDIRECT)
                    + "&userId=zhangwei%40weibo.example&passwd=wb123456").getBytes(StandardCharsets.UTF_8));
        }
        // A 302 means the server accepted the credentials and issued the redirect carrying the
        // sign-in result.
        assertEquals(302, post.getResponseCode());
        // Passing the redirect URL to shouldOverrideUrlLoading is how the auth activity learns the
        // outcome, since no real navigation happens.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, post.getHeaderField("Location"));
        // Sign-in is finished only when a top activity has settled and the auth activity is gone.
        AppRunner.waitFor(() -> device.runner.settle() != null && device.runner.find(WeiboAuthActivity.class) == null);
    }

    /**
     * Reads the whole body as UTF-8; used for the auth page and for the timeline JSON.
     */
    private static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A new listener per call; both callbacks write to the shared signedIn list.
     */
    private AuthWeiboListener signInListener() {
        return new AuthWeiboListener() {
            @Override
            public void onSuccess(String uid, String accessToken) {
                signedIn.add(uid + " " + accessToken);
            }

            @Override
            public void onFail() {
                signedIn.add("fail");
            }
        };
    }

    @Test
    public void shareThroughTheWeiboAppEndsWithItsReply() {
        // Installing Weibo, version 1 with no signature, sends the share to the app instead of the
        // edit screen.
        ShareDevice.install(WEIBO, 1, null, null);
        // The 4 passed here comes back in heard entries such as "complete 4".
        Intent toWeibo = device.share(page(), 4);
        assertEquals(WEIBO, toWeibo.getPackage());
        assertEquals("今日报工https://galdarix.example/r/1", toWeibo.getStringExtra("text"));
        assertEquals("3187460211", toWeibo.getStringExtra("appKey"));
        Bundle reply = new Bundle();
        reply.putInt("errCode", 0);
        // Replies, with errCode 0, to the activity named in the callerActivity extra, as the Weibo
        // app would; the callback activity must then be gone.
        device.reply(toWeibo.getStringExtra("callerActivity"), reply);
        assertNull(device.runner.find(WeiboCallbackActivity.class));
        assertEquals(List.of("complete 4"), device.heard);
    }

    @Test
    public void signInAsksOnTheAuthPageOnceThenAnswersFromTheStoredToken() throws IOException {
        // No stored token yet, so this first sign-in opens the authorisation page.
        device.service.AuthWeibo(signInListener());
        device.runner.settle();
        signInOnPage();
        assertNull(device.runner.find(AuthWeiboActivity.class));
        // The entry is "5001 " plus the token, so substring(5) below strips the uid and the space.
        assertTrue(signedIn.get(0).startsWith("5001 "));
        String token = signedIn.get(0).substring(5);
        // The token must be persisted under access_token in weibo_auth_setting.
        assertEquals(token, AppRunner.app().getSharedPreferences("weibo_auth_setting", Context.MODE_PRIVATE).getString("access_token", null));
        // The second sign-in needs no page and no settle: its callback is already recorded, with
        // the same token, when the next line runs.
        device.service.AuthWeibo(signInListener());
        assertEquals(List.of("5001 " + token, "5001 " + token), signedIn);
    }

    @Test
    public void signInGoesThroughTheWeiboAppWhenItIsInstalled() {
        // Reads the signature SsoHandler expects, so the fake app passes its check.
        String signature = ReflectionHelpers.getStaticField(SsoHandler.class, "WEIBO_SIGNATURE");
        ShareDevice.install(WEIBO, 1, null, new Signature(signature));
        ShareDevice.addActivity(WEIBO, "com.sina.weibo.SSOActivity", null);
        // Binding to the SSO service yields this stub, which names the package and activity that
        // sign-in should start.
        shadowOf(AppRunner.app()).setComponentNameAndServiceForBindService(new ComponentName(WEIBO, "com.sina.weibo.SSOService"),
                new RemoteSSO.Stub() {
                    @Override
                    public String getPackageName() {
                        return WEIBO;
                    }

                    @Override
                    public String getActivityName() {
                        return "com.sina.weibo.SSOActivity";
                    }
                });
        device.service.AuthWeibo(signInListener());
        device.runner.settle();
        // The first intent that left the app is the SSO request.
        Intent sso = device.runner.outside.get(0);
        assertEquals("3187460211", sso.getStringExtra("appKey"));
        Intent answer = new Intent().putExtra("access_token", "2.00weibo_app_token").putExtra("expires_in", "3600").putExtra("uid", "5001");
        // The result goes to WeiboAuthActivity, which started the SSO activity.
        shadowOf(device.runner.find(WeiboAuthActivity.class)).receiveResult(sso, Activity.RESULT_OK, answer);
        device.runner.settle();
        // Exactly one entry, from the app's answer; no web page was involved.
        assertEquals(List.of("5001 2.00weibo_app_token"), signedIn);
    }

    @Test
    public void avatarsComeInTheAskedSize() throws IOException {
        // Sign in on the page first to obtain a valid token.
        device.service.AuthWeibo(signInListener());
        device.runner.settle();
        signInOnPage();
        String token = signedIn.get(0).substring(5);
        List<String> avatars = new CopyOnWriteArrayList<>();
        GetWeiboUserPicListener listener = new GetWeiboUserPicListener() {
            @Override
            public void onSuccess(String userPicUrl) {
                avatars.add(userPicUrl);
            }

            @Override
            public void onFail() {
                avatars.add("fail");
            }
        };
        // Each waitFor holds the next call back, so results line up with requests: size 1 gives
        // 50.jpg, size 3 gives hd.jpg.
        device.service.getWeiboUserPic("5001", token, 1, listener);
        AppRunner.waitFor(() -> avatars.size() == 1);
        device.service.getWeiboUserPic("5001", token, 3, listener);
        AppRunner.waitFor(() -> avatars.size() == 2);
        // An expired token makes the listener's onFail record "fail".
        device.service.getWeiboUserPic("5001", "expired", 2, listener);
        AppRunner.waitFor(() -> avatars.size() == 3);
        assertEquals(List.of("https://avatars.weibo.example/5001/50.jpg", "https://avatars.weibo.example/5001/hd.jpg", "fail"), avatars);
    }

    /** Shares without the Weibo app: the edit screen opens, asks for the sign-in and shows the content. */
    private WeiboEditActivity openEditScreen(ShareContent content) throws IOException {
        // With no Weibo app installed, the share opens the edit screen, which asks for sign-in
        // first.
        device.share(content, 4);
        signInOnPage();
        return device.runner.find(WeiboEditActivity.class);
    }

    @Test
    public void editScreenCountsAndSendsThePost() throws Exception {
        ShareContent content = page();
        // Read relative to the working directory, so the test must run from the project root.
        content.setImage(Files.readAllBytes(Paths.get("stubs/server/files/label.png")));
        WeiboEditActivity edit = openEditScreen(content);
        EditText text = edit.findViewById(R.id.share_content);
        TextView counter = edit.findViewById(R.id.edit_text_box_notify_view);
        assertEquals("//今日报工", text.getText().toString());
        // 114 is 140, less 20 for the link, less the 6 characters of "//今日报工".
        assertEquals("114", counter.getText().toString());  // 140, less 20 for the link
        // Appending the 4 characters "，已完成" lowers the count from 114 to 110.
        text.append("，已完成");
        assertEquals("110", counter.getText().toString());
        edit.findViewById(R.id.title_bar_generic_button).performClick();
        // Sending runs asynchronously, so wait for the result before checking it.
        AppRunner.waitFor(() -> !device.heard.isEmpty());
        assertEquals(List.of("complete 4"), device.heard);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertNull(device.runner.find(WeiboEditActivity.class));
        // Weibo lists the post with its picture
        String token = AppRunner.app().getSharedPreferences("weibo_auth_setting", Context.MODE_PRIVATE).getString("access_token", null);
        // The first status is read as the post just sent, fetched with the token stored by
        // sign-in.
        JSONObject post = new JSONObject(get(device.runner.server.url() + "/2/statuses/user_timeline.json?access_token=" + token))
                .getJSONArray("statuses").getJSONObject(0);
        // The posted text drops the "//" prefix and gets the link appended.
        assertEquals("今日报工，已完成https://galdarix.example/r/1", post.getString("text"));
        // A positive picBytes shows the attached image was uploaded.
        assertTrue(post.getInt("picBytes") > 0);
    }

    @Test
    public void atFriendsPageThroughTheFriendListAndSearch() throws IOException {
        WeiboEditActivity opened = openEditScreen(page());
        // turning the device makes the screen anew, and the share is not cancelled
        List<ActivityController<? extends Activity>> live = ReflectionHelpers.getField(device.runner, "live");
        ActivityController<? extends Activity> screen = live.stream().filter(c -> c.get() == opened).findFirst().get();
        // Recreating simulates a device rotation and returns the new instance; the old one is no
        // longer used.
        WeiboEditActivity edit = (WeiboEditActivity) screen.recreate().get();
        // Nothing heard means the recreation did not cancel the share.
        assertTrue(device.heard.isEmpty());
        EditText text = edit.findViewById(R.id.share_content);
        // The cursor is placed at the end, where the chosen friend's mention will be inserted.
        text.setSelection(text.length());
        edit.findViewById(R.id.at_frind_view).performClick();
        // settle returns the top activity, here the friend list.
        WeiboFrindListActivity friends = (WeiboFrindListActivity) device.runner.settle();
        ListView list = friends.findViewById(R.id.frind_list);
        // The first page holds 20 friends plus a loading row.
        AppRunner.waitFor(() -> list.getAdapter().getCount() >= 21);  // 20 friends and the loading row
        // Scrolling to the last row loads the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        // All 23 friends appear, and the loading row is gone.
        AppRunner.waitFor(() -> list.getAdapter().getCount() == 23);  // all 23, no loading row
        ((EditText) friends.findViewById(R.id.search_bar_input_box)).setText("李");
        friends.findViewById(R.id.search_bar_button).performClick();
        AppRunner.waitFor(() -> list.getAdapter().getCount() == 1);
        // Picking the one search result returns to the edit screen and inserts "@name " at the
        // cursor.
        list.performItemClick(null, 0, 0);
        device.runner.settle();
        // The mention lands in the recreated screen's text box.
        assertEquals("//今日报工@李娜 ", text.getText().toString());
    }

    @Test
    public void leavingTheEditScreenWithoutSendingIsHeard() throws IOException {
        openEditScreen(page());
        // Leaving with back, without sending, is reported for share 4 as exception 1003.
        device.runner.back();
        assertEquals(List.of("exception 4 1003"), device.heard);
    }
}
