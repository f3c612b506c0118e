/*
 * Wraps the backend HTTP endpoints as RxJava Observables, each built from a service that the
 * shared RetrofitHelper creates for a fixed base address. Most calls run the request on the io
 * scheduler and deliver the result on the Android main thread. Login and token refresh also save
 * the returned user to the local database and the tokens to SharedPreferences. Later calls that
 * need the user read the current login name from LoginUserManager, and refreshToken reads the
 * saved tokens. File downloads subscribe at once and report through a FileDownLoadObserver, and
 * downloadApk uses this to fetch and install an update package.
 */
package com.galdarix.smart.manufacture.http;

import alipay.yunpushcore.rpc.ResultPbPB;

import com.alipay.mobile.quinox.utils.MetaDataUtil;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galdarix.smart.manufacture.R;
import com.galdarix.smart.manufacture.db.AppDatabase;
import com.galdarix.smart.manufacture.entity.ApiResult;
import com.galdarix.smart.manufacture.entity.AppletEntity;
import com.galdarix.smart.manufacture.entity.AppletModuleEntity;
import com.galdarix.smart.manufacture.entity.BannerEntity;
import com.galdarix.smart.manufacture.entity.CategoryDataEntity;
import com.galdarix.smart.manufacture.entity.FaceVerifyResult;
import com.galdarix.smart.manufacture.entity.LoginEntity;
import com.galdarix.smart.manufacture.entity.LoginUser;
import com.galdarix.smart.manufacture.entity.MessageDataEntity;
import com.galdarix.smart.manufacture.entity.RFIDHistoryItem;
import com.galdarix.smart.manufacture.entity.Role;
import com.galdarix.smart.manufacture.entity.UpdateInfo;
import com.galdarix.smart.manufacture.manager.LoginUserManager;
import com.galdarix.smart.manufacture.service.RecvMsgIntentService;
import com.galdarix.smart.manufacture.utils.LogUtil;
import com.galdarix.smart.manufacture.utils.NotificationUtils;
import com.mpaas.mps.adapter.api.MPPush;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class HttpServiceManager {
    /**
     * Created lazily by getInstance, so every caller shares one manager and one RetrofitHelper.
     */
    public static HttpServiceManager instance = null;
    /**
     * Built once in the constructor, and every method in this class uses it to create its service
     * interface.
     */
    private RetrofitHelper mRetrofitHelper;

    private HttpServiceManager(){
        mRetrofitHelper = new RetrofitHelper();
    }

    /**
     * Synchronized, so two threads calling at the same moment cannot each build a separate
     * instance.
     */
    public static synchronized HttpServiceManager getInstance(){
        if(null == instance){
            instance = new HttpServiceManager();
        }
        return instance;
    }

    /**
     * 根据扫码返回的token查询用户
     */
    public Observable<ApiResult<List<Role>>> queryUserByScmToken(String token) {
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .queryUserByScmToken(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the credentials as a form-style map and returns the raw ApiResult. The caller still
     * gets a failed result unchanged, because the side effects below run only on success.
     */
    public Observable<ApiResult<LoginEntity>> login(String username,String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .login(params)
                .doOnNext(new Consumer<ApiResult<LoginEntity>>() {
                    @Override
                    public void accept(ApiResult<LoginEntity> loginEntityApiResult) throws Exception {
                        if (loginEntityApiResult.isSuccess()) {
                            // Saves the returned user locally before the tokens are stored, so
                            // later lookups of the current user can find it.
                            AppDatabase.getInstance().userDao().insertUser(loginEntityApiResult.getData().getLoginUser());
                            // refreshToken reads these two preference keys back, so the key
                            // strings must match there.
                            SPUtils.getInstance().put("APP_TOKEN", loginEntityApiResult.getData().getToken());
                            SPUtils.getInstance().put("APP_REFRESH_TOKEN", loginEntityApiResult.getData().getRefreshToken());
                            // Binds the push channel to the user's login name, using the token
                            // kept by RecvMsgIntentService. The bind result is only logged and
                            // never changes the emitted login result.
                            ResultPbPB resultBean = MPPush.bind(Utils.getApp(), loginEntityApiResult.getData().getLoginUser().getLoginName(), RecvMsgIntentService.adToken);
                            LogUtil.d("bind status: " + resultBean.message + "," + resultBean.success);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both stored tokens are read when this method is called, not when the Observable is
     * subscribed, so a token saved between those two moments is not picked up.
     */
    public Observable<ApiResult<LoginEntity>> refreshToken() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getInstance().getString("APP_TOKEN"));
        params.put("refreshToken", SPUtils.getInstance().getString("APP_REFRESH_TOKEN"));
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .refreshToken(params)
                .doOnNext(new Consumer<ApiResult<LoginEntity>>() {
                    @Override
                    public void accept(ApiResult<LoginEntity> loginEntityApiResult) throws Exception {
                        // Repeats the login bookkeeping on success, replacing the stored user and
                        // both tokens, but does not bind push again.
                        if (loginEntityApiResult.isSuccess()) {
                            AppDatabase.getInstance().userDao().insertUser(loginEntityApiResult.getData().getLoginUser());
                            SPUtils.getInstance().put("APP_TOKEN", loginEntityApiResult.getData().getToken());
                            SPUtils.getInstance().put("APP_REFRESH_TOKEN", loginEntityApiResult.getData().getRefreshToken());
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No schedulers are set on this call or the next five, so the subscriber chooses the threads.
     */
    public Observable<ApiResult<List<AppletEntity>>> getFavoriteApps() {
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .getFavoriteApps();
    }

    public Observable<ApiResult<List<AppletModuleEntity>>> getAllApps() {
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .getAllApps();
    }

    public Observable<ApiResult<List<AppletModuleEntity>>> getLeftApps() {
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .getLeftApps();
    }

    public Observable<ApiResult<List<BannerEntity>>> getBanners() {
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .getBanners();
    }

    public Observable<ApiResult<Object>> addFavApp(String appid) {
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .addFavApp(appid);
    }

    public Observable<ApiResult<Object>> delFavApp(String appid) {
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .delFavApp(appid);
    }

    public Observable<ApiResult<MessageDataEntity>> getAllMsgs() {
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .getAllMsgs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Needs a logged-in user, because the login name is read at call time and sent as createBy
     * with the barcode and the two RFID codes.
     */
    public Observable<ZhiZaoApiResult<Object>> submitRfids(String barcode, String rfidCodeOne, String rfidCodeTwo) {
        String userid = LoginUserManager.getInstance().currentUser().getLoginName();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("createBy", userid);
        jsonObject.addProperty("barcode", barcode);
        jsonObject.addProperty("rfidCodeOne", rfidCodeOne);
        jsonObject.addProperty("rfidCodeTwo", rfidCodeTwo);
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .submitRfids(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the applet id with a fixed source of "Android", the current login name and the
     * installed app version name.
     */
    public Observable<ZhiZaoApiResult<Object>> microTracking(String appletId) {
        String userid = LoginUserManager.getInstance().currentUser().getLoginName();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appletId", appletId);
        jsonObject.addProperty("source", "Android");
        jsonObject.addProperty("userCode", userid);
        jsonObject.addProperty("version", AppUtils.getAppVersionName());
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .microTracking(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The avatar string goes into the JSON body as it is, with no encoding applied here.
     */
    public Observable<ZhiZaoApiResult<FaceVerifyResult>> verifyFace(String avatar) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("avatar", avatar);
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .verifyFace(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * History is requested for the login name of the user logged in when this method is called.
     */
    public Observable<ZhiZaoApiResult<List<RFIDHistoryItem>>> getRFIDHistory() {
        String userid = LoginUserManager.getInstance().currentUser().getLoginName();
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .getRFIDHistory(userid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Named "Handled". getCategoryDatas picks this one as its default case.
     */
    public Observable<ApiResult<List<CategoryDataEntity>>> getHandledMsgById(String categoryId) {
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .getHandledMsgById(categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ApiResult<List<CategoryDataEntity>>> getNotifyMsgById(String categoryId) {
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .getNotifyMsgById(categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Named "Handle", not "Handled". getCategoryDatas uses it for the unprocessed icon, so keep
     * the two names apart.
     */
    public Observable<ApiResult<List<CategoryDataEntity>>> getHandleMsgById(String categoryId) {
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .getHandleMsgById(categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The ids array is passed straight through as the request body.
     */
    public Observable<ApiResult<Object>> readNotify(JsonArray ids) {
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .readNotify(ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ApiResult<Object>> feedback(String title,String content,String concat) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("title", title);
        jsonObject.addProperty("content", content);
        // The contact value goes out under the key "concat", so the server field name must stay
        // spelled this way.
        jsonObject.addProperty("concat", concat);
        return mRetrofitHelper.getService("https://workbench.example", ApiService.class)
                .feedback(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses a base address different from the other calls, and passes the full url to downLoadFile.
     * The result is not returned, because the call subscribes fileDownLoadObserver itself.
     */
    public void downloadFile(String url, String destDir, String destFileName, final FileDownLoadObserver<File> fileDownLoadObserver){
        mRetrofitHelper.getService("https://worktrace.example", ApiService.class)
                .downLoadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBody, File>() {
                    @Override
                    public File apply(ResponseBody responseBody) throws Exception {
                        return fileDownLoadObserver.saveFile(responseBody, destDir, destFileName);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileDownLoadObserver);
    }

    /**
     * Builds the update check query from the manifest meta-data app id, the platform, the user,
     * the installed version name and a fixed "prod" value.
     */
    public Observable<ApiResult<UpdateInfo>> getUpdateInfo() {
        LoginUser loginUser = LoginUserManager.getInstance().currentUser();
        // Kept as "0" when nobody is logged in, so the query still has a user_id. For example,
        // with no current user the query sends user_id=0.
        String userId = "0";
        if (loginUser != null){
            userId = loginUser.getLoginName();
        }
        // If the meta-data key is missing, the third argument supplies the fallback value. The app
        // id goes both into getUpdateinfo's first argument and into the app_id query entry.
        String appid = MetaDataUtil.getString(Utils.getApp(), "mpaas.appid", "");
        Map<String, String> qs = new HashMap<String, String>();
        qs.put("app_id", appid);
        qs.put("platform", "android");
        qs.put("user_id", userId);
        qs.put("v", AppUtils.getAppVersionName());
        qs.put("w", "prod");
        return mRetrofitHelper.getService("https://mosuite.example", ApiService.class)
                .getUpdateinfo(appid, qs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends add requests to addFavApp and all others to delFavApp, so the caller's flag alone
     * picks the endpoint.
     */
    public Observable<ApiResult<Object>> addOrRemoveApp(boolean add, String appId){
        if (add){
            return addFavApp(appId);
        }
        return delFavApp(appId);
    }

    /**
     * Picks the message list by the drawable id of the tapped category icon. For example,
     * ic_handling loads unprocessed items, ic_message loads unread notifications, and any other id
     * loads handled items.
     */
    public Observable<ApiResult<List<CategoryDataEntity>>> getCategoryDatas(int iconRes, String childId){
        switch (iconRes){
            case R.drawable.ic_handling://未处理
                return getHandleMsgById(childId);
            case R.drawable.ic_message://未读
                return getNotifyMsgById(childId);
            default:
                return getHandledMsgById(childId);
        }
    }

    /**
     * 下载apk并安装
     */
    public void downloadApk(String url){
        // Saves the package as "new.apk" in the app's external download directory, and progress
        // and results come back on the main thread.
        HttpServiceManager.getInstance().downloadFile(url, PathUtils.getExternalAppDownloadPath(), "new.apk", new FileDownLoadObserver<File>() {
            @Override
            public void onDownLoadSuccess(File file) {
                // Starts the system install of the downloaded file only after saveFile has
                // returned it.
                AppUtils.installApp(file);
            }

            @Override
            public void onDownLoadFail(Throwable e) {
                e.printStackTrace();
                // Clears the progress notification when the download fails. The launcher icon id
                // is passed as the identifier, matching the icon showNotificationProgressApkDown
                // is given nothing else to tell apart.
                NotificationUtils.cancleNotification(Utils.getApp().getApplicationContext(), R.mipmap.ic_launcher);
            }

            @Override
            public void onProgress(int progress, long total) {
                // Updates the notification with the progress value only, and does not pass total
                // on.
                NotificationUtils.showNotificationProgressApkDown(Utils.getApp().getApplicationContext(), progress);
            }
        });
    }

}
