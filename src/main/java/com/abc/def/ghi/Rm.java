/*
 * Holds, grouped by resource type, the names that callers hand to the matching Res getter: string
 * names to getString, id names to getId, and so on. Each value is the same text as its constant's
 * name, so a resource renamed in the app must be renamed here too, or Res returns 0 for it. Being
 * static final String literals, these are compile-time constants that Java copies into every class
 * using them, so a changed value takes effect only when those classes are recompiled.
 */
package com.abc.def.ghi;

/**
 * Names of the resources the SDK looks up through Res; each constant holds the name itself.
 */
public final class Rm {
    /**
     * String resource names, passed to Res.getString; that gives only the id, which still has to
     * be read through Resources to get the text itself.
     */
    public static final class string {
        public static final String account_exception = "account_exception";
        public static final String account_is_exit = "account_is_exit";
        public static final String account_login = "account_login";
        public static final String account_not_found = "account_not_found";
        public static final String add_account_failed = "add_account_failed";
        public static final String album_pick = "album_pick";
        /**
         * Pay-way labels come in pairs with a drawable of the same name (ali_pay, bazaar_pay,
         * google_pay, jd_pay, qq_pay, union_pay, we_chat_pay); the two are different resources,
         * told apart only by the type Res looks up.
         */
        public static final String ali_pay = "ali_pay";
        public static final String bazaar_pay = "bazaar_pay";
        public static final String binding_phone = "binding_phone";
        public static final String bound_successful = "bound_successful";
        public static final String can_not_found_game_account = "can_not_found_game_account";
        public static final String cancel_pick = "cancel_pick";
        public static final String check_order = "check_order";
        public static final String confirm_modify = "confirm_modify";
        public static final String create_order = "create_order";
        public static final String currency_factor = "currency_factor";
        public static final String database_error = "database_error";
        public static final String dialog_good_label = "dialog_good_label";
        public static final String dialog_price_fmt = "dialog_price_fmt";
        public static final String dialog_price_label = "dialog_price_label";
        public static final String dialog_title = "dialog_title";
        public static final String file_too_big = "file_too_big";
        public static final String get_pay_info = "get_pay_info";
        public static final String get_verification_code = "get_verification_code";
        public static final String go_register = "go_register";
        public static final String google_pay = "google_pay";
        public static final String incorrect_phone_alter = "incorrect_phone_alter";
        public static final String incorrect_pwd_alter = "incorrect_pwd_alter";
        public static final String input_new_pwd_hint = "input_new_pwd_hint";
        public static final String input_old_pwd_hint = "input_old_pwd_hint";
        public static final String input_phone_hint = "input_phone_hint";
        public static final String input_pwd_hint = "input_pwd_hint";
        public static final String input_verification_code_hint = "input_verification_code_hint";
        public static final String jd_pay = "jd_pay";
        public static final String lantarex_game = "lantarex_game";
        public static final String loading = "loading";
        public static final String login = "login";
        public static final String login_desc = "login_desc";
        public static final String login_game = "login_game";
        public static final String modify_pwd = "modify_pwd";
        public static final String modify_pwd_successful = "modify_pwd_successful";
        public static final String modify_user_info_title = "modify_user_info_title";
        public static final String nick_hint = "nick_hint";
        public static final String no_app = "no_app";
        public static final String no_nick_icon = "no_nick_icon";
        public static final String no_sd_card = "no_sd_card";
        public static final String not_login = "not_login";
        public static final String not_set_pwd = "not_set_pwd";
        public static final String null_error = "null_error";
        public static final String ok = "ok";
        public static final String other_account_login = "other_account_login";
        public static final String parameter_error = "parameter_error";
        public static final String pay_sign_error = "pay_sign_error";
        public static final String pay_ts_out = "pay_ts_out";
        public static final String personal_center = "personal_center";
        public static final String phone_illegal = "phone_illegal";
        public static final String phone_is_bound = "phone_is_bound";
        public static final String phone_login = "phone_login";
        public static final String play = "play";
        public static final String please_choose_account_to_login = "please_choose_account_to_login";
        public static final String please_unbound_phone = "please_unbound_phone";
        public static final String profile = "profile";
        public static final String qq_pay = "qq_pay";
        public static final String register = "register";
        public static final String resend = "resend";
        public static final String retrieve_password = "retrieve_password";
        public static final String service_error = "service_error";
        /**
         * Unlike the other pay ways, the short-term way's label is named short_term_name while its
         * drawable is short_term_pay, so the two cannot be reached from one shared name.
         */
        public static final String short_term_name = "short_term_name";
        public static final String sms_code_error = "sms_code_error";
        public static final String sms_code_send_failed = "sms_code_send_failed";
        public static final String switch_account = "switch_account";
        public static final String take_picture = "take_picture";
        public static final String toast_title = "toast_title";
        public static final String token_not_true = "token_not_true";
        public static final String union_pay = "union_pay";
        public static final String updating = "updating";
        public static final String user_icon = "user_icon";
        public static final String user_name = "user_name";
        public static final String uuid_can_not_null = "uuid_can_not_null";
        public static final String we_chat_pay = "we_chat_pay";
        public static final String wpd_error = "wpd_error";
    }

