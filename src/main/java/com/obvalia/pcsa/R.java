package com.obvalia.pcsa;

public final class R {
    public static final class array {
        public static final int exemtions = 2131296256;
    }

    public static final class attr {
        public static final int cameraBearing = 2130771969;
        public static final int cameraTargetLat = 2130771970;
        public static final int cameraTargetLng = 2130771971;
        public static final int cameraTilt = 2130771972;
        public static final int cameraZoom = 2130771973;
        public static final int mapType = 2130771968;
        public static final int marginBottom = 2130771986;
        public static final int marginLeft = 2130771983;
        public static final int marginRight = 2130771985;
        public static final int marginTop = 2130771984;
        public static final int stackOrientation = 2130771982;
        public static final int uiCompass = 2130771974;
        public static final int uiRotateGestures = 2130771975;
        public static final int uiScrollGestures = 2130771976;
        public static final int uiTiltGestures = 2130771977;
        public static final int uiZoomControls = 2130771978;
        public static final int uiZoomGestures = 2130771979;
        public static final int useViewLifecycle = 2130771980;
        public static final int zOrderOnTop = 2130771981;
    }

    public static final class color {
        public static final int White = 2131034123;
        public static final int common_action_bar_splitter = 2131034121;
        public static final int common_signin_btn_dark_text_default = 2131034112;
        public static final int common_signin_btn_dark_text_disabled = 2131034114;
        public static final int common_signin_btn_dark_text_focused = 2131034115;
        public static final int common_signin_btn_dark_text_pressed = 2131034113;
        public static final int common_signin_btn_default_background = 2131034120;
        public static final int common_signin_btn_light_text_default = 2131034116;
        public static final int common_signin_btn_light_text_disabled = 2131034118;
        public static final int common_signin_btn_light_text_focused = 2131034119;
        public static final int common_signin_btn_light_text_pressed = 2131034117;
        public static final int common_signin_btn_text_dark = 2131034124;
        public static final int common_signin_btn_text_light = 2131034125;
        public static final int dialer_button_text = 2131034126;
        public static final int wh_button_text = 2131034122;
    }

    public static final class dimen {
        public static final int devider_margins = 2131230732;
        public static final int emergency_button_text = 2131230733;
        public static final int header_text_size = 2131230724;
        public static final int icon_paddings = 2131230731;
        public static final int menu_buttons_text_size = 2131230729;
        public static final int menu_height = 2131230730;
        public static final int wl_button_margins = 2131230720;
        public static final int wl_button_number_text_size = 2131230727;
        public static final int wl_button_paddings = 2131230728;
        public static final int wl_button_title_text_size = 2131230726;
        public static final int wl_header_text_size = 2131230725;
        public static final int wl_inner_frame_margins = 2131230723;
        public static final int wl_outer_frame_horizontal_paddings = 2131230722;
        public static final int wl_space_padding = 2131230721;
    }

