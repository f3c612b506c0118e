/*
 * Handles named bridge calls from H5 pages in the mPaaS container and pushes data back into them.
 * onPrepare registers the action names and an activity-result listener, and onRelease removes that
 * listener. handleEvent dispatches on the action name, ignoring case, and most branches reply at
 * once through the bridge context. The face check instead starts an activity, and its reply
 * arrives later in the listener, which answers through the context saved by the most recent
 * handleEvent call. native2TinyApp goes the other way and sends native data to the topmost H5 page
 * on the UI thread.
 */
package com.galdarix.smart.manufacture.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.activity.OnH5ActivityResult;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.galdarix.smart.manufacture.R;
import com.galdarix.smart.manufacture.entity.LoginUser;
import com.galdarix.smart.manufacture.event.MessageEvent;
import com.galdarix.smart.manufacture.helper.UrlUtil;
import com.galdarix.smart.manufacture.manager.LoginUserManager;
import com.galdarix.smart.manufacture.silent.ui.SilentActivity;
import com.galdarix.smart.manufacture.utils.LogUtil;
import com.mpaas.framework.adapter.api.MPFramework;
import com.mpaas.mas.adapter.api.MPLogger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * @des 自定义JS API
 */
public class MyJSApiPlugin extends H5SimplePlugin {

    /**
     * Action names that JS can call; handleEvent compares them with equalsIgnoreCase, so
     * "GETTOKEN" also selects the getToken branch.
     */
    private static final String GET_TOKEN = "getToken";
    private static final String GET_TOKEN_TEST = "login";
    private static final String GET_USERINFO = "getUserInfo";
    private static final String USER_LOGOUT = "logout";
    private static final String DOWN_FILE = "downFile";
    private static final String FACE_IN = "faceVerify";
    private static final String NFC_READ = "readNFC";
    /**
     * Request codes that onGetResult switches on to choose which string extra to read; within this
     * class only FACE_VERIFY_CODE is passed to startActivityForResult.
     */
    public static final int TOKEN_REQUEST_CODE = 10001;
    public static final int USERINFO_REQUEST_CODE = 10002;
    public static final int FACE_VERIFY_CODE = 10003;
    public static final String HIDE_INPUT = "hideInput";
    public static final String TEXT_SPEECH = "textSpeech";
    public static final String SEND_GB = "sendGb";
    public static final String SEND_PLAY = "sendPlay";
    public static final String PRINT_PIC = "printPic";
    public static final String URL_LJ = "picToBinary";

    /**
     * Bridge context of the latest handled event. Replies sent from onGetResult go here, so any
     * event handled while a face check is pending changes where that reply is delivered.
     */
    private H5BridgeContext mContext;

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        // The container routes an action to handleEvent only if it is added to the filter here.
        filter.addAction(GET_TOKEN_TEST);
        filter.addAction(GET_TOKEN);
        filter.addAction(GET_USERINFO);
        filter.addAction(USER_LOGOUT);
        filter.addAction(NFC_READ);
        filter.addAction(DOWN_FILE);
        filter.addAction(FACE_IN);
        filter.addAction(HIDE_INPUT);
        filter.addAction(TEXT_SPEECH);
        filter.addAction(URL_LJ);
        filter.addAction(PRINT_PIC);
        filter.addAction(SEND_PLAY);
        filter.addAction(SEND_GB);
        filter.addAction("h5PageShouldLoadUrl");

