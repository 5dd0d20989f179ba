package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

/**
 * The newest version of this app on the update service. The size is display text, such as "5.2m".
 */
public class UpdateMeta {
    @SerializedName("last_version_code")
    int mLastVersionCode;
    @SerializedName("last_version_name")
    String mLastVersionName;
    @SerializedName("download_url")
    String mDownloadUrl;
    @SerializedName("size")
    String mSize;
    @SerializedName("update_log")
    String mUpdateLog;

    public int getLastVersionCode() {
        return mLastVersionCode;
    }

    public String getLastVersionName() {
        return mLastVersionName;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getSize() {
        return mSize;
    }

    public String getUpdateLog() {
        return mUpdateLog;
    }
}
