/*
 * Holds a language code and a text direction flag, and prints them as "dir:…,lang:…". Direction
 * starts as RTL, and both resetDirection and setRtl set it to RTL.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.text.TextUtils;

public class LocaleConfig {
    //语言方向;true代表LTR方式
    private boolean ltr = false;//默认为RTL方式

    //语言
    private String language;

    public LocaleConfig() {
        // Starting from "" makes isChinese true until a language is set.
        this.language = "";
    }

    public void resetDirection() {
        this.ltr = false;
    }

    public void setRtl() {
        this.ltr = false;
    }

    public boolean isLtr() {
        return ltr;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isChinese() {
        // Null or empty counts as Chinese. Otherwise only the exact "zh" matches, so "zh-CN" or
        // "ZH" do not.
        return TextUtils.isEmpty(language) || language.equals("zh");
    }

    @Override
    public String toString() {
        return "dir:" + (ltr ? "ltr" : "rtl") + "," + "lang:" + language;
    }
}
