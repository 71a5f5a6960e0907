package com.example.quizer;

public final class R {
    private R() {}

    public static final class drawable {
        public static int bannerbg = 0x7f050002;
        public static int google = 0x7f050003;
        public static int ic_launcher_background = 0x7f05000a;
        public static int ic_launcher_foreground = 0x7f05000b;
        public static int ic_target = 0x7f05000c;
        public static int ic_user_placeholder = 0x7f05000d;
        public static int logo_dark = 0x7f05000e;
        public static int logo_light = 0x7f05000f;
        public static int target = 0x7f05001d;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_foreground = 0x7f090001;
        public static int ic_launcher_round = 0x7f090002;

        private mipmap() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f0d0000;
        public static int data_extraction_rules = 0x7f0d0001;
        public static int network_security_config = 0x7f0d0002;

        private xml() {}
    }

    public static final class string {
        public static int app_name = 0x7f0a0001;

        private string() {}
    }

    public static final class array {
        public static int com_google_android_gms_fonts_certs = 0x7f010000;
        public static int com_google_android_gms_fonts_certs_dev = 0x7f010001;

        private array() {}
    }

    public static final class color {
        public static int black = 0x7f030002;
        public static int ic_launcher_background = 0x7f030005;
        public static int primaryColor = 0x7f030008;
        public static int primaryDarkColor = 0x7f030009;
        public static int splash_background = 0x7f03000a;
        public static int white = 0x7f03000d;

        private color() {}
    }

    public static final class style {
        public static int Theme_App_Starting = 0x7f0b0009;
        public static int Theme_Quizer = 0x7f0b000a;

        private style() {}
    }
}
