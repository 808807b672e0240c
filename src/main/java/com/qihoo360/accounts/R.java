package com.qihoo360.accounts;

public final class R {

    public static final class style {
        public static final int qihoo_accounts_dialog_style;
        public static final int qihoo_accounts_top_title_style = 2131296256;
        public static final int qihoo_accounts_top_title_text_style = 2131296257;
        public static final int qihoo_accounts_top_title_back_style = 2131296258;
        public static final int qihoo_accounts_note_text_style = 2131296259;
        public static final int qihoo_accounts_tip_text_style = 2131296260;
        public static final int qihoo_accounts_account_text_style = 2131296261;
        public static final int qihoo_accounts_main_btn_style = 2131296262;
        public static final int qihoo_accounts_second_btn_style = 2131296263;
        public static final int qihoo_accounts_link_btn_style = 2131296264;
        public static final int qihoo_accounts_input_show_btn_style = 2131296265;
        public static final int qihoo_accounts_input_delete_btn_style = 2131296266;
        public static final int qihoo_accounts_input_text_style = 2131296267;
        public static final int qihoo_accounts_pwd_input_text_style = 2131296268;
        public static final int qihoo_accounts_dialog_exit_style = 2131296270;

        public style() {
        }

        static {
            qihoo_accounts_dialog_style = 2131296269;
        }
    }

