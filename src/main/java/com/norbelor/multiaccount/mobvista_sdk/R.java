package com.norbelor.multiaccount.mobvista_sdk;

public final class R {

    public static final class style {
        public static final int mobvista_style_ratingbar = 2131296618;
    }

    public static final class string {
        public static final int app_name = 2131099674;
    }

    public static final class layout {
        public static final int mobvista_wall = 2130968646;
        public static final int mobvista_wall_click_loading = 2130968647;
        public static final int mobvista_wall_fragment_tablist = 2130968648;
        public static final int mobvista_wall_layout_handler_entry = 2130968649;
        public static final int mobvista_wall_loading = 2130968650;
        public static final int mobvista_wall_ratingbar_wall = 2130968651;
        public static final int mobvista_wall_retry = 2130968652;
        public static final int mobvista_wall_shuffle_fm_main = 2130968653;
    }

    public static final class id {
        public static final int iv_campaign_big = 2131493057;
        public static final int iv_campaign_icon = 2131493060;
        public static final int iv_close = 2131493059;
        public static final int ll_content = 2131493055;
        public static final int ll_level = 2131493062;
        public static final int mobista_wall_ratingbar = 2131493051;
        public static final int mobvista_btn_wall_retry = 2131493053;
        public static final int mobvista_handle_imageview = 2131493048;
        public static final int mobvista_handle_layout = 2131493047;
        public static final int mobvista_handle_newtip_area = 2131493049;
        public static final int mobvista_handle_newtip_iv = 2131493050;
        public static final int mobvista_indicator = 2131493044;
        public static final int mobvista_retry_desc = 2131493052;
        public static final int mobvista_rlayout_title = 2131493043;
        public static final int mobvista_underline_indicator = 2131493045;
        public static final int mobvista_wall_pager = 2131493046;
        public static final int rl_MainRlayout = 2131493054;
        public static final int rl_mark = 2131493058;
        public static final int rl_refurbish = 2131493065;
        public static final int rl_top_big = 2131493056;
        public static final int tv_app_name = 2131493061;
        public static final int tv_dest = 2131493063;
        public static final int tv_install = 2131493064;
    }

    public static final class drawable {
        public static final int mobvista_cm_backward = 2130837630;
        public static final int mobvista_cm_backward_disabled = 2130837631;
        public static final int mobvista_cm_backward_nor = 2130837632;
        public static final int mobvista_cm_backward_selected = 2130837633;
        public static final int mobvista_cm_end_animation = 2130837634;
        public static final int mobvista_cm_exits = 2130837635;
        public static final int mobvista_cm_exits_nor = 2130837636;
        public static final int mobvista_cm_exits_selected = 2130837637;
        public static final int mobvista_cm_forward = 2130837638;
        public static final int mobvista_cm_forward_disabled = 2130837639;
        public static final int mobvista_cm_forward_nor = 2130837640;
        public static final int mobvista_cm_forward_selected = 2130837641;
        public static final int mobvista_cm_head = 2130837642;
        public static final int mobvista_cm_highlight = 2130837643;
        public static final int mobvista_cm_progress = 2130837644;
        public static final int mobvista_cm_refresh = 2130837645;
        public static final int mobvista_cm_refresh_nor = 2130837646;
        public static final int mobvista_cm_refresh_selected = 2130837647;
        public static final int mobvista_cm_tail = 2130837648;
        public static final int mobvista_wall_back_bg = 2130837649;
        public static final int mobvista_wall_bg_pager_title = 2130837650;
        public static final int mobvista_wall_bg_pager_title_sel = 2130837651;
        public static final int mobvista_wall_bg_ratingbar = 2130837652;
        public static final int mobvista_wall_bg_title = 2130837653;
        public static final int mobvista_wall_feed_bg = 2130837654;
        public static final int mobvista_wall_img_back = 2130837655;
        public static final int mobvista_wall_img_line_title = 2130837656;
        public static final int mobvista_wall_img_logo = 2130837657;
        public static final int mobvista_wall_install_download = 2130837658;
        public static final int mobvista_wall_new_tip = 2130837659;
        public static final int mobvista_wall_shape_bg = 2130837660;
        public static final int mobvista_wall_shape_btn = 2130837661;
        public static final int mobvista_wall_shuffle_center_bg = 2130837662;
        public static final int mobvista_wall_shuffle_close = 2130837663;
        public static final int mobvista_wall_shuffle_flush_btn = 2130837664;
        public static final int mobvista_wall_shuffle_refurbish = 2130837665;
        public static final int mobvista_wall_shuffle_round_shape = 2130837666;
        public static final int mobvista_wall_shuffle_shape_btn = 2130837667;
        public static final int mobvista_wall_star_nor = 2130837668;
        public static final int mobvista_wall_star_sel = 2130837669;
        public static final int mobvista_wall_white_shadow = 2130837670;
    }

    public static final class color {
        public static final int mobvista_bg_main = 2131427384;
        public static final int mobvista_black = 2131427385;
        public static final int mobvista_black_grid = 2131427386;
        public static final int mobvista_black_light = 2131427387;
        public static final int mobvista_custom_tab_bg = 2131427388;
        public static final int mobvista_gray = 2131427389;
        public static final int mobvista_green = 2131427390;
        public static final int mobvista_indicator_underline = 2131427391;
        public static final int mobvista_layer_text = 2131427392;
        public static final int mobvista_selected = 2131427393;
        public static final int mobvista_tab_text = 2131427394;
        public static final int mobvista_white = 2131427395;
    }
}
