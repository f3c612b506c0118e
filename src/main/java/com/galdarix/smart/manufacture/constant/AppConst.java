/*
 * Shared constants: keys for stored values and intent extras, request codes, fixed app ids that
 * the home screen handles specially, and a USB permission action string.
 */
package com.galdarix.smart.manufacture.constant;

public class AppConst {

    public static final String APP_ID = "APP_ID";
    public static final String APP_REFRESH_TOKEN = "APP_REFRESH_TOKEN";
    public static final String APP_TOKEN = "APP_TOKEN";

    public static final int BLUETOOTH_REQUEST_CODE = 1;
    public static final int SEARCH_APP_LIST_REQUESTCODE = 10002;
    public static final String LAST_USERNAME = "LAST_USERNAME";

    /**
     * An item whose app id equals this opens the NFC scan screen in HomeFragment instead of
     * launching a micro app.
     */
    public static final String SCAN_RFID_APPID = "2021031716540001";
    public static final String APP_ADD_BTN_APPID = "2021032916540001"; // + 号按钮
    public static final String MESSAGE_ID = "message_id";
    public static final String MICROAPP_QUERY = "query";
    public static final String CHILD_ID = "CHILD_ID";
    public static final String CHILD_NAME = "CHILD_NAME";
    public static final String PARENT_ID = "PARENT_ID";
    public static final String FROM = "from";
    public static final String IS_EDIT = "IS_EDIT";

    public static final String APP_EDIT_PAGE_DATA = "APP_EDIT_PAGE_DATA";

    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
}
