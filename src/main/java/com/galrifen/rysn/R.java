package com.galrifen.rysn;

public final class R {

    public static final class anim {
        public static final int actionsheet_dialog_in = 2131230720;
        public static final int actionsheet_dialog_out = 2131230721;
        public static final int bottom_enter = 2131230722;
        public static final int bottom_exit = 2131230723;
        public static final int nice_dialog_enter_anim = 2131230724;
        public static final int nice_dialog_exit_anim = 2131230725;
        public static final int photo_activity_before_enter = 2131230726;
        public static final int photo_activity_before_exit = 2131230727;
        public static final int photo_activity_enter = 2131230728;
        public static final int photo_activity_exit = 2131230729;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int action_sheet_blue = 2131296257;
        public static final int action_sheet_gray = 2131296259;
        public static final int action_sheet_red = 2131296258;
        public static final int alert_dialog_line = 2131296256;
        public static final int dialog_bg_color = 2131296265;
        public static final int sd_color_black = 2131296260;
        public static final int sd_color_blue = 2131296263;
        public static final int sd_color_gray = 2131296264;
        public static final int sd_color_red = 2131296262;
        public static final int sd_color_white = 2131296261;
        public static final int text_clolor_gray = 2131296268;
        public static final int text_clolor_pb_grey = 2131296269;
        public static final int text_color_black = 2131296266;
        public static final int text_color_orange = 2131296267;
        public static final int update_btn_disable = 2131296272;
        public static final int update_btn_negative_disable = 2131296275;
        public static final int update_btn_negative_normal = 2131296273;
        public static final int update_btn_negative_pressed = 2131296274;
        public static final int update_btn_normal = 2131296270;
        public static final int update_btn_pressed = 2131296271;
    }

    public static final class dimen {
        public static final int btn_grey_height = 2131361795;
        public static final int btn_grey_width = 2131361794;
        public static final int btn_orange_height = 2131361797;
        public static final int btn_orange_width = 2131361796;
        public static final int dialog_height = 2131361793;
        public static final int dialog_width = 2131361792;
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int bac_white_one = 2130837508;
        public static final int bg_dialog = 2130837509;
        public static final int bottom_menu_btn_selector = 2130837510;
        public static final int btn_grey_nor = 2130837511;
        public static final int btn_grey_press = 2130837512;
        public static final int btn_red_nor = 2130837513;
        public static final int btn_red_press = 2130837514;
        public static final int corners_bg = 2130837515;
        public static final int corners_bg_press = 2130837516;
        public static final int edit_cursor_line = 2130837517;
        public static final int edit_select_handle = 2130837518;
        public static final int grey_btn_selector = 2130837519;
        public static final int orange_btn_selector = 2130837520;
        public static final int public_sdk_self_ic_launcher = 2130837507;
        public static final int selector_grey_button = 2130837521;
        public static final int selector_negative_button = 2130837522;
        public static final int selector_positive_button = 2130837523;
        public static final int shape_alert_dialog_edit = 2130837524;
        public static final int shape_btn_negative_disable = 2130837525;
        public static final int shape_btn_negative_normal = 2130837526;
        public static final int shape_btn_negative_pressed = 2130837527;
        public static final int shape_btn_positive_disable = 2130837528;
        public static final int shape_btn_positive_normal = 2130837529;
        public static final int shape_btn_positive_pressed = 2130837530;
        public static final int shape_circle_while = 2130837531;
        public static final int shape_update_progress_bar = 2130837532;
        public static final int splash = 2130837506;
    }

    public static final class id {
        public static final int btn_ext_game = 2131165205;
        public static final int btn_remake_to_update = 2131165212;
        public static final int btn_soft_update_now = 2131165202;
        public static final int btn_update_now = 2131165206;
        public static final int cancel_continue_update = 2131165198;
        public static final int cancel_exit_game = 2131165197;
        public static final int capricious_to_update = 2131165209;
        public static final int imageView = 2131165184;
        public static final int layout_popup_window_content = 2131165216;
        public static final int not_to_update = 2131165201;
        public static final int pb_bt_entergame = 2131165188;
        public static final int pb_bt_login = 2131165187;
        public static final int pb_bt_logout = 2131165190;
        public static final int pb_bt_openbbs = 2131165194;
        public static final int pb_bt_openchannel = 2131165192;
        public static final int pb_bt_pay = 2131165189;
        public static final int pb_bt_subrole = 2131165191;
        public static final int pb_bt_switchacc = 2131165193;
        public static final int progress_horizontal = 2131165186;
        public static final int scroll_view_layout_content = 2131165215;
        public static final int soft_update_textview_content = 2131165200;
        public static final int soft_version_num = 2131165199;
        public static final int temporary_no_update = 2131165208;
        public static final int text = 2131165185;
        public static final int text_downloading = 2131165218;
        public static final int tv = 2131165210;
        public static final int tv_popup_window_cancel = 2131165217;
        public static final int tv_popup_window_title = 2131165213;
        public static final int tx_msg = 2131165196;
        public static final int tx_sdk_msg = 2131165195;
        public static final int update_cancel = 2131165219;
        public static final int update_flow_title_textview = 2131165207;
        public static final int update_progressbar = 2131165211;
        public static final int update_textview_content = 2131165204;
        public static final int version_num = 2131165203;
        public static final int view_line = 2131165214;
    }

