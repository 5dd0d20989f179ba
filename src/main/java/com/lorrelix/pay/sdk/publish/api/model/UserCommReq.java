/*
 * Base request body for the user account calls. The constructor fills the app id, a device uuid
 * and the country code, and subclasses add their own fields.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.pay.sdk.publish.api.DeviceInfo;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import java.io.Serializable;

public class UserCommReq implements Serializable {
    /**
     * Prefers PaySdk's pay app id and falls back to the plain app id only when that is null or
     * empty; the country code is always 86.
     */
    public UserCommReq(Context context) {
        if (TextUtils.isEmpty(PaySdk.getPayAppId())) {
            this.appId = PaySdk.getAppId();
        } else {
            this.appId = PaySdk.getPayAppId();
        }
        this.pay2Uuid = DeviceInfo.getDeviceUuid(context);
        this.countryCode = 86;
    }

    @SerializedName("appid")
    private String appId;

    @SerializedName("pay2_uuid")
    private String pay2Uuid;

    @SerializedName("country_code")
    private int countryCode;

    @Override
    public String toString() {
        return "appId:" + appId + ",pay2Uuid:" + pay2Uuid + ",country_code:" + countryCode + ",";
    }
}