    public static final class string {
        public static final int btn_login = 2131230721;
        public static final int login_forget_pwd = 2131230720;
        public static final int login_pwd_hint = 2131230722;
        public static final int qihoo_account_select_account_no_account_note = 2131230736;
        public static final int qihoo_account_select_account_register = 2131230735;
        public static final int qihoo_account_select_account_loginother = 2131230734;
        public static final int qihoo_account_select_account_title = 2131230733;
        public static final int qihoo_accounts_image_captcha_hint = 2131230723;
        public static final int qihoo_accounts_show_password;
        public static final int qihoo_accounts_hide_password;
        public static final int qihoo_accounts_auto_read_license = 2131230726;
        public static final int qihoo_accounts_webview_findpwd = 2131230727;
        public static final int qihoo_accounts_webview_lisence;
        public static final int qihoo_accounts_webview_close = 2131230729;
        public static final int qihoo_accounts_webview_findpwd_skin;
        public static final int qihoo_accounts_image_captcha_null;
        public static final int qihoo_accounts_image_captcha_error;
        public static final int qihoo_accounts_login_top_title;
        public static final int qihoo_accounts_login_account_hint;
        public static final int qihoo_accounts_login_password_hint = 2131230739;
        public static final int qihoo_accounts_login_forget_password = 2131230740;
        public static final int qihoo_accounts_login_quick_register = 2131230741;
        public static final int qihoo_accounts_login_btn_text = 2131230742;
        public static final int qihoo_accounts_login_error_captcha;
        public static final int qihoo_accounts_login_error_active_email;
        public static final int qihoo_accounts_login_pwd_error_first;
        public static final int qihoo_accounts_login_pwd_error_last;
        public static final int qihoo_accounts_register_phone = 2131230747;
        public static final int qihoo_accounts_register_email = 2131230748;
        public static final int qihoo_accounts_register_other = 2131230749;
        public static final int qihoo_accounts_register_top_title = 2131230750;
        public static final int qihoo_accounts_register_btn_text = 2131230751;
        public static final int qihoo_accounts_register_license = 2131230752;
        public static final int qihoo_accounts_register_error_license;
        public static final int qihoo_accounts_findpwd_by_mobile_title;
        public static final int qihoo_accounts_findpwd_by_mobile_next = 2131230755;
        public static final int qihoo_accounts_findpwd_by_mobile_hint = 2131230756;
        public static final int qihoo_accounts_findpwd_by_mobile_save = 2131230757;
        public static final int qihoo_accounts_findpwd_by_other = 2131230758;
        public static final int qihoo_accounts_register_password_hint = 2131230759;
        public static final int qihoo_accounts_register_up_sms_tips_first;
        public static final int qihoo_accounts_register_up_sms_tips;
        public static final int qihoo_accounts_register_up_sms_tips_last;
        public static final int qihoo_accounts_register_down_sms_account_hint = 2131230763;
        public static final int qihoo_accounts_register_down_sms_captcha_your_phone = 2131230764;
        public static final int qihoo_accounts_register_down_sms_captcha_hint = 2131230765;
        public static final int qihoo_accounts_register_down_sms_captcha_send_click;
        public static final int qihoo_accounts_register_down_sms_captcha_send_time_first;
        public static final int qihoo_accounts_register_down_sms_captcha_send_time_last;
        public static final int qihoo_accounts_register_email_account_hint;
        public static final int qihoo_accounts_register_email_tips = 2131230770;
        public static final int qihoo_accounts_register_email_active_tips = 2131230771;
        public static final int qihoo_accounts_register_email_commit = 2131230772;
        public static final int qihoo_accounts_valid_email_error_null;
        public static final int qihoo_accounts_valid_email_error_blankspace;
        public static final int qihoo_accounts_valid_email_error_no_email;
        public static final int qihoo_accounts_valid_phone_error_null;
        public static final int qihoo_accounts_valid_phone_error_blankspace;
        public static final int qihoo_accounts_valid_phone_error_no_number;
        public static final int qihoo_accounts_valid_password_error_null;
        public static final int qihoo_accounts_valid_password_error_blankspace;
        public static final int qihoo_accounts_valid_password_error_length_short;
        public static final int qihoo_accounts_valid_password_error_length_long;
        public static final int qihoo_accounts_valid_password_error_chinese;
        public static final int qihoo_accounts_valid_password_error_samechars;
        public static final int qihoo_accounts_valid_password_error_continuous;
        public static final int qihoo_accounts_valid_password_error_weak;
        public static final int qihoo_accounts_valid_login_error_empty_username;
        public static final int qihoo_accounts_dialog_doing_login;
        public static final int qihoo_accounts_dialog_doing_register;
        public static final int qihoo_accounts_dialog_doing_commit;
        public static final int qihoo_accounts_dialog_doing_send;
        public static final int qihoo_accounts_dialog_doing_send_again;
        public static final int qihoo_accounts_dialog_doing_loading;
        public static final int qihoo_accounts_dialog_error_reg_title;
        public static final int qihoo_accounts_dialog_error_login_title;
        public static final int qihoo_accounts_dialog_error_active_title;
        public static final int qihoo_accounts_dialog_error_btn_cancel = 2131230797;
        public static final int qihoo_accounts_dialog_error_btn_confirm = 2131230798;
        public static final int qihoo_accounts_dialog_error_btn_cancel_reg;
        public static final int qihoo_accounts_dialog_error_btn_confirm_reg;
        public static final int qihoo_accounts_dialog_error_btn_cancel_active;
        public static final int qihoo_accounts_dialog_error_btn_confirm_active;
        public static final int qihoo_accounts_dialog_error_btn_cancel_login_active;
        public static final int qihoo_accounts_dialog_error_btn_confirm_login_active;
        public static final int qihoo_accounts_dialog_error_message_default;
        public static final int qihoo_accounts_dialog_error_message_active;
        public static final int qihoo_accounts_dialog_error_login_message_default = 2131230807;
        public static final int qihoo_accounts_dialog_error_reg_mobile_message_default_first;
        public static final int qihoo_accounts_dialog_error_reg_email_message_default_first;
        public static final int qihoo_accounts_dialog_error_out_of_valid_time;
        public static final int qihoo_accounts_dialog_error_reg_message_default_last;
        public static final int qihoo_accounts_dialog_error_commit_captcha_message_default = 2131230811;
        public static final int qihoo_accounts_dialog_error_send_again_message_default = 2131230812;
        public static final int qihoo_accounts_dialog_error_no_network;
        public static final int qihoo_accounts_dialog_error_up_reg_cannot_send;
        public static final int qihoo_accounts_dialog_error_bad_data;
        public static final int qihoo_accounts_dialog_error_empty_captcha;
        public static final int qihoo_accounts_dialog_error_no_captcha;
        public static final int qihoo_accounts_dialog_error_ssl_exception;
        public static final int qihoo_accounts_dialog_error_trans_data;
        public static final int qihoo_accounts_dialog_error_connect_timeout;
        public static final int qihoo_accounts_dialog_error_trans_timeout;
        public static final int qihoo_accounts_dialog_error_http_error;

