/*
 * Request body for changing a password: shared UserCommReq fields plus the open id and the old and
 * new passwords.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserModifyPwdReq extends UserCommReq {
    public UserModifyPwdReq(Context context) {
        super(context);
    }

    @SerializedName("open_id")
    public String openId;

    @SerializedName("old_password")
    public String oldPwd;

    @SerializedName("new_password")
    public String newPwd;
}
