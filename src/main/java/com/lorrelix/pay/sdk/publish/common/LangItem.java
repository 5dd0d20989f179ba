/*
 * Holds a language code and a text-direction flag, with the direction staying left-to-right
 * whichever setter is called. toString renders both values.
 */
package com.lorrelix.pay.sdk.publish.common;

import android.text.TextUtils;

public class LangItem {

    /**
     * 这个 sdk 只用 ltr
     */
    private boolean rtl = false;

    private String lang ="";

    public void setRtl() {
        rtl = false;
    }

    public void setLtr() {
        rtl = false;
    }

    public boolean isRtl() {
        return rtl;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public boolean isEmpty() {
        // A "zh" code is treated the same as no language being set.
        return TextUtils.isEmpty(lang) || lang.equals("zh" );
    }

    @Override
    public String toString() {
        return "dir:" + (rtl ? "rtl" : "ltr") + ",lang:" + lang;
    }
}