        static {
            qihoo_accounts_dialog_doing_commit = 2131230790;
            qihoo_accounts_dialog_doing_loading = 2131230793;
            qihoo_accounts_dialog_doing_login = 2131230788;
            qihoo_accounts_dialog_doing_register = 2131230789;
            qihoo_accounts_dialog_doing_send = 2131230791;
            qihoo_accounts_dialog_doing_send_again = 2131230792;
            qihoo_accounts_dialog_error_active_title = 2131230796;
            qihoo_accounts_dialog_error_bad_data = 2131230816;
            qihoo_accounts_dialog_error_btn_cancel_active = 2131230801;
            qihoo_accounts_dialog_error_btn_cancel_login_active = 2131230803;
            qihoo_accounts_dialog_error_btn_cancel_reg = 2131230799;
            qihoo_accounts_dialog_error_btn_confirm_active = 2131230802;
            qihoo_accounts_dialog_error_btn_confirm_login_active = 2131230804;
            qihoo_accounts_dialog_error_btn_confirm_reg = 2131230800;
            qihoo_accounts_dialog_error_connect_timeout = 2131230821;
            qihoo_accounts_dialog_error_empty_captcha = 2131230818;
            qihoo_accounts_dialog_error_http_error = 2131230823;
            qihoo_accounts_dialog_error_login_title = 2131230795;
            qihoo_accounts_dialog_error_message_active = 2131230806;
            qihoo_accounts_dialog_error_message_default = 2131230805;
            qihoo_accounts_dialog_error_no_captcha = 2131230817;
            qihoo_accounts_dialog_error_no_network = 2131230814;
            qihoo_accounts_dialog_error_out_of_valid_time = 2131230815;
            qihoo_accounts_dialog_error_reg_email_message_default_first = 2131230809;
            qihoo_accounts_dialog_error_reg_message_default_last = 2131230810;
            qihoo_accounts_dialog_error_reg_mobile_message_default_first = 2131230808;
            qihoo_accounts_dialog_error_reg_title = 2131230794;
            qihoo_accounts_dialog_error_ssl_exception = 2131230819;
            qihoo_accounts_dialog_error_trans_data = 2131230820;
            qihoo_accounts_dialog_error_trans_timeout = 2131230822;
            qihoo_accounts_dialog_error_up_reg_cannot_send = 2131230813;
            qihoo_accounts_findpwd_by_mobile_title = 2131230754;
            qihoo_accounts_hide_password = 2131230725;
            qihoo_accounts_image_captcha_error = 2131230732;
            qihoo_accounts_image_captcha_null = 2131230731;
            qihoo_accounts_login_account_hint = 2131230738;
            qihoo_accounts_login_error_active_email = 2131230744;
            qihoo_accounts_login_error_captcha = 2131230743;
            qihoo_accounts_login_pwd_error_first = 2131230745;
            qihoo_accounts_login_pwd_error_last = 2131230746;
            qihoo_accounts_login_top_title = 2131230737;
            qihoo_accounts_register_down_sms_captcha_send_click = 2131230766;
            qihoo_accounts_register_down_sms_captcha_send_time_first = 2131230767;
            qihoo_accounts_register_down_sms_captcha_send_time_last = 2131230768;
            qihoo_accounts_register_email_account_hint = 2131230769;
            qihoo_accounts_register_error_license = 2131230753;
            qihoo_accounts_register_up_sms_tips = 2131230761;
            qihoo_accounts_register_up_sms_tips_first = 2131230760;
            qihoo_accounts_register_up_sms_tips_last = 2131230762;
            qihoo_accounts_show_password = 2131230724;
            qihoo_accounts_valid_email_error_blankspace = 2131230774;
            qihoo_accounts_valid_email_error_no_email = 2131230775;
            qihoo_accounts_valid_email_error_null = 2131230773;
            qihoo_accounts_valid_login_error_empty_username = 2131230787;
            qihoo_accounts_valid_password_error_blankspace = 2131230780;
            qihoo_accounts_valid_password_error_chinese = 2131230783;
            qihoo_accounts_valid_password_error_continuous = 2131230785;
            qihoo_accounts_valid_password_error_length_long = 2131230782;
            qihoo_accounts_valid_password_error_length_short = 2131230781;
            qihoo_accounts_valid_password_error_null = 2131230779;
            qihoo_accounts_valid_password_error_samechars = 2131230784;
            qihoo_accounts_valid_password_error_weak = 2131230786;
            qihoo_accounts_valid_phone_error_blankspace = 2131230777;
            qihoo_accounts_valid_phone_error_no_number = 2131230778;
            qihoo_accounts_valid_phone_error_null = 2131230776;
            qihoo_accounts_webview_findpwd_skin = 2131230730;
            qihoo_accounts_webview_lisence = 2131230728;
        }
    }

