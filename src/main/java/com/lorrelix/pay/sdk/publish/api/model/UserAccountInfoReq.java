/*
 * Account info request: the common request fields plus the user's "open_id".
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserAccountInfoReq extends UserCommReq {
    public UserAccountInfoReq(Context context) {
        super(context);
    }

    @SerializedName("open_id")
    public String openId;
}