    public static final class drawable {
        public static final int am_logo = 2130837504;
        public static final int cellcontrol = 2130837505;
        public static final int common_signin_btn_icon_dark = 2130837506;
        public static final int common_signin_btn_icon_disabled_dark = 2130837507;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837508;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837509;
        public static final int common_signin_btn_icon_disabled_light = 2130837510;
        public static final int common_signin_btn_icon_focus_dark = 2130837511;
        public static final int common_signin_btn_icon_focus_light = 2130837512;
        public static final int common_signin_btn_icon_light = 2130837513;
        public static final int common_signin_btn_icon_normal_dark = 2130837514;
        public static final int common_signin_btn_icon_normal_light = 2130837515;
        public static final int common_signin_btn_icon_pressed_dark = 2130837516;
        public static final int common_signin_btn_icon_pressed_light = 2130837517;
        public static final int common_signin_btn_text_dark = 2130837518;
        public static final int common_signin_btn_text_disabled_dark = 2130837519;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837520;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837521;
        public static final int common_signin_btn_text_disabled_light = 2130837522;
        public static final int common_signin_btn_text_focus_dark = 2130837523;
        public static final int common_signin_btn_text_focus_light = 2130837524;
        public static final int common_signin_btn_text_light = 2130837525;
        public static final int common_signin_btn_text_normal_dark = 2130837526;
        public static final int common_signin_btn_text_normal_light = 2130837527;
        public static final int common_signin_btn_text_pressed_dark = 2130837528;
        public static final int common_signin_btn_text_pressed_light = 2130837529;
        public static final int emergency_btn_normal = 2130837530;
        public static final int emergency_btn_normal_land = 2130837531;
        public static final int emergency_btn_pressed = 2130837532;
        public static final int emergency_btn_pressed_land = 2130837533;
        public static final int emergency_btn_selector = 2130837534;
        public static final int footer_bckg = 2130837535;
        public static final int footer_button_selector = 2130837536;
        public static final int footer_button_selector_emerg = 2130837537;
        public static final int footer_pressed_bckg = 2130837538;
        public static final int hblock = 2130837539;
        public static final int hblock_old = 2130837540;
        public static final int hclear = 2130837541;
        public static final int header_bckg = 2130837542;
        public static final int ic_plusone_medium_off_client = 2130837543;
        public static final int ic_plusone_small_off_client = 2130837544;
        public static final int ic_plusone_standard_off_client = 2130837545;
        public static final int ic_plusone_tall_off_client = 2130837546;
        public static final int icon = 2130837547;
        public static final int icon_emergency = 2130837548;
        public static final int icon_excemption = 2130837549;
        public static final int icon_navigation = 2130837550;
        public static final int main_bg = 2130837551;
        public static final int vblock = 2130837552;
        public static final int vblock_old = 2130837553;
        public static final int vclear = 2130837554;
        public static final int wl_bckg = 2130837555;
        public static final int wl_bckg_inner = 2130837556;
        public static final int wl_bckg_outer = 2130837557;
        public static final int wl_btn_selector = 2130837558;
        public static final int wl_button_disabled = 2130837559;
        public static final int wl_button_normal = 2130837560;
        public static final int wl_button_pressed = 2130837561;
        public static final int wl_phone_delimiter = 2130837562;
        public static final int wl_title_bckg = 2130837563;
    }

    public static final class id {
        public static final int MainLayout = 2131099680;
        public static final int btnNo = 2131099670;
        public static final int btnYes = 2131099669;
        public static final int buttons_lay = 2131099658;
        public static final int editEmail = 2131099676;
        public static final int editNumber = 2131099674;
        public static final int editPassword = 2131099668;
        public static final int emergency_btn = 2131099657;
        public static final int excemptions_spinner = 2131099677;
        public static final int exemption_emergency_devider = 2131099662;
        public static final int exemption_lay = 2131099661;
        public static final int exemption_reason = 2131099678;
        public static final int horizontal = 2131099653;
        public static final int hybrid = 2131099652;
        public static final int imageView1 = 2131099701;
        public static final int navigation_exemption_devider = 2131099660;
        public static final int navigation_lay = 2131099659;
        public static final int none = 2131099648;
        public static final int normal = 2131099649;
        public static final int number = 2131099703;
        public static final int phone_input = 2131099671;
        public static final int request_btn = 2131099679;
        public static final int satellite = 2131099650;
        public static final int submit = 2131099672;
        public static final int terrain = 2131099651;
        public static final int textEmail = 2131099675;
        public static final int textNumber = 2131099673;
        public static final int textPassword = 2131099667;
        public static final int title = 2131099702;
        public static final int vertical = 2131099654;
        public static final int white_list = 2131099655;
        public static final int white_list_empty = 2131099656;
        public static final int widget136 = 2131099685;
        public static final int widget137 = 2131099689;
        public static final int widget138 = 2131099688;
        public static final int widget139 = 2131099691;
        public static final int widget140 = 2131099687;
        public static final int widget141 = 2131099686;
        public static final int widget151 = 2131099690;
        public static final int widget29 = 2131099664;
        public static final int widget33 = 2131099663;
        public static final int widget34 = 2131099665;
        public static final int widget35 = 2131099666;
        public static final int widget36 = 2131099682;
        public static final int widget43 = 2131099681;
        public static final int widget78 = 2131099683;
        public static final int widget79 = 2131099684;
        public static final int wl_number_1 = 2131099692;
        public static final int wl_number_2 = 2131099693;
        public static final int wl_number_3 = 2131099694;
        public static final int wl_number_4 = 2131099695;
        public static final int wl_number_5 = 2131099696;
        public static final int wl_number_6 = 2131099697;
        public static final int wl_number_7 = 2131099698;
        public static final int wl_number_8 = 2131099699;
        public static final int wl_number_9 = 2131099700;
    }