    public static final class layout {
        public static final int qihoo_accounts_add_account_activity;
        public static final int qihoo_accounts_dialog_do_error = 2130903137;
        public static final int qihoo_accounts_dialog_do_error_new;
        public static final int qihoo_accounts_dialog_doing;
        public static final int qihoo_accounts_findpwd_mobile_captcha_view = 2130903140;
        public static final int qihoo_accounts_findpwd_mobile_view = 2130903141;
        public static final int qihoo_accounts_findpwd_save_pwd_view = 2130903142;
        public static final int qihoo_accounts_findpwd_view = 2130903143;
        public static final int qihoo_accounts_login_view = 2130903144;
        public static final int qihoo_accounts_login_view_new = 2130903145;
        public static final int qihoo_accounts_qaet_item;
        public static final int qihoo_accounts_qaet_view;
        public static final int qihoo_accounts_register_down_sms_captcha_view = 2130903148;
        public static final int qihoo_accounts_register_down_sms_view = 2130903149;
        public static final int qihoo_accounts_register_down_sms_view_new = 2130903150;
        public static final int qihoo_accounts_register_email_active_view = 2130903151;
        public static final int qihoo_accounts_register_email_view = 2130903152;
        public static final int qihoo_accounts_register_email_view_new = 2130903153;
        public static final int qihoo_accounts_register_up_sms_view = 2130903154;
        public static final int qihoo_accounts_register_view = 2130903155;
        public static final int qihoo_accounts_register_view_new = 2130903156;
        public static final int qihoo_accounts_select_account_activity;
        public static final int qihoo_accounts_select_account_item;
        public static final int qihoo_accounts_top_title = 2130903159;
        public static final int qihoo_accounts_webview_activity;
        public static final int qihoo_accounts_webview_top_title = 2130903161;
        public static final int qihoo_accounts_webview_view = 2130903162;

        public layout() {
        }

        static {
            qihoo_accounts_add_account_activity = 2130903136;
            qihoo_accounts_dialog_do_error_new = 2130903138;
            qihoo_accounts_dialog_doing = 2130903139;
            qihoo_accounts_qaet_item = 2130903146;
            qihoo_accounts_qaet_view = 2130903147;
            qihoo_accounts_select_account_activity = 2130903157;
            qihoo_accounts_select_account_item = 2130903158;
            qihoo_accounts_webview_activity = 2130903160;
        }
    }

