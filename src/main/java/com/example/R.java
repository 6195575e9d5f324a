package com.example;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int black = 2130837506;
        public static int purple_200 = 2130837522;
        public static int purple_500 = 2130837523;
        public static int purple_700 = 2130837524;
        public static int teal_200 = 2130837525;
        public static int teal_700 = 2130837526;
        public static int white = 2130837529;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 2130968604;
        public static int ic_launcher_foreground = 2130968605;
    }

    public static final class id {
        private id() {}
        public static int notif_album_art = 2131034180;
        public static int notif_album_art_large = 2131034181;
        public static int notif_album_large = 2131034182;
        public static int notif_artist = 2131034183;
        public static int notif_artist_large = 2131034184;
        public static int notif_btn_forward_large = 2131034185;
        public static int notif_btn_next = 2131034186;
        public static int notif_btn_next_large = 2131034187;
        public static int notif_btn_play_pause = 2131034188;
        public static int notif_btn_play_pause_large = 2131034189;
        public static int notif_btn_prev = 2131034190;
        public static int notif_btn_prev_large = 2131034191;
        public static int notif_btn_rewind_large = 2131034192;
        public static int notif_title = 2131034193;
        public static int notif_title_large = 2131034194;
    }

    public static final class layout {
        private layout() {}
        public static int notification_media_collapsed = 2131165189;
        public static int notification_media_expanded = 2131165190;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131361793;
    }

    public static final class style {
        private style() {}
        public static int Theme_MyApplication = 2131427338;
    }

    public static final class xml {
        private xml() {}
        public static int automotive_app_desc = 2131558400;
        public static int backup_rules = 2131558401;
        public static int data_extraction_rules = 2131558402;
        public static int file_paths = 2131558403;
    }
}
