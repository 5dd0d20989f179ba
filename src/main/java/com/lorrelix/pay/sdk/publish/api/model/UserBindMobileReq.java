/*
 * Request body for binding a phone number: shared UserCommReq fields plus open id, phone number,
 * numeric validation code and password.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserBindMobileReq extends UserCommReq {
    public UserBindMobileReq(Context context) {
        super(context);
    }

    @SerializedName("open_id")
    public String openId;

    @SerializedName("phone_number")
    public String number;

    @SerializedName("validation_code")
    public int code;

    @SerializedName("password")
    public String pwd;
}