    public static final class id {
        public static final int titlebar = 2131427363;
        public static final int btn_account_clear = 2131427820;
        public static final int qihoo_accounts_top_back;
        public static final int qihoo_accounts_top_title;
        public static final int qihoo_accounts_login_top_back;
        public static final int qihoo_accounts_register_up_sms_layout;
        public static final int qihoo_accounts_webview_top_title;
        public static final int qihoo_accounts_webview_view = 2131427893;
        public static final int webview_top_back;
        public static final int webview_top_close;
        public static final int web_view;
        public static final int webview_rotate_image;
        public static final int qihoo_accounts_dialog_lay_title = 2131427771;
        public static final int qihoo_accounts_dialog_lay_content = 2131427772;
        public static final int qihoo_accounts_dialog_divider = 2131427773;
        public static final int add_accounts_dialog_error_layout = 2131427768;
        public static final int add_accounts_dialog_error_title = 2131427764;
        public static final int add_accounts_dialog_error_title_icon;
        public static final int add_accounts_dialog_error_title_text;
        public static final int add_accounts_dialog_error_message_text;
        public static final int add_accounts_dialog_error_ok_btn;
        public static final int add_accounts_dialog_error_cancel_btn;
        public static final int dialog_rotate_layout;
        public static final int dialog_rotate_image;
        public static final int dialog_rotate_text;
        public static final int qihoo_accounts_findpwd_view;
        public static final int qihoo_accounts_findpwd_by_mobile_layout;
        public static final int findpwd_by_mobile_view;
        public static final int qihoo_accounts_reg_down_sms_captcha_layout;
        public static final int findpwd_by_mobile_captcha_phone_tip = 2131427778;
        public static final int findpwd_by_mobile_captcha_view;
        public static final int qihoo_accounts_findpwd_step3_layout;
        public static final int qihoo_accounts_findpwd_step2_layout;
        public static final int qihoo_accounts_findpwd_step1_layout;
        public static final int findpwd_by_mobile_text;
        public static final int findpwd_by_mobile_delete_tel;
        public static final int findpwd_by_mobile_next;
        public static final int findpwd_by_other_button;
        public static final int findpwd_by_mobile_captcha_delete;
        public static final int findpwd_by_mobile_captcha_text;
        public static final int findpwd_by_mobile_captcha_send_click;
        public static final int findpwd_by_mobile_captcha_commit;
        public static final int findpwd_by_mobile_captcha_phone;
        public static final int findpwd_by_mobile_savePwd_psw_layout;
        public static final int findpwd_by_mobile_savePwd_delete_password;
        public static final int findpwd_by_mobile_savePwd_passwd_input;
        public static final int findpwd_by_mobile_savePwd_show_password;
        public static final int findpwd_by_mobile_savePwd_click;
        public static final int findpwd_by_mobile_savePwd_pwd = 2131427792;
        public static final int findpwd_by_mobile_savePwd;
        public static final int qihoo_accounts_login_psw = 2131427807;
        public static final int login_forget_password;
        public static final int login_quick_register;
        public static final int login_click;
        public static final int login_captcha_layout;
        public static final int login_view;
        public static final int qihoo_accounts_login;
        public static final int qaet_autoComplete;
        public static final int qaet_delete;
        public static final int select_account_list;
        public static final int login_qaet_account;
        public static final int qihoo_accounts_login_psw_layout;
        public static final int login_password;
        public static final int login_delete_password;
        public static final int login_show_password;
        public static final int lay_pwd = 2131427846;
        public static final int login_captcha_imageView;
        public static final int login_delete_captcha_btn;
        public static final int login_captcha_text;
        public static final int qihoo_accounts_login_top_title_layout = 2131427804;
        public static final int login_account_head = 2131427819;
        public static final int qihoo_accounts_login_account_layout;
        public static final int qihoo_accounts_register;
        public static final int qihoo_accounts_lisence_layout = 2131427842;
        public static final int qihoo_accounts_login_top_title = 2131427886;
        public static final int select_account_note = 2131427887;
        public static final int login_other_bt;
        public static final int register_bt;
        public static final int select_item_username_textview;
        public static final int select_item_bt = 2131427891;
        public static final int qihoo_accounts_email_lisence_layout = 2131427864;
        public static final int register_email_editext = 2131427868;
        public static final int register_email_tip = 2131427848;
        public static final int qihoo_accounts_register_email_layout;
        public static final int rigster_email_active_tip = 2131427850;
        public static final int register_email_active_view;
        public static final int qihoo_accounts_register_email_active_layout;
        public static final int register_email_addr;
        public static final int register_email;
        public static final int register_email_submit;
        public static final int register_email_button;
        public static final int qihoo_accounts_reg_email_psw_layout;
        public static final int register_email_delete_password;
        public static final int register_email_password;
        public static final int register_email_show_password;
        public static final int register_email_captcha_layout;
        public static final int register_email_captcha_text;
        public static final int register_email_delete_captcha_btn;
        public static final int register_email_captcha_imageView;
        public static final int register_email_click;
        public static final int register_email_auto_read_lisence;
        public static final int register_email_license;
        public static final int register_phone_button;
        public static final int qihoo_accounts_reg_email_account_layout;
        public static final int register_qaet_account;
        public static final int qihoo_accounts_register_down_sms_captcha_layout;
        public static final int register_captcha_down_sms_imageView = 2131427840;
        public static final int register_dowm_delete_captcha_btn = 2131427839;
        public static final int register_captcha_down_sms_text = 2131427838;
        public static final int register_down_sms_captcha_view;
        public static final int register_down_sms_captcha_phone_tip = 2131427824;
        public static final int register_down_sms_captcha_phone;
        public static final int register_down_sms_captcha_delete;
        public static final int register_down_sms_captcha_text;
        public static final int register_down_sms_captcha_send_click;
        public static final int register_down_sms_captcha_commit;
        public static final int qihoo_accounts_register_down_sms_layout;
        public static final int register_down_sms_view;
        public static final int qihoo_accounts_reg_down_sms_phone_layout;
        public static final int register_down_sms_tel_text;
        public static final int register_down_sms_delete_tel;
        public static final int qihoo_accounts_reg_down_sms_psw_layout;
        public static final int register_down_sms_delete_password;
        public static final int register_down_sms_password_text;
        public static final int register_down_sms_show_password;
        public static final int register_down_sms_auto_read_lisence;
        public static final int register_down_sms_license;
        public static final int register_down_sms_reg;
        public static final int register_up_sms_view;
        public static final int register_password_tip;
        public static final int qihoo_accounts_reg_up_sms_psw_layout;
        public static final int register_up_sms_password_text;
        public static final int register_up_sms_click;
        public static final int register_up_sms_delete_password;
        public static final int register_up_sms_show_password;
        public static final int qihoo_accounts_up_sms_lisence_layout = 2131427876;
        public static final int register_up_sms_auto_read_lisence;
        public static final int register_up_sms_license;
        public static final int register_up_sms_free_register;

        public id() {
        }

