package com.alipay.android.phone.rome.pushsdk;

public final class R { 
    private R() { 
    } 

    public static final class id { 
        public static final int iv_app_icon = 2131296955; 
        public static final int iv_msg_icon = 2131296976; 
        public static final int iv_msg_image = 2131296977; 
        public static final int ll_title_container = 2131297049; 
        public static final int tv_msg_content = 2131297607; 
        public static final int tv_msg_time = 2131297608; 
        public static final int tv_msg_title = 2131297609; 

        private id() { 
        } 
    } 

    public static final class layout { 
        public static final int notification_custom_big_content_view = 2131493172; 

        private layout() { 
        } 
    } 
}
