/*
 * Account login request: the common request fields plus account and password, sent as "account"
 * and "password".
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserAccountLoginReq extends UserCommReq {
    public UserAccountLoginReq(Context context) {
        super(context);
    }

    @SerializedName("account")
    public String number;

    @SerializedName("password")
    public String pwd;
}
