/*
 * Request body for logging in by phone: shared UserCommReq fields plus the phone number and a
 * numeric validation code.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserMobileLoginReq extends UserCommReq {
    public UserMobileLoginReq(Context context) {
        super(context);
    }

    @SerializedName("phone_number")
    public String number;

    @SerializedName("validation_code")
    public int code;
}
