package com.lorrelix.softcenter.bean.meta.jsbean;

import com.google.gson.annotations.SerializedName;

/**
 * A sub-app login the page asks for; type is the host login to use first: 0 quick, 1 account.
 */
public class LoginMeta {
    @SerializedName("type")
    public int type;
    @SerializedName("appId")
    public String appId;
    @SerializedName("ts")
    public int ts;
    @SerializedName("sign")
    public String sign;
}
