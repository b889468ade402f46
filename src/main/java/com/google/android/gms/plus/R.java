package com.google.android.gms.plus;

public final class R {
    public static final class attr {
        public static final int cameraBearing = 2130771998;
        public static final int cameraTargetLat = 2130771999;
        public static final int cameraTargetLng = 2130772000;
        public static final int cameraTilt = 2130772001;
        public static final int cameraZoom = 2130772002;
        public static final int circleCrop = 2130771983;
        public static final int imageAspectRatio = 2130771982;
        public static final int imageAspectRatioAdjust = 2130771981;
        public static final int liteMode = 2130772003;
        public static final int mapType = 2130771997;
        public static final int uiCompass = 2130772004;
        public static final int uiMapToolbar = 2130772012;
        public static final int uiRotateGestures = 2130772005;
        public static final int uiScrollGestures = 2130772006;
        public static final int uiTiltGestures = 2130772007;
        public static final int uiZoomControls = 2130772008;
        public static final int uiZoomGestures = 2130772009;
        public static final int useViewLifecycle = 2130772010;
        public static final int zOrderOnTop = 2130772011;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837758;
        public static final int common_ic_googleplayservices = 2130837759;
        public static final int common_signin_btn_icon_dark = 2130837760;
        public static final int common_signin_btn_icon_disabled_dark = 2130837761;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837762;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837763;
        public static final int common_signin_btn_icon_disabled_light = 2130837764;
        public static final int common_signin_btn_icon_focus_dark = 2130837765;
        public static final int common_signin_btn_icon_focus_light = 2130837766;
        public static final int common_signin_btn_icon_light = 2130837767;
        public static final int common_signin_btn_icon_normal_dark = 2130837768;
        public static final int common_signin_btn_icon_normal_light = 2130837769;
        public static final int common_signin_btn_icon_pressed_dark = 2130837770;
        public static final int common_signin_btn_icon_pressed_light = 2130837771;
        public static final int common_signin_btn_text_dark = 2130837772;
        public static final int common_signin_btn_text_disabled_dark = 2130837773;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837774;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837775;
        public static final int common_signin_btn_text_disabled_light = 2130837776;
        public static final int common_signin_btn_text_focus_dark = 2130837777;
        public static final int common_signin_btn_text_focus_light = 2130837778;
        public static final int common_signin_btn_text_light = 2130837779;
        public static final int common_signin_btn_text_normal_dark = 2130837780;
        public static final int common_signin_btn_text_normal_light = 2130837781;
        public static final int common_signin_btn_text_pressed_dark = 2130837782;
        public static final int common_signin_btn_text_pressed_light = 2130837783;
        public static final int ic_plusone_medium_off_client = 2130837875;
        public static final int ic_plusone_small_off_client = 2130837876;
        public static final int ic_plusone_standard_off_client = 2130837877;
        public static final int ic_plusone_tall_off_client = 2130837878;
        public static final int powered_by_google_dark = 2130838035;
        public static final int powered_by_google_light = 2130838036;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131165230;
        public static final int auth_google_play_services_client_google_display_name = 2131165231;
        public static final int common_android_wear_notification_needs_update_text = 2131165184;
        public static final int common_android_wear_update_text = 2131165185;
        public static final int common_android_wear_update_title = 2131165186;
        public static final int common_google_play_services_api_unavailable_text = 2131165187;
        public static final int common_google_play_services_enable_button = 2131165188;
        public static final int common_google_play_services_enable_text = 2131165189;
        public static final int common_google_play_services_enable_title = 2131165190;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131165191;
        public static final int common_google_play_services_install_button = 2131165192;
        public static final int common_google_play_services_install_text_phone = 2131165193;
        public static final int common_google_play_services_install_text_tablet = 2131165194;
        public static final int common_google_play_services_install_title = 2131165195;
        public static final int common_google_play_services_invalid_account_text = 2131165196;
        public static final int common_google_play_services_invalid_account_title = 2131165197;
        public static final int common_google_play_services_needs_enabling_title = 2131165198;
        public static final int common_google_play_services_network_error_text = 2131165199;
        public static final int common_google_play_services_network_error_title = 2131165200;
        public static final int common_google_play_services_notification_needs_update_title = 2131165201;
        public static final int common_google_play_services_notification_ticker = 2131165202;
        public static final int common_google_play_services_sign_in_failed_text = 2131165203;
        public static final int common_google_play_services_sign_in_failed_title = 2131165204;
        public static final int common_google_play_services_unknown_issue = 2131165205;
        public static final int common_google_play_services_unsupported_text = 2131165206;
        public static final int common_google_play_services_unsupported_title = 2131165207;
        public static final int common_google_play_services_update_button = 2131165208;
        public static final int common_google_play_services_update_text = 2131165209;
        public static final int common_google_play_services_update_title = 2131165210;
        public static final int common_google_play_services_updating_text = 2131165211;
        public static final int common_google_play_services_updating_title = 2131165212;
        public static final int common_open_on_phone = 2131165213;
        public static final int common_signin_button_text = 2131165214;
        public static final int common_signin_button_text_long = 2131165215;
    }

    public static final class id {
        public static final int adjust_height = 2131492899;
        public static final int adjust_width = 2131492900;
        public static final int hybrid = 2131492905;
        public static final int none = 2131492901;
        public static final int normal = 2131492906;
        public static final int satellite = 2131492907;
        public static final int terrain = 2131492908;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {attr.imageAspectRatioAdjust, attr.imageAspectRatio, attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = {attr.mapType, attr.cameraBearing, attr.cameraTargetLat, attr.cameraTargetLng, attr.cameraTilt, attr.cameraZoom, attr.liteMode, attr.uiCompass, attr.uiRotateGestures, attr.uiScrollGestures, attr.uiTiltGestures, attr.uiZoomControls, attr.uiZoomGestures, attr.useViewLifecycle, attr.zOrderOnTop, attr.uiMapToolbar};
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558409;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131099652;
    }

    public static final class style {
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131427350;
        public static final int common_signin_btn_dark_text_default = 2131427351;
        public static final int common_signin_btn_dark_text_disabled = 2131427352;
        public static final int common_signin_btn_dark_text_focused = 2131427353;
        public static final int common_signin_btn_dark_text_pressed = 2131427354;
        public static final int common_signin_btn_default_background = 2131427355;
        public static final int common_signin_btn_light_text_default = 2131427356;
        public static final int common_signin_btn_light_text_disabled = 2131427357;
        public static final int common_signin_btn_light_text_focused = 2131427358;
        public static final int common_signin_btn_light_text_pressed = 2131427359;
        public static final int common_signin_btn_text_dark = 2131427370;
        public static final int common_signin_btn_text_light = 2131427371;
    }
}
