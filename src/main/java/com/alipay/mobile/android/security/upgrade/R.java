package com.alipay.mobile.android.security.upgrade;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int mp_aliupgrade_dynamicTextSize = 2130969321;
        public static final int mp_aliupgrade_emojiMaxRenderLength = 2130969322;
        public static final int mp_aliupgrade_emojiSize = 2130969323;
        public static final int mp_aliupgrade_supportEmoji = 2130969324;
        public static final int mp_aliupgrade_supportEmotion = 2130969325;

        private attr() {
        }
    }

    public static final class color {
        public static final int colorLightGray = 2131099782;
        public static final int color_transparent = 2131099799;
        public static final int color_update_00aaee = 2131099800;
        public static final int color_update_108eea = 2131099801;
        public static final int color_update_333333 = 2131099802;
        public static final int color_update_black = 2131099803;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165336;
        public static final int activity_vertical_margin = 2131165337;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int retry_download_dialog_btn_bg_pressed = 2131231354;
        public static final int retry_download_dialog_btn_bg_selector = 2131231355;
        public static final int update_common_dialog_bg = 2131231440;
        public static final int update_common_dialog_cancel_btn_bg_pressed = 2131231441;
        public static final int update_common_dialog_cancel_btn_bg_selector = 2131231442;
        public static final int update_common_dialog_confirm_btn_bg_pressed = 2131231443;
        public static final int update_common_dialog_confirm_btn_bg_selector = 2131231444;
        public static final int update_common_dialog_force_confirm_btn_bg_pressed = 2131231445;
        public static final int update_common_dialog_force_confirm_btn_bg_selector = 2131231446;
        public static final int update_dialog_icon = 2131231447;

        private drawable() {
        }
    }

    public static final class id {
        public static final int retry_dialog_cancel_btn_layout = 2131297250;
        public static final int retry_dialog_cancel_btn_tv = 2131297251;
        public static final int retry_dialog_confirm_btn_tv = 2131297252;
        public static final int retry_dialog_content_tv = 2131297253;
        public static final int retry_dialog_context_layout = 2131297254;
        public static final int retry_dialog_title_layout = 2131297255;
        public static final int retry_dialog_title_tv = 2131297256;
        public static final int update_cancel_tv = 2131297637;
        public static final int update_confirm_tv = 2131297638;
        public static final int update_icon_iv = 2131297639;
        public static final int update_icon_ll = 2131297640;
        public static final int update_line_viewone = 2131297641;
        public static final int update_line_viewtwo = 2131297642;
        public static final int update_ll_bottom = 2131297643;
        public static final int update_msg_ll = 2131297644;
        public static final int update_msg_scrollview = 2131297645;
        public static final int update_msg_tv = 2131297646;
        public static final int update_title_ll = 2131297647;
        public static final int update_title_tv = 2131297648;

        private id() {
        }
    }

    public static final class layout {
        public static final int update_common_dialog = 2131493225;
        public static final int update_retry_dialog = 2131493226;

        private layout() {
        }
    }

    public static final class string {
        public static final int about_check_new_app = 2131755036;
        public static final int about_is_new_client = 2131755043;
        public static final int about_serve_system_business = 2131755044;
        public static final int about_silent_update_find_new_version = 2131755045;
        public static final int about_update_find_new_version = 2131755046;
        public static final int about_update_force_process = 2131755047;
        public static final int about_update_next_time_to_choice = 2131755048;
        public static final int about_update_now = 2131755049;
        public static final int alipay_download = 2131755065;
        public static final int alipay_downloading_new_app = 2131755066;
        public static final int alipay_wallet = 2131755067;
        public static final int client_update_desc = 2131755124;
        public static final int exit_wallet = 2131755234;
        public static final int openplatform_exdownload = 2131755810;
        public static final int openplatform_exdownload_finished = 2131755811;
        public static final int openplatform_exdownload_percent_title = 2131755812;
        public static final int openplatform_exdownloadservice_fail = 2131755813;
        public static final int openplatform_exdownloadservice_no = 2131755814;
        public static final int openplatform_exdownloadservice_quit = 2131755815;
        public static final int openplatform_exdownloadservice_yes = 2131755816;
        public static final int retry_download = 2131755860;
        public static final int retry_download_title = 2131755861;
        public static final int silent_update_default_desc = 2131755935;
        public static final int silent_update_find_new_version = 2131755936;
        public static final int silent_update_install = 2131755937;
        public static final int silent_update_next_time = 2131755938;
        public static final int update_cancel = 2131756069;
        public static final int update_fail_retry = 2131756070;
        public static final int update_fail_retry_title = 2131756071;
        public static final int upgrade_download_failed = 2131756073;

        private string() {
        }
    }

    public static final class style {
        public static final int mp_aliupgrade_text_light_gray_20 = 2131821286;
        public static final int mp_aliupgrade_updateCommonDialogTheme = 2131821287;

        private style() {
        }
    }

    public static final class styleable {
        public static final int mp_aliupgrade_emojiAttr_mp_aliupgrade_dynamicTextSize = 0;
        public static final int mp_aliupgrade_emojiAttr_mp_aliupgrade_emojiMaxRenderLength = 1;
        public static final int mp_aliupgrade_emojiAttr_mp_aliupgrade_emojiSize = 2;
        public static final int mp_aliupgrade_emojiAttr_mp_aliupgrade_supportEmoji = 3;
        public static final int mp_aliupgrade_emojiAttr_mp_aliupgrade_supportEmotion = 4;
        public static final int[] mp_aliupgrade_emojiAttr = {2130969321, 2130969322, 2130969323, 2130969324, 2130969325};

        private styleable() {
        }
    }
}