        static {
            add_accounts_dialog_error_cancel_btn = 2131427770;
            add_accounts_dialog_error_message_text = 2131427767;
            add_accounts_dialog_error_ok_btn = 2131427769;
            add_accounts_dialog_error_title_icon = 2131427766;
            add_accounts_dialog_error_title_text = 2131427765;
            dialog_rotate_image = 2131427775;
            dialog_rotate_layout = 2131427774;
            dialog_rotate_text = 2131427776;
            findpwd_by_mobile_captcha_commit = 2131427784;
            findpwd_by_mobile_captcha_delete = 2131427781;
            findpwd_by_mobile_captcha_phone = 2131427779;
            findpwd_by_mobile_captcha_send_click = 2131427783;
            findpwd_by_mobile_captcha_text = 2131427782;
            findpwd_by_mobile_captcha_view = 2131427777;
            findpwd_by_mobile_delete_tel = 2131427787;
            findpwd_by_mobile_next = 2131427789;
            findpwd_by_mobile_savePwd = 2131427791;
            findpwd_by_mobile_savePwd_click = 2131427797;
            findpwd_by_mobile_savePwd_delete_password = 2131427794;
            findpwd_by_mobile_savePwd_passwd_input = 2131427795;
            findpwd_by_mobile_savePwd_psw_layout = 2131427793;
            findpwd_by_mobile_savePwd_show_password = 2131427796;
            findpwd_by_mobile_text = 2131427788;
            findpwd_by_mobile_view = 2131427785;
            findpwd_by_other_button = 2131427790;
            login_captcha_imageView = 2131427815;
            login_captcha_layout = 2131427812;
            login_captcha_text = 2131427813;
            login_click = 2131427816;
            login_delete_captcha_btn = 2131427814;
            login_delete_password = 2131427809;
            login_forget_password = 2131427818;
            login_other_bt = 2131427889;
            login_password = 2131427810;
            login_qaet_account = 2131427806;
            login_quick_register = 2131427817;
            login_show_password = 2131427811;
            login_view = 2131427803;
            qaet_autoComplete = 2131427821;
            qaet_delete = 2131427822;
            qihoo_accounts_findpwd_by_mobile_layout = 2131427786;
            qihoo_accounts_findpwd_step1_layout = 2131427800;
            qihoo_accounts_findpwd_step2_layout = 2131427801;
            qihoo_accounts_findpwd_step3_layout = 2131427802;
            qihoo_accounts_findpwd_view = 2131427763;
            qihoo_accounts_login = 2131427762;
            qihoo_accounts_login_account_layout = 2131427805;
            qihoo_accounts_login_psw_layout = 2131427808;
            qihoo_accounts_login_top_back = 2131427885;
            qihoo_accounts_reg_down_sms_captcha_layout = 2131427780;
            qihoo_accounts_reg_down_sms_phone_layout = 2131427831;
            qihoo_accounts_reg_down_sms_psw_layout = 2131427834;
            qihoo_accounts_reg_email_account_layout = 2131427853;
            qihoo_accounts_reg_email_psw_layout = 2131427855;
            qihoo_accounts_reg_up_sms_psw_layout = 2131427871;
            qihoo_accounts_register = 2131427761;
            qihoo_accounts_register_down_sms_captcha_layout = 2131427880;
            qihoo_accounts_register_down_sms_layout = 2131427881;
            qihoo_accounts_register_email_active_layout = 2131427884;
            qihoo_accounts_register_email_layout = 2131427883;
            qihoo_accounts_register_up_sms_layout = 2131427882;
            qihoo_accounts_top_back = 2131427798;
            qihoo_accounts_top_title = 2131427799;
            qihoo_accounts_webview_top_title = 2131427896;
            register_bt = 2131427890;
            register_down_sms_auto_read_lisence = 2131427843;
            register_down_sms_captcha_commit = 2131427829;
            register_down_sms_captcha_delete = 2131427826;
            register_down_sms_captcha_phone = 2131427825;
            register_down_sms_captcha_send_click = 2131427828;
            register_down_sms_captcha_text = 2131427827;
            register_down_sms_captcha_view = 2131427823;
            register_down_sms_delete_password = 2131427835;
            register_down_sms_delete_tel = 2131427832;
            register_down_sms_license = 2131427844;
            register_down_sms_password_text = 2131427836;
            register_down_sms_reg = 2131427841;
            register_down_sms_show_password = 2131427837;
            register_down_sms_tel_text = 2131427833;
            register_down_sms_view = 2131427830;
            register_email = 2131427852;
            register_email_active_view = 2131427847;
            register_email_addr = 2131427849;
            register_email_auto_read_lisence = 2131427865;
            register_email_button = 2131427845;
            register_email_captcha_imageView = 2131427862;
            register_email_captcha_layout = 2131427859;
            register_email_captcha_text = 2131427860;
            register_email_click = 2131427863;
            register_email_delete_captcha_btn = 2131427861;
            register_email_delete_password = 2131427856;
            register_email_license = 2131427866;
            register_email_password = 2131427857;
            register_email_show_password = 2131427858;
            register_email_submit = 2131427851;
            register_password_tip = 2131427870;
            register_phone_button = 2131427867;
            register_qaet_account = 2131427854;
            register_up_sms_auto_read_lisence = 2131427877;
            register_up_sms_click = 2131427875;
            register_up_sms_delete_password = 2131427872;
            register_up_sms_free_register = 2131427879;
            register_up_sms_license = 2131427878;
            register_up_sms_password_text = 2131427873;
            register_up_sms_show_password = 2131427874;
            register_up_sms_view = 2131427869;
            select_account_list = 2131427888;
            select_item_username_textview = 2131427892;
            web_view = 2131427894;
            webview_rotate_image = 2131427898;
            webview_top_back = 2131427895;
            webview_top_close = 2131427897;
        }
    }