        // Lets activity results delivered to the container reach this plugin; onRelease removes
        // the same instance.
        H5ActivityResultManager.getInstance().put(onH5ActivityResult);
    }

    /**
     * On RESULT_OK with a known request code, reads the extra named for that code ("token",
     * "userinfo" or "result"), parses it as JSON and replies on the saved context. A cancelled
     * result or an unknown code sends nothing, so the JS caller gets no reply from here.
     */
    private OnH5ActivityResult onH5ActivityResult = new OnH5ActivityResult() {

        @Override
        public void onGetResult(int requestCode, int resultCode, Intent intent) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case TOKEN_REQUEST_CODE:
                        if (intent != null) {
                            String tokenStr = intent.getStringExtra("token");
                            LogUtil.d("token-----received");
                            JSONObject tokenObject = JSON.parseObject(tokenStr);
                            if (mContext != null) {
                                mContext.sendBridgeResult(tokenObject);
                            }
                        }

                        break;
                    case USERINFO_REQUEST_CODE:
                        if (intent != null) {
                            String userinfoStr = intent.getStringExtra("userinfo");
                            LogUtil.d("userinfoStr-----" + userinfoStr);
                            JSONObject userinfoObject = JSON.parseObject(userinfoStr);
                            if (mContext != null) {
                                mContext.sendBridgeResult(userinfoObject);
                            }
                        }

                        break;
                    case FACE_VERIFY_CODE:
                        if (intent != null) {
                            String result = intent.getStringExtra("result");
                            LogUtil.d("result-----" + result);
                            JSONObject resultJson = JSON.parseObject(result);
                            if (mContext != null) {
                                mContext.sendBridgeResult(resultJson);
                            }
                        }

                        break;

                }
            }
            // Runs for every result, including non-OK and unknown codes.
            Log.d("-----", requestCode + "," + resultCode);
        }
    };

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        // Saved before dispatch so the delayed face-verify reply has a target.
        mContext = context;
        String action = event.getAction();
        JSONObject params = event.getParam();

        if (GET_TOKEN.equalsIgnoreCase(action)) { //获取token
            // Returns whatever token is stored in the default preferences under "APP_TOKEN",
            // wrapped as {"access_token": ...}.
            String accessToken = SPUtils.getInstance().getString("APP_TOKEN");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", accessToken);
            LogUtil.d("JSAPI---getToken-----");
            context.sendBridgeResult(jsonObject);
            return true;
        } else if (GET_USERINFO.equalsIgnoreCase(action)) { //获取用户信息
            LoginUser currentUser = LoginUserManager.getInstance().currentUser();
            // When no user is signed in, the reply is an empty object rather than nothing, so the
            // JS side always receives an object.
            JSONObject userinfoObject = currentUser == null ? new JSONObject() : (JSONObject) JSON.toJSON(currentUser);
            LogUtil.d("JSAPI---getUserInfo-----" + userinfoObject.toJSONString());
            context.sendBridgeResult(userinfoObject);
            return true;

        } else if (USER_LOGOUT.equalsIgnoreCase(action)) { //退出登录
            // Clears the session first, then closes every open micro app, then clears the user id
            // reported to the logger. No bridge result is sent; the call only returns true.
            LoginUserManager.getInstance().logout();
            //清空微应用栈中所有的已经开启的微应用
            LauncherApplicationAgent.getInstance().getMicroApplicationContext().clearTopApps();
            //清空上报的登录用户userId
            MPLogger.reportUserLogin(null);
            return true;

        } else if (DOWN_FILE.equalsIgnoreCase(action)) {
            // Without params or with an empty url, only a toast is shown; in every case nothing is
            // sent back to JS.
            if (params != null) {
                String url = params.getString("url");
                if (StringUtils.isEmpty(url)) {
                    ToastUtils.showShort(R.string.no_url_param);
                } else {
                    LogUtil.d("JSAPI---DOWN_FILE-----" + url);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // Wraps the ACTION_VIEW intent in a chooser so the user picks which app opens
                    // the url.
                    ActivityUtils.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                }
            } else {
                ToastUtils.showShort(R.string.no_param);
            }
            return true;
        } else if (FACE_IN.equalsIgnoreCase(action)) {
            // Nothing is replied here; the answer comes through onGetResult with FACE_VERIFY_CODE.
            // With no activity, the call still returns true but is never answered.
            if (context.getActivity() != null) {
                Intent intent = new Intent(context.getActivity(), SilentActivity.class);
                context.getActivity().startActivityForResult(intent, FACE_VERIFY_CODE);

            }
            return true;
        } else if (HIDE_INPUT.equalsIgnoreCase(action)) {
            LogUtil.e("--HIDE_INPUT-----");
            Log.e("MyPlugin", "--HIDE_INPUT-----");
            if (context.getActivity() != null) {
                // peekDecorView returns null when the window has no decor view yet, and then there
                // is no window token to hide the keyboard from.
                View view = context.getActivity().getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return true;
        } else if (TEXT_SPEECH.equalsIgnoreCase(action)) {
            // Only logs and returns true; JS receives no reply.
            LogUtil.e("--TEXT_SPEECH-----");
            return true;
        } else if (URL_LJ.equalsIgnoreCase(action)) {
            // Treats "url" as a local file path and replies with {"url": bytes}. A missing params
            // object gives neither a toast nor a reply.
            if (params != null) {
                String url = params.getString("url");
                Log.d("url--=","handleEvent: "+url);
                if (StringUtils.isEmpty(url)) {
                    ToastUtils.showShort(R.string.no_url_param);
                } else {
                    // A file in the app's private data (databases, preferences) is not handed out.
                    byte[] bytes = isAppPrivate(new File(url)) ? null : FileIOUtils.readFile2BytesByStream(url);
                    FileIOUtils.readFile2BytesByStream(url);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", bytes);
                    context.sendBridgeResult(jsonObject);
                }
            }
            return true;
        } else if (PRINT_PIC.equalsIgnoreCase(action)) {
            // Sends the url to UrlUtil.labelPrint. A non-empty returned string is treated as an
            // error and sent as {"err": res}; null or an empty string gives {"suc": "ok"}.
            if (params != null) {
                String url = params.getString("url");
                Log.e("url--=","handleEvent: "+url);
                if (StringUtils.isEmpty(url)) {
                    ToastUtils.showShort(R.string.no_url_param);
                } else {
                    UrlUtil urlUtil = new UrlUtil();
                    String res = urlUtil.labelPrint(url);
                    LogUtil.e("res: "+res);
                    JSONObject jsonObject = new JSONObject();
                    if (res!=null && !TextUtils.isEmpty(res)){
                        jsonObject.put("err", res);
                        context.sendBridgeResult(jsonObject);
                    }else {
                        jsonObject.put("suc", "ok");
                        context.sendBridgeResult(jsonObject);
                    }
                }
            }
            return true;
        } else if (SEND_PLAY.equalsIgnoreCase(action)) {
            // Only type "hgwms" forwards "status" as a MessageEvent on the default EventBus; other
            // types are accepted with no effect or reply.
            if (params != null && "hgwms".equals(params.getString("type"))){
                EventBus.getDefault().post(new MessageEvent(params.getString("status")));
            }
            return true;
        }

        // False leaves the event to other handlers. This covers registered names with no branch
        // above, such as "login", "readNFC", "sendGb" and "h5PageShouldLoadUrl".
        return false;
    }

    /**
     * Safe to call from any thread, because the page lookup and the send are posted to the UI
     * thread. If no H5 page is on top, the data is dropped.
     */
    public static void native2TinyApp(String action,JSONObject data){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looks up the container service through the mPaaS framework on every call rather
                // than caching it.
                H5Service h5Service = MPFramework.getExternalService(H5Service.class.getName());
                H5Page h5Page = h5Service.getTopH5Page();
                if (h5Page != null){
                    h5Page.getBridge().sendDataWarpToWeb(action,data,null);
                }
            }
        });
    }



    /** True for a file inside the app's private data directory, wherever the path points. */
    private static boolean isAppPrivate(File file) {
        try {
            String dataDir = new File(Utils.getApp().getApplicationInfo().dataDir).getCanonicalPath();
            return file.getCanonicalPath().startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    public void onRelease() {
        // Unregisters the listener before the parent release, so no later result reaches a
        // released plugin.
        H5ActivityResultManager.getInstance().remove(onH5ActivityResult);
        super.onRelease();
    }
}
