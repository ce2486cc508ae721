package shop.vivtalk;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int app_name = 2131755036;
        public static int btn_rtmp_start = 2131755046;
        public static int btn_rtmp_stop = 2131755047;
        public static int btn_rtmp_change_lens = 2131755045;
        public static int project_id = 2131755198;
        public static int google_storage_bucket = 2131755080;
        public static int gcm_defaultSenderId = 2131755076;
        public static int google_api_key = 2131755077;
        public static int google_crash_reporting_api_key = 2131755079;
        public static int google_app_id = 2131755078;
        public static int btn_go_live = 2131755044;
        public static int live_title = 2131755091;
        public static int live_pass = 2131755089;
        public static int live_type = 2131755092;
        public static int live_fan = 2131755085;
        public static int live_fan_b1 = 2131755086;
        public static int live_fan_b2 = 2131755087;
        public static int live_fan_t = 2131755088;
        public static int live_category = 2131755084;
        public static int live_quality = 2131755090;
    }

    public static final class layout {
        private layout() {}

        public static int activity_rtmp_send = 2131427358;
        public static int activity_live_setting = 2131427356;
        public static int activity_main = 2131427357;
        public static int chatting_layout = 2131427360;
        public static int activity_splash = 2131427359;
    }

    public static final class color {
        private color() {}

        public static int colorPrimary = 2131034159;
        public static int colorPrimaryVariant = 2131034160;
        public static int colorSecondary = 2131034161;
        public static int defaultBackgroundColor = 2131034173;
        public static int colorBackground = 2131034158;
        public static int black = 2131034145;
        public static int white = 2131034872;
        public static int notification_color = 2131034848;
        public static int my_light_primary = 2131034846;
    }

    public static final class id {
        private id() {}

        public static int toolbar = 2131231209;
        public static int surfaceView = 2131231167;
        public static int changeLensButton = 2131230834;
        public static int changeMicButton = 2131230835;
        public static int progressBar = 2131231089;
        public static int rtmp_send_layer = 2131231103;
        public static int btn_go_live = 2131230820;
        public static int imageView = 2131230946;
        public static int webview = 2131231235;
        public static int chatting_webview = 2131230836;
        public static int main = 2131230976;
        public static int startStreamButton = 2131231157;
        public static int splash_logo = 2131231144;
        public static int live_title = 2131230973;
        public static int live_pass = 2131230971;
        public static int live_type = 2131230974;
        public static int live_fan = 2131230969;
        public static int live_fan_layer = 2131230970;
        public static int live_category = 2131230968;
        public static int live_quality = 2131230972;
        public static int textTitle = 2131231192;
        public static int textPass = 2131231187;
        public static int textType = 2131231194;
        public static int textFan = 2131231186;
        public static int textCategory = 2131231184;
        public static int textQuality = 2131231188;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558402;
        public static int ic_launcher_foreground = 2131558401;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 2131165348;
        public static int ic_launcher_background = 2131165347;
        public static int mic_on = 2131165383;
        public static int mic_off = 2131165382;
        public static int intro_logo = 2131165359;
        public static int intro_bak = 2131165358;
        public static int broad_btn_change = 2131165305;
        public static int broad_btn_off = 2131165306;
        public static int broad_btn_on = 2131165307;
        public static int ic_launcher = 2131165346;
        public static int ic_launcher_round = 2131165349;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int network_security_config = 2131951618;
    }

    public static final class style {
        private style() {}

        public static int Theme_MyApp = 2131821169;
    }
}
