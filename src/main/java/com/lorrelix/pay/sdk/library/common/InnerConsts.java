/*
 * Keeps the SDK's current language and area as mutable static ints, seeded from LantarexContant,
 * and turns the language into a short code string and a right-to-left flag. UserReq copies LANG
 * and AREA when it is constructed, so setLang must run before requests are built for the change to
 * reach them.
 */
package com.lorrelix.pay.sdk.library.common;

import android.content.Context;
import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.channel.ChannelUtil;

public class InnerConsts {

    public static int LANG = LantarexContant.EXTRA_LANGUAGE;
    public static int AREA = LantarexContant.EXTRA_AREA;


    public static String getChannel(Context context) {
        String lantarexChannel = ChannelUtil.getChannel(context);
        return !TextUtils.isEmpty(lantarexChannel) ? lantarexChannel : "LorreLix.Inc";
    }


    /**
     * Accepts any int; a value outside the five language types makes getLang fall back to "zh" and
     * isRtl return false.
     */
    public static void setLang(int lang) {

        LANG = lang;
    }


    public static String getLang() {
        String lan;
        switch (LANG) {
            case LantarexContant.LANG_TYPE_ZH:
                lan = "zh";
                break;
            case LantarexContant.LANG_TYPE_EN:
                lan = "en";
                break;
            case LantarexContant.LANG_TYPE_WY:
                lan = "uy";
                break;
            case LantarexContant.LANG_TYPE_HE:
                lan = "kk";
                break;
            case LantarexContant.LANG_TYPE_IR:
                lan = "fa";
                break;
            default:
                lan = "zh";
                break;
        }

        return lan;
    }


    public static boolean isRtl() {
        switch (LANG) {
            case LantarexContant.LANG_TYPE_WY:
            case LantarexContant.LANG_TYPE_HE:
            case LantarexContant.LANG_TYPE_IR:
                return true;
            default:
                return false;
        }
    }

}