    public static final class drawable {
        public static final int qihoo_accounts_top_background = 2130837890;
        public static final int qihoo_accounts_checkbox_selector = 2130837874;
        public static final int qihoo_accounts_checkbox_checked = 2130837873;
        public static final int qihoo_accounts_checkbox_unchecked = 2130837875;
        public static final int qihoo_accounts_doing_dialog_background = 2130837882;
        public static final int qihoo_accounts_dialog_exit = 2130837878;
        public static final int qihoo_accounts_dialog_background = 2130837876;
        public static final int qihoo_accounts_dialog_btns = 2130837877;
        public static final int qihoo_accounts_webview_loading = 2130837891;
        public static final int qihoo_accounts_dialog_logining = 2130837881;
        public static final int qihoo_accounts_btn_top_action_selector = 2130837869;
        public static final int qihoo_accounts_btn_top_back_selector = 2130837872;
        public static final int qihoo_accounts_btn_top_back_normal = 2130837870;
        public static final int qihoo_accounts_btn_top_back_pressed = 2130837871;
        public static final int qihoo_accounts_dialog_exit_normal = 2130837879;
        public static final int qihoo_accounts_dialog_exit_pressed = 2130837880;
        public static final int icon_sousuo_clear_down = 2130837738;
        public static final int qihoo_accounts_qaet_piece = 2130837885;
        public static final int qihoo_accounts_qaet_item_bg;
        public static final int qihoo_accounts_btn_delete = 2130837860;
        public static final int qihoo_accounts_select_item_pressed = 2130837888;
        public static final int qihoo_accounts_select_item_allow = 2130837886;
        public static final int qihoo_accounts_select_item_normal = 2130837887;
        public static final int activity_360_login_edit_bootom_line = 2130837510;
        public static final int activity_360_login_head = 2130837511;
        public static final int activity_360_login_mail = 2130837512;
        public static final int qihoo_accounts_input_border = 2130837883;
        public static final int qihoo_accounts_btn_second_pressed = 2130837866;
        public static final int qihoo_accounts_btn_second_normal = 2130837864;
        public static final int qihoo_accounts_btn_second_selector = 2130837868;
        public static final int qihoo_accounts_btn_main_selector = 2130837863;
        public static final int qihoo_accounts_btn_main_normal = 2130837861;
        public static final int qihoo_accounts_btn_main_pressed = 2130837862;
        public static final int qihoo_accounts_btn_second_normal_new = 2130837865;
        public static final int qihoo_accounts_btn_second_pressed_new = 2130837867;
        public static final int qihoo_accounts_select_item_selector = 2130837889;
        public static final int activity_login_btn = 2130837515;
        public static final int activity_login_btn_down = 2130837516;
        public static final int icon_title_on = 2130837743;
        public static final int icon_title_down = 2130837742;
        public static final int icon_account = 2130837663;
        public static final int icon_password = 2130837716;
        public static final int selector_title_btn_bg = 2130838038;
        public static final int icon_phone = 2130837717;
        public static final int icon_sousuo_clear = 2130837737;
        public static final int selector_login_register_btn = 2130837993;
        public static final int selector_search_clear = 2130838011;
        public static final int back_white = 2130837532;

        static {
            qihoo_accounts_qaet_item_bg = 2130837884;
        }
    }

