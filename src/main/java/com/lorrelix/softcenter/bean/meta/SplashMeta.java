/*
 * Gson model that groups three parts read from JSON: a KeyAppMeta under "recommend", a LinkMeta
 * under "splash_page" and a plain image URL under "remind_install_img". Gson builds the nested
 * LinkMeta through its no-arg constructor. Any part missing from the JSON is null, so each getter
 * can return null.
 */
package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

public class SplashMeta {
    @SerializedName("recommend")
    KeyAppMeta mKeyAppMeta;
    @SerializedName("splash_page")
    LinkMeta mLinkMeta;
    @SerializedName("remind_install_img")
    String mRemindInstallBgUrl;

    public KeyAppMeta getKeyAppMeta() {
        return mKeyAppMeta;
    }

    public void setKeyAppMeta(KeyAppMeta keyAppMeta) {
        mKeyAppMeta = keyAppMeta;
    }

    public String getRemindInstallBgUrl() {
        return mRemindInstallBgUrl;
    }

    public void setRemindInstallBgUrl(String remindInstallBgUrl) {
        mRemindInstallBgUrl = remindInstallBgUrl;
    }

    public LinkMeta getLinkMeta() {
        return mLinkMeta;
    }

    public void setLinkMeta(LinkMeta linkMeta) {
        mLinkMeta = linkMeta;
    }
}
