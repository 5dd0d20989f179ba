/*
 * Request body for updating account details: shared UserCommReq fields plus open id, token, and
 * the new nickname and icon.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserUpdateAccountInfoReq extends UserCommReq {
    public UserUpdateAccountInfoReq(Context context) {
        super(context);
    }

    @SerializedName("open_id")
    public String openId;

    @SerializedName("token")
    public String token;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("icon")
    public String icon;
}