    public static final class dimen {
        public static final int qihoo_accounts_password_margin_top = 2131165184;
        public static final int padding_small = 2131165185;
        public static final int qihoo_accounts_input_text_marginleft = 2131165186;
        public static final int padding_medium = 2131165187;
        public static final int drawablePadding = 2131165188;
        public static final int drawablePadding_phone_register = 2131165189;
        public static final int activity_login_margin_top = 2131165190;
        public static final int activity_login_margin_left = 2131165191;
        public static final int login_register_text_size = 2131165192;
        public static final int activity_login_margin_btn_edit = 2131165193;
        public static final int qihoo_accounts_textsize_normal = 2131165194;
        public static final int qihoo_accounts_textsize_title = 2131165195;
        public static final int qihoo_accounts_btns_size = 2131165196;
        public static final int qihoo_accounts_title_height = 2131165197;
        public static final int qihoo_accounts_padding = 2131165198;
        public static final int qihoo_accounts_btns_height = 2131165199;
        public static final int qihoo_accounts_show_pwd_margin_left = 2131165200;
        public static final int qihoo_accounts_select_list_height = 2131165201;
        public static final int qihoo_accounts_select_item_height = 2131165202;
        public static final int qihoo_accounts_select_item_padding = 2131165203;
        public static final int qihoo_accounts_select_divider_height = 2131165204;
        public static final int qihoo_accounts_dialog_text_margin_left = 2131165205;
        public static final int qihoo_accounts_dialog_doing_margin = 2131165206;
        public static final int qihoo_accounts_dialog_doing_icon_witdh = 2131165207;
        public static final int qihoo_accounts_dialog_doing_icon_height = 2131165208;
        public static final int qihoo_accounts_dialog_doing_icon_right = 2131165210;
        public static final int qihoo_accounts_dialog_doing_padding = 2131165209;
        public static final int qihoo_accounts_dialog_error_padding_top = 2131165211;
        public static final int qihoo_accounts_dialog_error_padding_bottom = 2131165212;
        public static final int qihoo_accounts_dialog_error_padding_left = 2131165213;
        public static final int qihoo_accounts_dialog_error_icon_height = 2131165214;
        public static final int qihoo_accounts_dialog_error_icon_width = 2131165215;
        public static final int qihoo_accounts_dialog_error_msg_margin_top = 2131165216;
        public static final int qihoo_accounts_dialog_error_btns_margin = 2131165217;
        public static final int qihoo_accounts_title_back_width = 2131165218;
        public static final int qihoo_accounts_title_close_width = 2131165219;
        public static final int qihoo_accounts_input_box_height = 2131165220;
        public static final int qihoo_accounts_input_box_show_width = 2131165221;
        public static final int qihoo_accounts_input_box_delete_width = 2131165222;
        public static final int qihoo_accounts_input_box_delete_left = 2131165223;
        public static final int qihoo_accounts_input_boxs_margin = 2131165224;
        public static final int qihoo_accounts_input_type_style_padding_left = 2131165225;
        public static final int qihoo_accounts_input_type_style_padding_right = 2131165226;
        public static final int qihoo_accounts_autocomplete_right = 2131165227;
        public static final int qihoo_accounts_autocomplete_delete_right = 2131165228;
        public static final int qihoo_accounts_autocomplete_dropdownheight = 2131165229;
        public static final int qihoo_accounts_autocomplete_item_top = 2131165230;
        public static final int qihoo_accounts_autocompletetext_dropdown_height;

        public dimen() {
        }

        static {
            qihoo_accounts_autocompletetext_dropdown_height = 2131165231;
        }
    }

    public static final class color {
        public static final int black;
        public static final int register_edit_hint;
        public static final int qihoo_accounts_green_old = 2131099655;
        public static final int qihoo_accounts_bg = 2131099657;
        public static final int qihoo_accounts_dialog_title_divider_bg = 2131099658;
        public static final int white = 2131099659;
        public static final int qihoo_accounts_dialog_error_title_text_color = 2131099662;
        public static final int qihoo_accounts_dialog_error_btns_nomal = 2131099663;
        public static final int qihoo_accounts_dialog_error_btns_press = 2131099664;
        public static final int qihoo_accounts_grey = 2131099654;
        public static final int qihoo_accounts_dialog_error_btns_text_color = 2131099653;
        public static final int qihoo_accounts_black = 2131099652;
        public static final int qihoo_accounts_white = 2131099651;
        public static final int captcha_text_divider = 2131099649;
        public static final int qihoo_accounts_dialog_error_btns_divider = 2131099648;
        public static final int qihoo_accounts_dialog_error_bg = 2131099661;
        public static final int select_item_username_textview_color = 2131099665;
        public static final int qihoo_accounts_green;
        static {
            black = 2131099650;
            qihoo_accounts_green = 2131099656;
            register_edit_hint = 2131099660;
        }
    }

    public static final class anim {
        public static final int qihoo_accounts_logining_rotate;
        static {
            qihoo_accounts_logining_rotate = 2130968597;
        }

        public anim() {
        }
    }

    public R() {
    }
}
