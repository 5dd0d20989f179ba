/*
 * Quick login request: the common request fields plus a "uuid".
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserFastLoginReq extends UserCommReq {
    public UserFastLoginReq(Context context) {
        super(context);
    }

    @SerializedName("uuid")
    public String uuid;
}
