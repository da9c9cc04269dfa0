package com.ixronix.robi.rbregister;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int day_array = 2130903040;
        public static final int message_array = 2130903041;
        public static final int month_array = 2130903042;
        public static final int special_array = 2130903043;

        private array() {
        }
    }

    public static final class color {
        public static final int back_ground = 2131099677;
        public static final int black = 2131099682;
        public static final int list_default = 2131099743;
        public static final int list_select = 2131099744;
        public static final int progress_back = 2131100275;
        public static final int progress_bar = 2131100276;
        public static final int purple_200 = 2131100277;
        public static final int purple_500 = 2131100278;
        public static final int purple_700 = 2131100279;
        public static final int teal_200 = 2131100292;
        public static final int teal_700 = 2131100293;
        public static final int white = 2131100296;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131230859;
        public static final int ic_launcher_foreground = 2131230860;
        public static final int progress_bar = 2131230940;

        private drawable() {
        }
    }

    public static final class id {
        public static final int DaySpinner = 2131296260;
        public static final int MonthSpinner = 2131296263;
        public static final int NameSpinner = 2131296265;
        public static final int ProgressBar = 2131296266;
        public static final int buttonCancel = 2131296348;
        public static final int buttonDate = 2131296349;
        public static final int buttonDelEvent = 2131296350;
        public static final int buttonDelUser = 2131296351;
        public static final int buttonFace = 2131296352;
        public static final int buttonMessage = 2131296353;
        public static final int buttonOK = 2131296354;
        public static final int buttonRegEvent = 2131296356;
        public static final int buttonRegUser = 2131296357;
        public static final int buttonSetRTC = 2131296358;
        public static final int buttonStop = 2131296359;
        public static final int buttonTime = 2131296360;
        public static final int buttonUser = 2131296361;
        public static final int checkInit = 2131296370;
        public static final int checkWeek1 = 2131296371;
        public static final int checkWeek2 = 2131296372;
        public static final int checkWeek3 = 2131296373;
        public static final int checkWeek4 = 2131296374;
        public static final int checkWeek5 = 2131296375;
        public static final int checkWeek6 = 2131296376;
        public static final int checkWeek7 = 2131296377;
        public static final int help = 2131296462;
        public static final int param_center = 2131296569;
        public static final int radio1 = 2131296586;
        public static final int radio11 = 2131296587;
        public static final int radio12 = 2131296588;
        public static final int radio13 = 2131296589;
        public static final int radio14 = 2131296590;
        public static final int radio15 = 2131296591;
        public static final int radio16 = 2131296592;
        public static final int radio17 = 2131296593;
        public static final int radio18 = 2131296594;
        public static final int radio19 = 2131296595;
        public static final int radio2 = 2131296596;
        public static final int radio3 = 2131296597;
        public static final int radio4 = 2131296598;
        public static final int radio5 = 2131296599;
        public static final int radio6 = 2131296600;
        public static final int radio7 = 2131296601;
        public static final int radioGroup = 2131296602;
        public static final int radioGroup2 = 2131296603;
        public static final int radioGroup3 = 2131296604;
        public static final int textBirthDay = 2131296699;
        public static final int textDay = 2131296700;
        public static final int textMessage = 2131296702;
        public static final int textMonth = 2131296703;
        public static final int textPogress = 2131296704;
        public static final int textUser = 2131296709;
        public static final int textUser2 = 2131296710;
        public static final int webview_id = 2131296748;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131492892;
        public static final int activity_param = 2131492893;
        public static final int activity_web_view = 2131492894;

        private layout() {
        }
    }

    public static final class menu {
        public static final int activity_main = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_background = 2131689473;
        public static final int ic_launcher_foreground = 2131689474;
        public static final int ic_launcher_round = 2131689475;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820572;
        public static final int cancel = 2131820580;
        public static final int definition = 2131820585;
        public static final int menu_settings = 2131820627;
        public static final int message_face = 2131820628;
        public static final int ok = 2131820691;
        public static final int text_birthday = 2131820704;
        public static final int text_check = 2131820705;
        public static final int text_checkuser = 2131820706;
        public static final int text_content = 2131820707;
        public static final int text_date = 2131820708;
        public static final int text_day = 2131820709;
        public static final int text_delevent = 2131820710;
        public static final int text_deluser = 2131820711;
        public static final int text_event = 2131820712;
        public static final int text_face = 2131820713;
        public static final int text_help = 2131820714;
        public static final int text_message = 2131820715;
        public static final int text_month = 2131820716;
        public static final int text_progress = 2131820717;
        public static final int text_radio = 2131820718;
        public static final int text_radio2 = 2131820719;
        public static final int text_reguser = 2131820720;
        public static final int text_rtc = 2131820721;
        public static final int text_select = 2131820722;
        public static final int text_stop = 2131820723;
        public static final int text_time = 2131820724;
        public static final int title_activity_main = 2131820725;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_RBRegister = 2131886690;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132017152;
        public static final int data_extraction_rules = 2132017153;

        private xml() {
        }
    }
}