    /**
     * View id names for Res.getId; an id resolves to nonzero only if some resource of the app
     * declares it, and the lookup does not say which layout holds it. album_pick, cancel_pick,
     * take_picture, user_icon, user_name and modify_user_info_title appear here and among the
     * strings.
     */
    public static final class id {
        /**
         * Also a string name: the same text under two groups names two resources, and which one
         * Res finds depends only on the getter called.
         */
        public static final String album_pick = "album_pick";
        public static final String btn_get_code = "btn_get_code";
        public static final String btn_login = "btn_login";
        public static final String btn_login_game = "btn_login_game";
        public static final String btn_ok = "btn_ok";
        public static final String btn_register = "btn_register";
        public static final String cancel_pick = "cancel_pick";
        public static final String choices_container = "choices_container";
        public static final String ckb_choose = "ckb_choose";
        public static final String close = "close";
        public static final String close_btn = "close_btn";
        public static final String confirm = "confirm";
        public static final String discount = "discount";
        public static final String discount_bg = "discount_bg";
        public static final String edit_user_name = "edit_user_name";
        public static final String edt_account = "edt_account";
        public static final String edt_new_pwd = "edt_new_pwd";
        public static final String edt_old_pwd = "edt_old_pwd";
        public static final String edt_phone_number = "edt_phone_number";
        public static final String edt_pwd = "edt_pwd";
        public static final String edt_verification_code = "edt_verification_code";
        public static final String goods = "goods";
        public static final String icon_info = "icon_info";
        public static final String icon_tv = "icon_tv";
        public static final String img_btn = "img_btn";
        public static final String iv_close = "iv_close";
        public static final String iv_head = "iv_head";
        public static final String ll_back = "ll_back";
        public static final String ll_other_login = "ll_other_login";
        public static final String lv_account = "lv_account";
        public static final String modify_user_info_title = "modify_user_info_title";
        public static final String nick_name_tv = "nick_name_tv";
        public static final String pay_title = "pay_title";
        public static final String pay_way_name = "pay_way_name";
        public static final String price = "price";
        public static final String root_container = "root_container";
        public static final String root_layout = "root_layout";
        public static final String take_picture = "take_picture";
        public static final String tv_account = "tv_account";
        public static final String tv_account_login = "tv_account_login";
        public static final String tv_binding_phone = "tv_binding_phone";
        public static final String tv_lantarex_game = "tv_lantarex_game";
        public static final String tv_loading = "tv_loading";
        public static final String tv_modify_pwd = "tv_modify_pwd";
        public static final String tv_modify_user = "tv_modify_user";
        public static final String tv_other_account_login = "tv_other_account_login";
        public static final String tv_play = "tv_play";
        public static final String tv_profile = "tv_profile";
        public static final String tv_register = "tv_register";
        public static final String tv_switch_account = "tv_switch_account";
        public static final String user_icon = "user_icon";
        public static final String user_name = "user_name";
        /**
         * Prefixes such as tv_, edt_, btn_, iv_, ll_, lv_ and ckb_ are part of the name only; Res
         * checks nothing about them.
         */
        public static final String user_name_info = "user_name_info";
    }

    /**
     * Layout names for Res.getLayout; the id it returns is what inflation takes, and a 0 from a
     * missing layout is not an id Android accepts there.
     */
    public static final class layout {
        public static final String account_item_layout = "account_item_layout";
        public static final String account_list_login_layout = "account_list_login_layout";
        public static final String account_login_layout = "account_login_layout";
        public static final String activity_binding_phone = "activity_binding_phone";
        public static final String choice_item = "choice_item";
        public static final String dialog_choice_pick_picture = "dialog_choice_pick_picture";
        public static final String dialog_default_choice = "dialog_default_choice";
        public static final String dialog_modify_user = "dialog_modify_user";
        public static final String modify_pwd_layout = "modify_pwd_layout";
        public static final String personal_center_layout = "personal_center_layout";
        public static final String phone_login_layout = "phone_login_layout";
        public static final String phone_register_layout = "phone_register_layout";
        public static final String quick_login_layout = "quick_login_layout";
        public static final String sdk_enter_layout = "sdk_enter_layout";
    }

    /**
     * Drawable names for Res.getDrawable; seven match pay-way string names, while the short-term
     * way pairs short_term_pay with short_term_name, and place_holder and shadow have no string of
     * the same name.
     */
    public static final class drawable {
        public static final String ali_pay = "ali_pay";
        public static final String bazaar_pay = "bazaar_pay";
        public static final String google_pay = "google_pay";
        public static final String jd_pay = "jd_pay";
        public static final String place_holder = "place_holder";
        public static final String qq_pay = "qq_pay";
        public static final String shadow = "shadow";
        public static final String short_term_pay = "short_term_pay";
        public static final String union_pay = "union_pay";
        public static final String we_chat_pay = "we_chat_pay";
    }

    /**
     * Color names for Res.getColor, which gives the resource id, not the color value.
     */
    public static final class color {
        public static final String layout_color = "layout_color";
        public static final String light_gray = "light_gray";
        public static final String text_light = "text_light";
    }

    /**
     * Dimension names for Res.getDimen; as with colors, the id must still be read through
     * Resources to get a size.
     */
    public static final class dimen {
        public static final String dialog_margin_lr = "dialog_margin_lr";
        public static final String dialog_max_width = "dialog_max_width";
    }

    /**
     * Style name for Res.getStyle, kept with its capitals exactly as Res passes it to the lookup.
     */
    public static final class style {
        public static final String ChoiceDialog = "ChoiceDialog";
    }

    /**
     * Mipmap names go through Res.getMipmap: mipmap is a separate resource type, so this name
     * would not be found with getDrawable.
     */
    public static final class mipmap {
        public static final String personal_icon = "personal_icon";
    }
}