    public static final class layout {
        public static final int cancel_update = 2130903042;
        public static final int find_new_soft_version = 2130903043;
        public static final int find_new_version = 2130903044;
        public static final int flow_title = 2130903045;
        public static final int layout_notifi = 2130903046;
        public static final int net_exception = 2130903047;
        public static final int popup_window_bottom_layout = 2130903048;
        public static final int public_sdk_self_test = 2130903041;
        public static final int sb_notification = 2130903040;
        public static final int update_remind = 2130903049;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int cancel_text_remind = 2131099690;
        public static final int capricious_update = 2131099699;
        public static final int continue_update = 2131099696;
        public static final int find_new_version = 2131099687;
        public static final int game_tips1 = 2131099649;
        public static final int game_tips10 = 2131099650;
        public static final int game_tips11 = 2131099651;
        public static final int game_tips12 = 2131099652;
        public static final int game_tips2 = 2131099653;
        public static final int game_tips3 = 2131099654;
        public static final int game_tips4 = 2131099655;
        public static final int game_tips5 = 2131099656;
        public static final int game_tips6 = 2131099657;
        public static final int game_tips7 = 2131099658;
        public static final int game_tips8 = 2131099659;
        public static final int game_tips9 = 2131099660;
        public static final int game_tipsval = 2131099661;
        public static final int iflytek_app_id = 2131099662;
        public static final int mercy_remind = 2131099689;
        public static final int net_exception_text = 2131099691;
        public static final int ol_cancel = 2131099663;
        public static final int ol_exitgame = 2131099664;
        public static final int ol_ok = 2131099665;
        public static final int ol_speech_begin = 2131099666;
        public static final int ol_speech_begin_error = 2131099667;
        public static final int ol_tishi = 2131099668;
        public static final int ol_translate_error = 2131099669;
        public static final int ol_weixin_cancel = 2131099670;
        public static final int ol_weixin_notinstall = 2131099671;
        public static final int ol_weixin_success = 2131099672;
        public static final int sb_askupdatefullpkg = 2131099673;
        public static final int sb_askupdatesmallpkg = 2131099674;
        public static final int sb_checknet = 2131099675;
        public static final int sb_downloaddone = 2131099676;
        public static final int sb_downloaderror = 2131099677;
        public static final int sb_gotosettings = 2131099678;
        public static final int sb_nonetwork = 2131099679;
        public static final int sb_permisstion_explainmsg = 2131099680;
        public static final int sb_permisstion_storage = 2131099681;
        public static final int sb_pleasewait = 2131099682;
        public static final int sb_touchonceagain = 2131099683;
        public static final int sb_updateto = 2131099684;
        public static final int sb_updating = 2131099685;
        public static final int sd_notEnoughSpace = 2131099686;
        public static final int temporary_update = 2131099698;
        public static final int update_cancel = 2131099695;
        public static final int update_click_to_agin = 2131099700;
        public static final int update_exit_game = 2131099693;
        public static final int update_flow_title = 2131099692;
        public static final int update_install = 2131099697;
        public static final int update_now = 2131099694;
        public static final int update_remind = 2131099688;
    }

    public static final class style {
        public static final int ActionGeneralDialog = 2131034116;
        public static final int ActionSheetDialogAnimation = 2131034117;
        public static final int AppBaseTheme = 2131034113;
        public static final int AppTheme = 2131034114;
        public static final int Custom_Dialog_Style = 2131034118;
        public static final int Translucent_NoTitle = 2131034122;
        public static final int UnityThemeSelector = 2131034112;
        public static final int ViewLineHorizontal = 2131034120;
        public static final int ViewLineVertical = 2131034121;
        public static final int bottom_animation = 2131034119;
        public static final int morning_loading_dialog = 2131034115;
    }

    public static final class xml {
        public static final int file_paths = 2130968577;
        public static final int morning = 2130968576;
        public static final int service_file_paths = 2130968578;
        public static final int xg_file_paths = 2130968579;
    }
}
