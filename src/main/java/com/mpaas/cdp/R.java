package com.mpaas.cdp;

public final class R {
    private R() {}

    public static final class attr {
        public static final int mcdp_circleBackground = 2130969281;
        public static final int mcdp_circlePadding = 2130969282;
        public static final int mcdp_roundHeight = 2130969283;
        public static final int mcdp_roundWidth = 2130969284;
        public static final int mcdp_showRound = 2130969285;
        public static final int space_code = 2130969460;

        private attr() {}
    }

    public static final class dimen {
        public static final int mcdp_selfdraw_line_width = 2131165623;
        private dimen() {}
    }

    public static final class drawable {
        public static final int mcdp_native_close_btn = 2131231251;
        public static final int mcdp_native_line = 2131231252;
        public static final int mcp_splash_round_img = 2131231253;
        public static final int mdefault_notice_icon = 2131231254;
        private drawable() {}
    }

    public static final class string {
        public static final int app_name = 2131755073;
        private string() {}
    }

    public static final class styleable {
        public static final int[] ad = { R.attr.space_code };
        
        /**
         * <p>Attributes that can be used with a ad.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #ad_space_code com.mpaas.cdp:space_code}</code></td>
         *   <td> 广告位CODE</td></tr>
         * </table>
         * @see #ad_space_code
         */
        public static final int ad_space_code = 0x00000000;

        public static final int[] mcdp_RoundAngleImageView = {
            R.attr.mcdp_circleBackground, R.attr.mcdp_circlePadding, R.attr.mcdp_roundHeight, R.attr.mcdp_roundWidth,
            R.attr.mcdp_showRound
        };
        
        public static final int mcdp_RoundAngleImageView_mcdp_circleBackground = 0;
        public static final int mcdp_RoundAngleImageView_mcdp_circlePadding = 1;
        public static final int mcdp_RoundAngleImageView_mcdp_roundHeight = 2;
        public static final int mcdp_RoundAngleImageView_mcdp_roundWidth = 3;
        public static final int mcdp_RoundAngleImageView_mcdp_showRound = 4;

        private styleable() {}
    }
}
