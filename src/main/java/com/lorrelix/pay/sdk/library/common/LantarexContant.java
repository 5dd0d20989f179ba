/*
 * Compile-time constants shared across the SDK: app configuration strings, intent result keys with
 * request and result codes, preference names, a logout broadcast action, the success code and
 * message, and integer codes for languages and areas.
 */
package com.lorrelix.pay.sdk.library.common;

public class LantarexContant {
    public static final String APISECRET = "YOUR_API_SECRET";
    public static final String EXTRA_CHANNEL = "Hanker";
    public static final String EXTRA_APP_ID = "YOUR_APP_ID";

    public static final String GOOGLE_LOGIN_INTENT_RESULT_KEY = "google_login_result";
    public static final int GOOGLE_LOGIN_REQUEST_CODE = 200;
    public static final int GOOGLE_LOGIN_RESULT_CODE = 201;
    public static final String LOGOUT_SDK_INTENT_RESULT_KEY = "logout_sdk_result";


    public static final int TOKEN_LOGIN_NOT_SUPPORT = 10000;

    public static final String PREF_USER_KEY = "pref_user_key";

    public static final String USER_LIST_KEY = "pref_user_list_key";
    public static final String USER_LIST_PREF = "profile_v3";

    public static final String USER_PREF = "Lantarex_pref";
    public static final String ACTION_LOGOUT_LANTAREX = "com.lorrelix.lantarex.sdk.logout";

    public static final boolean DEBUG = true;

    public static final int RESULT_OK = 0;
    public static final String RESULT_OK_STRING = "Successful!";

    /**
     * Seed values for InnerConsts.LANG and InnerConsts.AREA; a language of 1 equals LANG_TYPE_ZH,
     * so getLang starts out returning "zh".
     */
    public static final int EXTRA_LANGUAGE = 1;
    public static final int EXTRA_AREA = 1;


    /**
     * Used as case labels in InnerConsts.getLang and isRtl, so these values must stay distinct.
     */
    public static final int LANG_TYPE_ZH = 1;
    public static final int LANG_TYPE_EN = 2;
    public static final int LANG_TYPE_WY = 3;
    public static final int LANG_TYPE_HE = 4;
    public static final int LANG_TYPE_IR = 5;

    public static final int AREA_TYPE_ZH = 1;
    public static final int AREA_TYPE_HE = 2;
    public static final int AREA_TYPE_IR = 3;

}
