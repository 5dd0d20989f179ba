package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

/**
 * A downloaded but not installed APK as the page gets it (JSON, so no Drawable). The page shows
 * its icon through "https://icon" + file path, or the store's icon URL when one is known.
 */
public class LocalMeta {
    @SerializedName("name")
    String mName;
    @SerializedName("package_name")
    String mPackageName;
    @SerializedName("version_name")
    String mVersionName;
    @SerializedName("file_path")
    String mFilePath;
    @SerializedName("icon_url")
    String mIconUrl;

    public LocalMeta(LocalAppMeta meta) {
        mName = meta.getName();
        mPackageName = meta.getPackageName();
        mVersionName = meta.getVersionName();
        mFilePath = meta.getFilePath();
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }
}
