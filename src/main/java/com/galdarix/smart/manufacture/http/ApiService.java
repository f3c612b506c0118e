/*
 * Declares the app's HTTP endpoints for Retrofit; each returns an RxJava Observable that sends its
 * request when subscribed. Relative paths come from HttpPathConst, and the {placeholders} in them
 * are filled by @Path arguments of the same name. Most calls parse into ApiResult; face
 * verification, RFID binding and tracking parse into ZhiZaoApiResult. Login and token refresh send
 * form fields from a map, while the other writes send JSON bodies built by the caller.
 */
package com.galdarix.smart.manufacture.http;

import static com.galdarix.smart.manufacture.http.HttpPathConst.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galdarix.smart.manufacture.entity.ApiResult;
import com.galdarix.smart.manufacture.entity.AppletEntity;
import com.galdarix.smart.manufacture.entity.AppletModuleEntity;
import com.galdarix.smart.manufacture.entity.BannerEntity;
import com.galdarix.smart.manufacture.entity.CategoryDataEntity;
import com.galdarix.smart.manufacture.entity.FaceVerifyResult;
import com.galdarix.smart.manufacture.entity.LoginEntity;
import com.galdarix.smart.manufacture.entity.MessageDataEntity;
import com.galdarix.smart.manufacture.entity.RFIDHistoryItem;
import com.galdarix.smart.manufacture.entity.Role;
import com.galdarix.smart.manufacture.entity.UpdateInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

  /**
   * 登录
   */
  @FormUrlEncoded
  @POST(USER_LOGIN) Observable<ApiResult<LoginEntity>> login(
      @FieldMap Map<String, String> params);

  /**
   * 刷新token
   */
  @FormUrlEncoded
  @POST(USER_REFRESH_TOKEN) Observable<ApiResult<LoginEntity>> refreshToken(
      @FieldMap Map<String, String> params);

  /**
   * 判断是否有登录权限
   */
  @GET(MAIN_AUTH) Observable<ApiResult<List<Role>>> queryUserByScmToken(@Header("token") String token);

  /**
   * 获取banner列表
   */
  @GET(USER_BANNER) Observable<ApiResult<List<BannerEntity>>> getBanners();

  /**
   * 获取EHR未读消息
   */
  @GET(USER_MSG) Observable<ApiResult<MessageDataEntity>> getAllMsgs();

  /**
   * 获取EHR未读-待办消息
   */
  @GET(USER_MSG_HANDLES) Observable<ApiResult<List<CategoryDataEntity>>> getHandleMsgById(
      @Path("categoryId") String categoryId);

  /**
   * 获取EHR未读-提醒消息
   */
  @GET(USER_MSG_NOTIFIES) Observable<ApiResult<List<CategoryDataEntity>>> getNotifyMsgById(
      @Path("categoryId") String categoryId);

  /**
   * 获取EHR已读-待办消息
   */
  @GET(USER_MSG_HANDLEDS) Observable<ApiResult<List<CategoryDataEntity>>> getHandledMsgById(
      @Path("categoryId") String categoryId);

  /**
   * 获取用户收藏应用数据
   */
  @GET(USER_FAVORITES_APPS) Observable<ApiResult<List<AppletEntity>>> getFavoriteApps();

  /**
   * 获取用户所有应用数据
   */
  @GET(USER_ALL_APPS) Observable<ApiResult<List<AppletModuleEntity>>> getAllApps();

  /**
   * 获取用户左侧删除应用列表
   */
  @GET(USER_LEFT_APPS) Observable<ApiResult<List<AppletModuleEntity>>> getLeftApps();

  /**
   * 读EHR-待办消息
   */
  @GET(USER_MSG_HANDLES_READ) Observable<ApiResult<Object>> readHandle(
      @Path("handleId") String handleId);

  /**
   * 读EHR-消息
   */
  @PUT(USER_MSG_READ) Observable<ApiResult<Object>> readNotify(@Body JsonArray array);

  /**
   * 添加用户收藏应用
   */
  @PUT(USER_ADD_FAV_APP) Observable<ApiResult<Object>> addFavApp(
      @Path("appletId") String appletId);

  /**
   * 删除用户收藏应用
   */
  @DELETE(USER_ADD_FAV_APP) Observable<ApiResult<Object>> delFavApp(
      @Path("appletId") String appletId);

  @GET @Streaming Observable<ResponseBody> downLoadFile(@Url String url);

  /**
   * 意见反馈
   */
  @POST(USER_FEEDBACK) Observable<ApiResult<Object>> feedback(@Body JsonObject params);

  /**
   * 获取应用更新信息
   */
  @GET(UPDATE_PATH) Observable<ApiResult<UpdateInfo>> getUpdateinfo(
      @Path("appid") String appid, @QueryMap Map<String, String> params);

  /*
   * 人脸识别 上传照片
   */
  @POST(USER_FACE_VERIFY) Observable<ZhiZaoApiResult<FaceVerifyResult>> verifyFace(
      @Body JsonObject params);

  // 智造相关接口
  /**
   * 提交RFID绑定码
   */
  @POST(USER_RFIDS_BINDING) Observable<ZhiZaoApiResult<Object>> submitRfids(
      @Body JsonObject params);

  /**
   * 获取RFID绑定历史
   */
  @GET(USER_RFIDS_BINDING) Observable<ZhiZaoApiResult<List<RFIDHistoryItem>>> getRFIDHistory(
      @Query("userCode") String userCode);

  /**
   * Sends a JSON body to the tracking path; the data part is typed as Object, so no model is
   * parsed from it.
   */
  @POST(USER_MICRO_TRACKING)
  Observable<ZhiZaoApiResult<Object>> microTracking(@Body JsonObject params);
}
