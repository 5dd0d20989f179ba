package com.lorrelix.softcenter.bean.meta.jsbean;

import com.google.gson.annotations.SerializedName;

/**
 * A daily-active report the page sends for a sub-app's user.
 */
public class DAUMeta {
    @SerializedName("appId")
    public String appId;
    @SerializedName("openId")
    public String openId;
}
