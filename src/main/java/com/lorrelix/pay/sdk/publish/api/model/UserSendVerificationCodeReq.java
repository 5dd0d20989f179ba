/*
 * Verification code request: the common request fields plus the phone number under "phone_number".
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserSendVerificationCodeReq extends UserCommReq {
    public UserSendVerificationCodeReq(Context context) {
        super(context);
    }

    @SerializedName("phone_number")
    public String number;
}
