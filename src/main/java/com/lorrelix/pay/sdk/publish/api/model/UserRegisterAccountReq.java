/*
 * Request body for registering by phone: shared UserCommReq fields plus phone number, numeric
 * validation code and the chosen password.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserRegisterAccountReq extends UserCommReq {
    public UserRegisterAccountReq(Context context) {
        super(context);
    }

    @SerializedName("phone_number")
    public String number;

    @SerializedName("validation_code")
    public int code;

    @SerializedName("password")
    public String pwd;
}
