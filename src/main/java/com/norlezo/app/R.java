package com.norlezo.app;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001e;
        public static int activity_running = 0x7f0b0020;
        public static int activity_result = 0x7f0b001f;
        public static int activity_history = 0x7f0b001d;
        public static int activity_detail = 0x7f0b001c;
        public static int activity_statistics = 0x7f0b0021;
        public static int dialog_edit_record = 0x7f0b0037;
        public static int dialog_finish_run = 0x7f0b0038;
        public static int item_history_run = 0x7f0b003d;
        public static int item_filter_spinner = 0x7f0b003b;
        public static int item_filter_spinner_dropdown = 0x7f0b003c;
    }

    public static final class id {
        private id() {}
        public static int tvEmpty = 0x7f08023e;
        public static int recyclerView = 0x7f0801b5;
        public static int spinnerActivityType = 0x7f0801ec;
        public static int tvRunTitle = 0x7f08024a;
        public static int tvTitleType = 0x7f080251;
        public static int tvTitle = 0x7f080250;
        public static int tvDuration = 0x7f08023c;
        public static int tvDistance = 0x7f08023b;
        public static int tvCalories = 0x7f080239;
        public static int tvPace = 0x7f080247;
        public static int tvAverageSpeed = 0x7f080236;
        public static int panelStats = 0x7f08019f;
        public static int tvExtraStats = 0x7f08023f;
        public static int tvGpsStatus = 0x7f080241;
        public static int tvGpsWeak = 0x7f080242;
        public static int mapView = 0x7f08013c;
        public static int btnStart = 0x7f08008f;
        public static int btnDiscard = 0x7f080087;
        public static int btnFinish = 0x7f080089;
        public static int btnPause = 0x7f08008c;
        public static int btnResume = 0x7f08008d;
        public static int toolbar = 0x7f080228;
        public static int etTitle = 0x7f0800f7;
        public static int etDuration = 0x7f0800eb;
        public static int etDistance = 0x7f0800ea;
        public static int etLocation = 0x7f0800ee;
        public static int etNotes = 0x7f0800f4;
        public static int etCalories = 0x7f0800e8;
        public static int etStartTime = 0x7f0800f5;
        public static int etElevationGain = 0x7f0800ec;
        public static int etElevationLoss = 0x7f0800ed;
        public static int etAvgSpeed = 0x7f0800e7;
        public static int etMaxSpeed = 0x7f0800f2;
        public static int etDevice = 0x7f0800e9;
        public static int etMinAltitude = 0x7f0800f3;
        public static int etMaxAltitude = 0x7f0800ef;
        public static int etAvgCadence = 0x7f0800e5;
        public static int etMaxCadence = 0x7f0800f0;
        public static int etAvgHeartRate = 0x7f0800e6;
        public static int etMaxHeartRate = 0x7f0800f1;
        public static int etTemperature = 0x7f0800f6;
        public static int etTotalSteps = 0x7f0800f8;
        public static int btnSave = 0x7f08008e;
        public static int btnCancel = 0x7f080085;
        public static int btnLocate = 0x7f08008b;
        public static int btnHistory = 0x7f08008a;
        public static int btnStatistics = 0x7f080090;
        public static int locationPlaceholder = 0x7f08013a;
        public static int tvDate = 0x7f08023a;
        public static int btnViewDetail = 0x7f080091;
        public static int btnDelete = 0x7f080086;
        public static int btnEdit = 0x7f080088;
        public static int btnBackHome = 0x7f080084;
        public static int tvTotalRuns = 0x7f080255;
        public static int tvTotalDistance = 0x7f080253;
        public static int tvTotalDuration = 0x7f080254;
        public static int tvTrendTitle = 0x7f080256;
        public static int tvWeeklyDistance = 0x7f080257;
        public static int tvMonthlyDistance = 0x7f080245;
        public static int barChart = 0x7f080078;
        public static int spinnerSource = 0x7f0801ee;
        public static int spinnerActivity = 0x7f0801eb;
        public static int spinnerMonth = 0x7f0801ed;
        public static int spinnerYear = 0x7f0801ef;
        public static int filterPanel = 0x7f080101;
        public static int cardResult = 0x7f080096;
        public static int cardStats = 0x7f080097;
        public static int rowRunning = 0x7f0801c1;
        public static int rowPaused = 0x7f0801bf;
        public static int rowPeriod = 0x7f0801c0;
        public static int rowNavigation = 0x7f0801be;
        public static int rowBest = 0x7f0801bd;
        public static int labelTotalRuns = 0x7f08012f;
        public static int labelTotalDistance = 0x7f08012e;
        public static int tvLongestDistance = 0x7f080243;
        public static int tvFastestPace = 0x7f080240;
        public static int tvAveragePace = 0x7f080235;
        public static int tvSteps = 0x7f08024f;
        public static int tvElevation = 0x7f08023d;
        public static int tvTotalCount = 0x7f080252;
        public static int tvMessage = 0x7f080244;
        public static int tvSource = 0x7f08024b;
        public static int tvBestPace = 0x7f080238;
        public static int tvBestDistance = 0x7f080237;
        public static int tvActivityDistribution = 0x7f080234;
        public static int tvPeriodBreakdown = 0x7f080249;
        public static int tvSourceDistribution = 0x7f08024c;
        public static int tvNoTrack = 0x7f080246;
        public static int tvPeriod = 0x7f080248;
        public static int tvStatsPrimary = 0x7f08024d;
        public static int tvStatsSecondary = 0x7f08024e;
        public static int action_export = 0x7f08003d;
        public static int action_import = 0x7f08003f;
        public static int action_statistics = 0x7f080045;
        public static int progressFinishHold = 0x7f0801af;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f10013e;
        public static int home_locate = 0x7f10015b;
        public static int home_locating = 0x7f10015c;
        public static int home_location_ready = 0x7f100164;
        public static int home_location_slow = 0x7f100165;
        public static int home_location_failed = 0x7f100160;
        public static int home_permission_needed = 0x7f100167;
        public static int home_location_auth_failed = 0x7f10015d;
        public static int home_location_placeholder = 0x7f100162;
        public static int home_refining = 0x7f100168;
        public static int home_approximate = 0x7f100159;
        public static int home_location_network_failed = 0x7f100161;
        public static int home_last_position = 0x7f10015a;
        public static int home_location_disabled = 0x7f10015f;
        public static int home_location_precise_needed = 0x7f100163;
        public static int home_location_sources_unavailable = 0x7f100166;
        public static int home_location_component_failed = 0x7f10015e;
        public static int location_engine_empty = 0x7f10016b;
        public static int running_location_placeholder = 0x7f1001d8;
        public static int channel_name = 0x7f10014e;
        public static int channel_desc = 0x7f10014d;
        public static int notification_title = 0x7f1001d2;
        public static int notification_done_title = 0x7f1001d1;
        public static int notification_done_text = 0x7f1001d0;
    }

    public static final class menu {
        private menu() {}
        public static int menu_history = 0x7f0d0000;
    }

    public static final class color {
        private color() {}
        public static int colorPrimary = 0x7f050034;
        public static int colorPrimaryDark = 0x7f050035;
        public static int colorAccent = 0x7f05002f;
        public static int colorSuccess = 0x7f050036;
        public static int colorDanger = 0x7f050031;
        public static int colorPause = 0x7f050033;
        public static int colorSurface = 0x7f050037;
        public static int colorTextPrimary = 0x7f050039;
        public static int colorTextSecondary = 0x7f05003a;
        public static int colorLauncherBackground = 0x7f050032;
        public static int colorWarning = 0x7f05003b;
        public static int colorSurfaceRaised = 0x7f050038;
        public static int colorBackground = 0x7f050030;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_locate = 0x7f0700a7;
        public static int ic_run_notification = 0x7f0700af;
        public static int bg_btn_start = 0x7f07008d;
        public static int bg_btn_pause = 0x7f07008c;
        public static int bg_btn_finish = 0x7f07008a;
        public static int bg_btn_outline = 0x7f07008b;
        public static int bg_btn_dialog_primary = 0x7f070089;
        public static int bg_btn_danger_outline = 0x7f070088;
        public static int bg_map_badge = 0x7f07008e;
        public static int ic_launcher_foreground = 0x7f0700a6;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;
    }

    public static final class dimen {
        private dimen() {}
        public static int btn_control_size = 0x7f06006c;
        public static int btn_start_size = 0x7f06006d;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
    }

    public static final class style {
        private style() {}
        public static int Theme_NorleZo = 0x7f110271;
        public static int Theme_NorleZo_Toolbar = 0x7f110272;
    }
}
