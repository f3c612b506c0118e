package com.alipay.mobile.beevideo;

public final class R
{
    private R()
    {
        
    }

    public static final class layout
    {
        public static final int layout_youku_player_view = 2131493112;
        public static final int layout_top_toolbar_view = 2131493111;
        public static final int layout_place_holder = 2131493100;
        public static final int layout_bee_video_player_view = 2131493086;
        public static final int layout_buffering_view = 2131493087;
        public static final int layout_close_btn_view = 2131493091;
        public static final int layout_center_toolbar = 2131493090;
        public static final int layout_center_gesture_prompt = 2131493089;
        public static final int layout_player_content_security = 2131493102;
        public static final int layout_live_push_view = 2131493094;
        public static final int layout_player_watermark_container = 2131493108;
        public static final int layout_mobilenet_prompt = 2131493097;
        public static final int layout_player_watermark = 2131493107;
        public static final int layout_player_err_hint = 2131493103;
        public static final int layout_player_poster = 2131493104;
        public static final int layout_player_toolbar = 2131493106;
        public static final int layout_network_hint = 2131493098;
        public static final int layout_player_slice_progress = 2131493105;
        public static final int layout_bee_player_wrapper = 2131493085;
        public static final int layout_player_activity = 2131493101;
        public static final int activity_youku_player_test = 2131492926;

        
        private layout()
        {
            
        }
    }

    public static final class color
    {
        public static final int watermark_border_text = 2131100133;
        public static final int thin_progress_thumb = 2131100113;
        
        private color()
        {
            
        }
    }

    public static final class id
    {
        public static final int fl_play_view_container = 2131296671;
        public static final int bee_player_view = 2131296416;
        public static final int iv_place_holder = 2131296979;
        public static final int rl_player_poster = 2131297286;
        public static final int fl_stream_play_content = 2131296673;
        public static final int ll_right_controller = 2131297046;
        public static final int sb_progress = 2131297307;
        public static final int ll_continue_play = 2131297041;
        public static final int ll_watermark_container = 2131297051;
        public static final int iv_top_back_btn = 2131296987;
        public static final int tv_video_duration = 2131297626;
        public static final int iv_bottom_mute_btn = 2131296956;
        public static final int sb_progress_control = 2131297308;
        public static final int tv_error_hint = 2131297600;
        public static final int fl_container = 2131296668;
        public static final int ll_control_bar = 2131297042;
        public static final int iv_prompt = 2131296982;
        public static final int ll_error_hint = 2131297043;
        public static final int ll_hint_text = 2131297044;
        public static final int iv_top_finish_play = 2131296988;
        public static final int rl_cover_poster = 2131297281;
        public static final int tv_time_progress = 2131297622;
        public static final int sb_line_progress = 2131297306;
        public static final int tv_prompt = 2131297613;
        public static final int rl_time_progress = 2131297291;
        public static final int rl_container = 2131297280;
        public static final int rl_volume_brightness = 2131297293;
        public static final int iv_center_play_btn = 2131296961;
        public static final int license_num = 2131297012;
        public static final int youku_num = 2131297693;
        public static final int iv_cover_poster = 2131296964;
        public static final int water_mark = 2131297685;
        public static final int rl_watermark = 2131297294;
        public static final int tv_video_played_time = 2131297627;
        public static final int fl_bee_player_view_container = 2131296665;
        public static final int iv_cover_play = 2131296963;
        public static final int iv_bottom_play_btn = 2131296957;
        public static final int tv_mobile_network_hint = 2131297606;
        public static final int iv_full_screen_btn = 2131296969;
        public static final int pb_buffering = 2131297178;
        public static final int tex_view = 2131297452;
        public static final int fl_player_container = 2131296672;

        
        private id()
        {
            
        }
    }

    public static final class dimen
    {
        public static final int exclusive_watermark_height = 2131165521;
        public static final int register_num_textsize = 2131165825;
        public static final int exclusive_watermark_width = 2131165522;
        public static final int watermark_height = 2131165908;
        public static final int watermark_margin_right = 2131165909;
        public static final int watermark_width = 2131165911;
        public static final int watermark_margin_top = 2131165910;

        
        private dimen()
        {
            
        }
    }

    public static final class string
    {
        public static final int str_start_play_video = 2131755988;
        public static final int str_using_mobile_network_with_size = 2131755996;
        public static final int str_failed_network_error = 2131755967;
        public static final int str_using_mobile_network = 2131755995;
        public static final int str_volume = 2131756002;
        public static final int str_continue_play = 2131755954;
        public static final int app_name = 2131755073;
        public static final int str_brightness = 2131755945;
        public static final int str_using_mobile_network_without_size = 2131755997;
        public static final int str_stop_play_video = 2131755992;
        public static final int str_failed_other_reason = 2131755968;
        public static final int str_video_thumb = 2131756001;
        public static final int str_retry = 2131755984;
        
        private string()
        {
            
        }
    }

    public static final class style
    {
        public static final int mp_beevideo_sty_video_progress_seek = 2131821289;
        
        private style()
        {
            
        }
    }

    public static final class drawable
    {
    	public static final int video_bottom_seekbar_progress = 2131231451;
        public static final int ic_seek_dot = 2131231192;
        public static final int ic_play_error = 2131231174;
        public static final int ic_video_top_shadow = 2131231212;
        public static final int video_center_gesture = 2131231453;
        public static final int ic_refresh = 2131231180;
        public static final int video_pause = 2131231455;
        public static final int ic_video_pause = 2131231210;
        public static final int ic_stream_video_shadow2 = 2131231195;
        public static final int ic_video_volume = 2131231213;
        public static final int video_thin_progress = 2131231458;
        public static final int ic_video_brightness = 2131231207;
        public static final int video_play = 2131231456;
        public static final int ic_video_play = 2131231211;
        public static final int ic_stream_video_shadow = 2131231194;
        public static final int video_mobile_prompt_btn = 2131231454;
        public static final int exclusive_water_mark = 2131231012;
        public static final int play_water_mark = 2131231317;
        
        private drawable()
        {
            
        }
    }

}
