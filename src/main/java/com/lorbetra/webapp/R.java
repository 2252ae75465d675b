package com.lorbetra.webapp;

public final class R {
    private R() {
    }

    public static final class array {
        public static int app_domains = 2130903040;
        public static int com_google_android_gms_fonts_certs = 2130903041;
        public static int com_google_android_gms_fonts_certs_dev = 2130903042;
        public static int com_google_android_gms_fonts_certs_prod = 2130903043;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int ic_launcher_background = 2131099772;
        public static int ic_splash_background = 2131099773;
        public static int main = 2131100188;
        public static int notificationBackground = 2131100400;
        public static int progress = 2131100418;
        public static int progressBackground = 2131100419;
        public static int splashBackground = 2131100426;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int background_logo = 2131230854;
        public static int bell = 2131230855;
        public static int camera = 2131230864;
        public static int exit = 2131230910;
        public static int home = 2131230915;
        public static int ic_launcher = 2131230926;
        public static int ic_notification = 2131230934;
        public static int ic_notification_large = 2131230935;
        public static int launch_background = 2131230938;
        public static int my_location = 2131230998;
        public static int progress_bar = 2131231016;
        public static int reload = 2131231017;
        public static int splash_image = 2131231018;
        public static int splash_logo = 2131231019;
        public static int storage = 2131231020;

        private drawable() {
        }
    }

    public static final class font {
        public static int roboto = 2131296256;
        public static int roboto_bold = 2131296257;

        private font() {
        }
    }

    public static final class id {
        public static int ProgressBar = 2131361799;
        public static int lin_progress_bar = 2131362165;
        public static int main = 2131362174;
        public static int negativeButton = 2131362251;
        public static int permissionDialogBody = 2131362304;
        public static int positiveButton = 2131362309;
        public static int progress_loader = 2131362323;
        public static int splash = 2131362389;
        public static int splash_logo = 2131362390;
        public static int splash_screen = 2131362391;
        public static int swipeContainer = 2131362424;
        public static int webview = 2131362511;

        private id() {
        }
    }

    public static final class layout {
        public static int camera_rationale = 2131558430;
        public static int location_rationale = 2131558452;
        public static int main = 2131558458;
        public static int notification_rationale = 2131558509;
        public static int splash = 2131558525;
        public static int storage_rationale = 2131558527;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;
        public static int splash_image = 2131755011;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131951644;
        public static int app_url = 2131951645;
        public static int attention = 2131951647;
        public static int camera_dialog_body = 2131951661;
        public static int camera_dialog_body_settings = 2131951662;
        public static int channel_description_saved_searches = 2131951663;
        public static int channel_description_system = 2131951664;
        public static int channel_id_saved_searches = 2131951665;
        public static int channel_id_system = 2131951666;
        public static int channel_name_saved_searches = 2131951667;
        public static int channel_name_system = 2131951668;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951675;
        public static int default_web_client_id = 2131951720;
        public static int en_mobile_url = 2131951722;
        public static int error_could_not_take_photo = 2131951724;
        public static int error_sd_card_not_mounted = 2131951726;
        public static int exit = 2131951727;
        public static int facebook_access_token_error = 2131951731;
        public static int facebook_app_id = 2131951732;
        public static int facebook_client_token = 2131951733;
        public static int facebook_login_path = 2131951734;
        public static int fb_login_protocol_scheme = 2131951738;
        public static int firebase_database_url = 2131951740;
        public static int gcm_defaultSenderId = 2131951741;
        public static int google_api_key = 2131951742;
        public static int google_app_id = 2131951743;
        public static int google_crash_reporting_api_key = 2131951744;
        public static int google_server_client_id = 2131951745;
        public static int google_storage_bucket = 2131951746;
        public static int got_it = 2131951747;
        public static int home = 2131951750;
        public static int images = 2131951752;
        public static int klaida = 2131951756;
        public static int location_dialog_body = 2131951757;
        public static int location_dialog_body_settings = 2131951758;
        public static int lt_mobile_url = 2131951759;
        public static int ok = 2131951863;
        public static int payment_page_url_path = 2131951870;
        public static int payment_page_url_path2 = 2131951871;
        public static int permission_gps_rationale = 2131951872;
        public static int permission_upload_rationale = 2131951873;
        public static int permissions_denied = 2131951874;
        public static int permissions_location_denied = 2131951875;
        public static int project_id = 2131951876;
        public static int push_dialog_body = 2131951877;
        public static int push_dialog_body_settings = 2131951878;
        public static int reload = 2131951881;
        public static int retry = 2131951882;
        public static int ru_mobile_url = 2131951883;
        public static int saved_searches_cookie_name = 2131951884;
        public static int saved_searches_path = 2131951885;
        public static int settings = 2131951891;
        public static int share_title = 2131951892;
        public static int skip = 2131951895;
        public static int storage_dialog_body = 2131951897;
        public static int storage_dialog_body_settings = 2131951898;
        public static int stripe_payment_create = 2131952172;
        public static int stripe_payment_path = 2131952176;
        public static int stripe_payment_redirect = 2131952177;
        public static int stripe_publishable_key = 2131952250;
        public static int stripe_publishable_key_test = 2131952251;
        public static int token_sync_url_path = 2131952323;
        public static int unsubscribe = 2131952324;
        public static int unsubscribe_url_path = 2131952325;
        public static int update_action = 2131952326;
        public static int update_content = 2131952327;
        public static int update_title = 2131952328;
        public static int upload_images = 2131952329;
        public static int warning_dialog_heading = 2131952331;
        public static int warning_no_internet = 2131952332;

        private string() {
        }
    }

    public static final class style {
        public static int AlertDialogTheme = 2132017154;
        public static int AppTheme = 2132017164;
        public static int Theme_App_Starting = 2132017746;
        public static int UpdateDialogAnimation = 2132017967;

        private style() {
        }
    }
}
