/*
 * Request body for switching to a new phone number: shared UserCommReq fields, open id, the new
 * number and its code, which here is a String rather than an int.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserUpdateNewMobileReq extends UserCommReq {
    public UserUpdateNewMobileReq(Context context) {
        super(context);
    }

    @SerializedName("open_id")
    public String openId;

    @SerializedName("new_pnone_number")
    public String number;

    @SerializedName("new_validation_code")
    public String code;
}
