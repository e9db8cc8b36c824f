package com.valrovan.sdk.tracecheck;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ln_tracecheck_window_background = 2131231133;

        public static int ln_tracecheck_header_background = 2131231129;

        public static int ln_tracecheck_button_background = 2131231127;

        public static int ln_tracecheck_floatball_background = 2131231128;

        public static int ln_tracecheck_ic_close = 2131231130;

        public static int ln_tracecheck_ic_copy = 2131231131;

        public static int ln_tracecheck_ic_delete = 2131231132;
    }

    public static final class layout {
        private layout() {}

        public static int ln_tracecheck_activity_result = 2131558623;

        public static int ln_tracecheck_layout_header = 2131558625;

        public static int ln_tracecheck_layout_list_item = 2131558626;

        public static int ln_tracecheck_layout_desc = 2131558624;
    }

    public static final class id {
        private id() {}

        public static int ln_tracecheck_iv_close_detail = 2131362644;

        public static int ln_tracecheck_ll_close = 2131362646;

        public static int ln_tracecheck_ll_clear = 2131362645;

        public static int ln_tracecheck_ll_copy = 2131362647;

        public static int ln_tracecheck_tab_layout = 2131362649;

        public static int ln_tracecheck_lv = 2131362648;

        public static int ln_tracecheck_detail_scrollview = 2131362641;

        public static int ln_tracecheck_tv_info = 2131362650;

        public static int ln_tracecheck_detail_title = 2131362642;

        public static int ln_tracecheck_detail_content = 2131362640;

        public static int ln_tracecheck_header_container = 2131362643;
    }

    public static final class color {
        private color() {}
        
        public static int ln_tracecheck_color_black = 2131099825;
        public static int ln_tracecheck_color_white = 2131099829;
        public static int ln_tracecheck_color_gray = 2131099826;
        public static int ln_tracecheck_color_yellow = 2131099830;
        public static int ln_tracecheck_color_translucent_white = 2131099828;
        public static int ln_tracecheck_color_translucent_black = 2131099827;
    }

    public static final class string {
        private string() {}
        
        public static int ln_trackcheck_string_floatball_text = 2131821029;
        public static int ln_trackcheck_string_sdk_interface = 2131821035;
        public static int ln_trackcheck_string_sdk_method = 2131821036;
        public static int ln_trackcheck_string_trace_event_for_af = 2131821037;
        public static int ln_trackcheck_string_trace_event_for_stat_sdk = 2131821038;
        public static int ln_trackcheck_string_trace_event_for_unknown_type = 2131821039;
        
        public static int ln_tracecheck_string_close = 2131821025;
        public static int ln_tracecheck_string_clear = 2131821024;
        public static int ln_tracecheck_string_copy = 2131821026;
        public static int ln_tracecheck_string_copy_to_clipboard = 2131821027;
        public static int ln_tracecheck_string_select_one_log_please = 2131821028;
        
        public static int ln_trackcheck_string_log_detail = 2131821031;
        public static int ln_trackcheck_string_log_method = 2131821032;
        public static int ln_trackcheck_string_log_desc = 2131821030;
        public static int ln_trackcheck_string_log_type = 2131821034;
        public static int ln_trackcheck_string_log_time = 2131821033;
    }
}
