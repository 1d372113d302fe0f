package com.yx.basic;

public final class R {
    private R() {
    }

    public static final class array {
        public static int scheme_match = 2130903086;

        private array() {
        }
    }

    public static final class color {
        public static int alert_bg = 2131099680;
        public static int statusBarColorNight = 2131100404;
        public static int statusBarColorNight_hk = 2131100405;
        public static int textColorPrimary = 2131100485;
        public static int text_black = 2131100495;

        private color() {
        }
    }

    public static final class id {
        public static int tv_content = 2131365806;
        public static int tv_one = 2131366198;
        public static int tv_three = 2131366538;
        public static int tv_two = 2131366620;

        private id() {
        }
    }

    public static final class layout {
        public static int dialog_alert = 2131558688;

        private layout() {
        }
    }

    public static final class string {
        public static int basic_HSTECH = 2131820856;
        public static int basic_ablum_select_failed = 2131820857;
        public static int basic_ablum_select_pic_too_large = 2131820858;
        public static int basic_ablum_upload = 2131820859;
        public static int basic_ago = 2131820860;
        public static int basic_all = 2131820861;
        public static int basic_all_photo = 2131820862;
        public static int basic_all_photo_videos = 2131820863;
        public static int basic_all_videos = 2131820864;
        public static int basic_app_miss_permissions = 2131820865;
        public static int basic_app_singnature_invalid = 2131820866;
        public static int basic_app_singnature_invalid_desc = 2131820867;
        public static int basic_camera_no_ready = 2131820868;
        public static int basic_camera_open_fail = 2131820869;
        public static int basic_cancel = 2131820870;
        public static int basic_cds = 2131820871;
        public static int basic_china_mobile = 2131820872;
        public static int basic_china_telecom = 2131820873;
        public static int basic_china_unicom = 2131820874;
        public static int basic_choose_from_album = 2131820875;
        public static int basic_commodity = 2131820876;
        public static int basic_confirm = 2131820877;
        public static int basic_continue = 2131820878;
        public static int basic_cryptos = 2131820879;
        public static int basic_currency = 2131820880;
        public static int basic_day = 2131820881;
        public static int basic_delist = 2131820882;
        public static int basic_denied_can_not_read_pic = 2131820883;
        public static int basic_file_no_exist = 2131820884;
        public static int basic_file_select_pic_too_large = 2131820885;
        public static int basic_fixed = 2131820886;
        public static int basic_friday = 2131820887;
        public static int basic_friday_short = 2131820888;
        public static int basic_from_folder = 2131820889;
        public static int basic_fund = 2131820890;
        public static int basic_future = 2131820891;
        public static int basic_get_file_failed = 2131820892;
        public static int basic_get_pic_failed = 2131820893;
        public static int basic_go_set = 2131820894;
        public static int basic_hkHSCCI = 2131820895;
        public static int basic_hkHSCEI = 2131820896;
        public static int basic_hkHSI = 2131820897;
        public static int basic_hkSPHKGEM = 2131820898;
        public static int basic_hkVHSI = 2131820899;
        public static int basic_hk_stock = 2131820900;
        public static int basic_hour = 2131820901;
        public static int basic_hs_stock = 2131820902;
        public static int basic_illegal_token = 2131820903;
        public static int basic_later = 2131820905;
        public static int basic_lose_efficacy = 2131820906;
        public static int basic_maybe_user_cancel_scan_operation = 2131820907;
        public static int basic_minute = 2131820908;
        public static int basic_miss_camera_permissions_please_agree_permissions = 2131820909;
        public static int basic_monday = 2131820910;
        public static int basic_monday_short = 2131820911;
        public static int basic_month = 2131820912;
        public static int basic_multi_asset = 2131820913;
        public static int basic_no_authorize_sava_picture = 2131820914;
        public static int basic_no_net = 2131820915;
        public static int basic_num_unit_des = 2131820916;
        public static int basic_one_hour = 2131820917;
        public static int basic_one_minute = 2131820918;
        public static int basic_page_not_support_feature = 2131820919;
        public static int basic_pic_scaling_failed = 2131820920;
        public static int basic_recent_trade = 2131820921;
        public static int basic_request_camera_permissions_failed = 2131820922;
        public static int basic_saturday = 2131820923;
        public static int basic_saturday_short = 2131820924;
        public static int basic_save_fail = 2131820925;
        public static int basic_save_success_path = 2131820926;
        public static int basic_scan = 2131820927;
        public static int basic_scan_fail = 2131820928;
        public static int basic_second = 2131820929;
        public static int basic_shINDEX = 2131820930;
        public static int basic_startupINDEX = 2131820931;
        public static int basic_stock = 2131820932;
        public static int basic_stock_hold = 2131820933;
        public static int basic_sunday = 2131820934;
        public static int basic_sunday_short = 2131820935;
        public static int basic_szINDEX = 2131820936;
        public static int basic_take_pic = 2131820937;
        public static int basic_thursday = 2131820938;
        public static int basic_thursday_short = 2131820939;
        public static int basic_today = 2131820940;
        public static int basic_tomorrow = 2131820941;
        public static int basic_tuesday = 2131820942;
        public static int basic_tuesday_short = 2131820943;
        public static int basic_unknown = 2131820944;
        public static int basic_unknown_net = 2131820945;
        public static int basic_usDJIA = 2131820946;
        public static int basic_usNDX = 2131820947;
        public static int basic_usSPX = 2131820948;
        public static int basic_us_option = 2131820949;
        public static int basic_us_stock = 2131820950;
        public static int basic_use_camera_shoot = 2131820951;
        public static int basic_user_canceled_action = 2131820952;
        public static int basic_web_ssl_error = 2131820953;
        public static int basic_wednesday = 2131820954;
        public static int basic_wednesday_short = 2131820955;
        public static int basic_year = 2131820956;
        public static int basic_yesterday = 2131820957;
        public static int camera_permission_denied_tips_pattern = 2131821082;
        public static int grant = 2131822180;
        public static int just_moment = 2131822575;
        public static int later = 2131822613;
        public static int minute_age = 2131822897;
        public static int permission_denied_dialog_title = 2131823441;
        public static int permission_denied_tips = 2131823442;
        public static int storage_permission_denied_tips_pattern = 2131824660;

        private string() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132017152;

        private xml() {
        }
    }

}
