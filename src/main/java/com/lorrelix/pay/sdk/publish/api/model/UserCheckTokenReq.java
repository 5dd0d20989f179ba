/*
 * Request body checking a token: shared UserCommReq fields plus the open id and token.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserCheckTokenReq extends UserCommReq {
    public UserCheckTokenReq(Context context) {
        super(context);
    }

    @SerializedName("open_id")
    public String openId;

    @SerializedName("token")
    public String token;
}
