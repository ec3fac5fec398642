package com.zalrenex.maas360.android.kiosk.lenovo;

/**
  * Automatically generated file. DO NOT MODIFY
  */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class layout {
        public static final int activity_kiosk_activity=0x7f030000;
        public static final int kiosk_pin=0x7f030001;
    }
    public static final class string {
        public static final int action_settings=0x7f070000;
        public static final int app_name=0x7f070001;
        public static final int btn_text_continue=0x7f070002;
        public static final int cancel=0x7f070003;
        public static final int passcode=0x7f070004;
        public static final int submit=0x7f070005;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int admin_password_margin=0x7f060002;
    }
    public static final class color {
        public static final int black=0x7f050000;
        public static final int red=0x7f050001;
        public static final int universal_holo_blue=0x7f050002;
        public static final int white=0x7f050003;
    }
    public static final class xml {
        public static final int accessibility_service_config=0x7f040000;
    }
    public static final class id {
        public static final int btn_holder=0x7f090003;
        public static final int horizontal_separator=0x7f090004;
        public static final int kiosk_admin_password_cancel_button=0x7f090005;
        public static final int kiosk_admin_password_error_text=0x7f090000;
        public static final int kiosk_admin_password_passowrd=0x7f090002;
        public static final int kiosk_admin_password_password_text=0x7f090001;
        public static final int kiosk_admin_password_submit_button=0x7f090006;
    }
    public static final class style {
        public static final int AndroidDefaultButtonStyle=0x7f080000;
        public static final int DeviceOwnershipSpinnerStyle=0x7f080001;
        public static final int MaaS360TransparentTheme=0x7f080002;
    }
}