    public static final class layout {
        public static final int activity_block = 2130903040;
        public static final int block = 2130903041;
        public static final int dialog_enter_password = 2130903042;
        public static final int dialog_enter_phone = 2130903043;
        public static final int dialog_init_password = 2130903044;
        public static final int dialog_request_exemption = 2130903045;
        public static final int main = 2130903046;
        public static final int row_excemption = 2130903047;
        public static final int simple_spinner_item = 2130903048;
        public static final int white_list = 2130903049;
        public static final int white_list_empty = 2130903050;
        public static final int widget_wl_button = 2130903051;
    }

    public static final class string {
        public static final int app_name = 2131165210;
        public static final int auth_client_needs_enabling_title = 2131165204;
        public static final int auth_client_needs_installation_title = 2131165205;
        public static final int auth_client_needs_update_title = 2131165206;
        public static final int auth_client_play_services_err_notification_msg = 2131165207;
        public static final int auth_client_requested_by_msg = 2131165208;
        public static final int auth_client_using_bad_version_title = 2131165203;
        public static final int call_and_ask_pass = 2131165236;
        public static final int call_sms_block = 2131165218;
        public static final int common_google_play_services_enable_button = 2131165190;
        public static final int common_google_play_services_enable_text = 2131165189;
        public static final int common_google_play_services_enable_title = 2131165188;
        public static final int common_google_play_services_install_button = 2131165187;
        public static final int common_google_play_services_install_text_phone = 2131165185;
        public static final int common_google_play_services_install_text_tablet = 2131165186;
        public static final int common_google_play_services_install_title = 2131165184;
        public static final int common_google_play_services_invalid_account_text = 2131165196;
        public static final int common_google_play_services_invalid_account_title = 2131165195;
        public static final int common_google_play_services_network_error_text = 2131165194;
        public static final int common_google_play_services_network_error_title = 2131165193;
        public static final int common_google_play_services_unknown_issue = 2131165197;
        public static final int common_google_play_services_unsupported_text = 2131165199;
        public static final int common_google_play_services_unsupported_title = 2131165198;
        public static final int common_google_play_services_update_button = 2131165200;
        public static final int common_google_play_services_update_text = 2131165192;
        public static final int common_google_play_services_update_title = 2131165191;
        public static final int common_signin_button_text = 2131165201;
        public static final int common_signin_button_text_long = 2131165202;
        public static final int dialog_header_network_error = 2131165242;
        public static final int dialog_header_no_internet = 2131165241;
        public static final int dialog_header_success = 2131165243;
        public static final int dialog_message_excemption_parent_phone_not_configured = 2131165248;
        public static final int dialog_message_excemption_request_failed = 2131165247;
        public static final int dialog_message_excemption_request_sent = 2131165246;
        public static final int dialog_message_network_error = 2131165245;
        public static final int dialog_message_no_internet = 2131165244;
        public static final int disable_confirm = 2131165238;
        public static final int emergency = 2131165223;
        public static final int emergency_chit = 2131165224;
        public static final int empty = 2131165225;
        public static final int enter_parent_pass = 2131165235;
        public static final int enter_phone_number = 2131165216;
        public static final int enter_phone_number_please = 2131165217;
        public static final int error_enter_email_message = 2131165228;
        public static final int error_enter_password_message = 2131165229;
        public static final int error_enter_phone_number_message = 2131165227;
        public static final int error_parent_password_incorrect = 2131165230;
        public static final int eula_accept = 2131165213;
        public static final int eula_refuse = 2131165214;
        public static final int eula_title = 2131165212;
        public static final int exemption_dialog_empty_reasone = 2131165239;
        public static final int exemption_second_part = 2131165250;
        public static final int hello = 2131165209;
        public static final int navigation = 2131165220;
        public static final int parent_email = 2131165231;
        public static final int parent_email_incorrect = 2131165234;
        public static final int parent_pass = 2131165232;
        public static final int parent_password_correct = 2131165237;
        public static final int parent_password_less = 2131165233;
        public static final int phone_number = 2131165226;
        public static final int progress_requesting_exemption = 2131165240;
        public static final int request = 2131165221;
        public static final int request_admin_rights_text = 2131165211;
        public static final int request_exemption = 2131165222;
        public static final int submit = 2131165215;
        public static final int toast_enable_gcm = 2131165249;
        public static final int white_list_numbers = 2131165219;
    }

