/*
 * Login response body: session token, the user's open id and nested account info.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserCommRsp implements Serializable {
    @SerializedName("token")
    public String token;

    @SerializedName("open_id")
    public String openId;

    @SerializedName("info")
    public UserAccountInfo info;
}
