package com.lorrelix.softcenter.bean.meta.jsbean;

import com.google.gson.annotations.SerializedName;

/**
 * A payment the page asks for; appId, ts and sign are used for a sub-app's payment only.
 */
public class PayMeta {
    @SerializedName("order")
    public String order;
    @SerializedName("money")
    public int money;
    @SerializedName("goodName")
    public String goodName;
    @SerializedName("userData")
    public String userData;
    @SerializedName("appId")
    public String appId;
    @SerializedName("ts")
    public int ts;
    @SerializedName("sign")
    public String sign;
}
