/*
 * Account details nested in a login response: icon, nickname and the "is_bind" flag.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAccountInfo implements Serializable {
    @SerializedName("icon")
    public String icon;

    @SerializedName("nickname")
    public String nickName;

    @SerializedName("is_bind")
    public boolean isBind;
}