    public static final class style {
        public static final int BaseBlockScreen = 2131361799;
        public static final int BaseButton = 2131361793;
        public static final int BaseDialog = 2131361798;
        public static final int BaseDialogFullscreenBlack = 2131361795;
        public static final int BaseDialogFullscreenLight = 2131361796;
        public static final int BaseTextView = 2131361794;
        public static final int BaseTheme = 2131361792;
        public static final int BaseTransparent = 2131361797;
        public static final int PCSAADialogFullscreenBlack = 2131361803;
        public static final int PCSABlockScreen = 2131361806;
        public static final int PCSAButton = 2131361801;
        public static final int PCSADialog = 2131361805;
        public static final int PCSADialogFullscreenLight = 2131361804;
        public static final int PCSATextView = 2131361802;
        public static final int PCSATheme = 2131361800;
        public static final int PCSATransparent = 2131361807;
    }

    public static final class styleable {
        public static final int[] ApplicationsStackLayout = {R.attr.stackOrientation, R.attr.marginLeft,
                R.attr.marginTop, R.attr.marginRight, R.attr.marginBottom};
        public static final int ApplicationsStackLayout_marginBottom = 0x00000004;
        public static final int ApplicationsStackLayout_marginLeft = 0x00000001;
        public static final int ApplicationsStackLayout_marginRight = 0x00000003;
        public static final int ApplicationsStackLayout_marginTop = 0x00000002;
        public static final int ApplicationsStackLayout_stackOrientation = 0x00000000;
        public static final int[] MapAttrs = {R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat,
                R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.uiCompass,
                R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures,
                R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle,
                R.attr.zOrderOnTop};
        public static final int MapAttrs_cameraBearing = 0x00000001;
        public static final int MapAttrs_cameraTargetLat = 0x00000002;
        public static final int MapAttrs_cameraTargetLng = 0x00000003;
        public static final int MapAttrs_cameraTilt = 0x00000004;
        public static final int MapAttrs_cameraZoom = 0x00000005;
        public static final int MapAttrs_mapType = 0x00000000;
        public static final int MapAttrs_uiCompass = 0x00000006;
        public static final int MapAttrs_uiRotateGestures = 0x00000007;
        public static final int MapAttrs_uiScrollGestures = 0x00000008;
        public static final int MapAttrs_uiTiltGestures = 0x00000009;
        public static final int MapAttrs_uiZoomControls = 0x0000000a;
        public static final int MapAttrs_uiZoomGestures = 0x0000000b;
        public static final int MapAttrs_useViewLifecycle = 0x0000000c;
        public static final int MapAttrs_zOrderOnTop = 0x0000000d;
    }

    public static final class xml {
        public static final int cellcontrol_admin = 2130968576;
    }
}
