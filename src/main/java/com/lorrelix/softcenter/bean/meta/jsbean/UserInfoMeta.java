/*
 * Gson holder for four string fields read from keys token, openId, nickName and icon; absent keys
 * stay null.
 */
package com.lorrelix.softcenter.bean.meta.jsbean;

import com.google.gson.annotations.SerializedName;

public class UserInfoMeta {
    @SerializedName("token")
    public String token;
    @SerializedName("openId")
    public String openId;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("icon")
    public String icon;

}
