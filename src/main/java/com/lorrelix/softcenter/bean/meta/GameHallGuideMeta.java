package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

/**
 * The game hall guide: the app it offers, its background and its install button's image URLs.
 */
public class GameHallGuideMeta {
    @SerializedName("app_id")
    int mAppId;
    @SerializedName("bkg_url")
    String mBkgUrl;
    @SerializedName("install_button")
    String mInstallButton;

    public int getAppId() {
        return mAppId;
    }

    public String getBkgUrl() {
        return mBkgUrl;
    }

    public String getInstallButton() {
        return mInstallButton;
    }
}
