package com.lorrelix.softcenter.bean.meta.jsbean;

import com.google.gson.annotations.SerializedName;

/**
 * The page's request to open an app's detail, optionally downloading it first.
 */
public class DetailMeta {
    @SerializedName("appId")
    public int appId;
    @SerializedName("download")
    public boolean download;
    @SerializedName("skipGift")
    public boolean skipGift;
    @SerializedName("backToMain")
    public boolean backToMain;
}
