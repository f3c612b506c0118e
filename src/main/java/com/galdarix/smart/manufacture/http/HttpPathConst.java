/*
 * Holds the base host URLs and the relative endpoint paths that ApiService's annotations refer to.
 * Each endpoint path is API_PATH followed by a fixed path. Segments in braces are Retrofit
 * placeholders, and their names must match the @Path parameters in ApiService. The class has only
 * constants and no behaviour.
 */
package com.galdarix.smart.manufacture.http;

public class HttpPathConst {

        public static final String BASE_URL = "https://portal.example";
        public static final String ZHIZAO_BASE_URL = "https://portal.example";
        public static final String LOGIN_BASE_URL = "https://login.example";
        public static final String MOCK_BASE_URL = "http://mock.example";
    public static final String APP_UPDATE_BASE_URL = "http://update.example";
    /**
     * Unlike the other endpoint paths it does not begin with API_PATH; getUpdateinfo fills
     * {appid}.
     */
    public static final String UPDATE_PATH = "/api/v2/open/apps/{appid}/update";

    public static final String API_PATH = "";


    public static final String USER_LOGIN = API_PATH + "/im-app/login"; // 账号登录
    public static final String USER_REFRESH_TOKEN = API_PATH + "/im-app/refreshToken"; // 刷新token
    public static final String USER_BANNER = API_PATH + "/im-app/banner/workbench/headers"; // 顶部Banner列表
    public static final String USER_MSG = API_PATH + "/im-app/message"; // 获取批量消息
    public static final String USER_MSG_HANDLES = API_PATH + "/im-app/message/categories/{categoryId}/handles"; // 获取【待办】消息
    public static final String USER_MSG_HANDLEDS = API_PATH + "/im-app/message/categories/{categoryId}/handleds"; // 获取【已办】消息
    public static final String USER_MSG_NOTIFIES = API_PATH + "/im-app/message/categories/{categoryId}/notifies"; // 获取【提醒】消息
    public static final String USER_FAVORITES_APPS = API_PATH + "/im-app/applet/favorites"; // 获取工作台应用
    public static final String USER_ALL_APPS = API_PATH + "/im-app/applet/resources-all"; // 获取全部工作台应用
    public static final String USER_LEFT_APPS = API_PATH + "/im-app/applet/resources"; // 获取左侧应用
    public static final String USER_MSG_HANDLES_READ = API_PATH + "/im-app/message/handleds/{handleId}/read"; // 读【待办】消息
    public static final String USER_MSG_NOTIFIES_READ = API_PATH + "/im-app/message/notifies/{notifyId}/read"; // 读【提醒】消息
    public static final String USER_MSG_READ = API_PATH + "/im-app/message/notifies/read"; // 读【全部】消息
    /**
     * Shared by addFavApp and delFavApp; the HTTP method, PUT or DELETE, decides which operation
     * runs.
     */
    public static final String USER_ADD_FAV_APP = API_PATH + "/im-app/applet/favorites/{appletId}"; // 添加或者删除收藏应用
    public static final String USER_MICRO_TRACKING = API_PATH + "/im-app/event-tracking/app-event-tracing-applet"; // 微应用埋点
    public static final String USER_FEEDBACK = API_PATH + "/im-app/applet/advise"; // 意见反馈

    public static final String MAIN_AUTH = API_PATH + "/im-app/base/main-auth"; // 管理后台根据alipay code 查询用户信息
    /**
     * Unlike the other base URLs it carries a full path and ends in "/", which Retrofit requires
     * of a base URL.
     */
    public static final String BASE_URL2 = "https://portal.example/im-app/base/main-auth/";
    public static final String USER_FACE_VERIFY = API_PATH + "/im-app/face-in/verify"; // 人脸识别接口

    /**
     * Used for both submitRfids (POST) and getRFIDHistory (GET with userCode).
     */
    public static final String USER_RFIDS_BINDING = API_PATH + "/mobile-report/pm/rfid-binding"; // 批量 提交，获取历史第三方绑定码


}
