/*
 * Request body for logging in with a token toward a given app id. ts and sign carry no annotation,
 * so Gson writes them under their field names.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserTokenLoginReq extends UserCommReq {
    public UserTokenLoginReq(Context context) {
        super(context);
    }

    @SerializedName("to_appid")
    public String to_appid;
    
    @SerializedName("open_id")
    public String openId;

    @SerializedName("token")
    public String token;

    public int ts;

    public String sign;
}
