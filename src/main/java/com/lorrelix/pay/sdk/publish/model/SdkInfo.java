/*
 * Exposes the current app id, the device id, a fixed channel, fixed language and area values, and
 * one user's openid and token to page scripts through @JavascriptInterface getters.
 * JsBridge.getUser builds one from the stored user, or with empty strings when none is stored.
 * toString joins the same getter values as comma-separated key:value pairs.
 */
package com.lorrelix.pay.sdk.publish.model;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

public class SdkInfo {
    private String openid = "";

    private String token = "";

    public SdkInfo(String openId, String token) {
        this.openid = openId;
        this.token = token;
    }

    @JavascriptInterface
    public String getAppid() {
        // Falls back to the SDK's own app id when the pay app id is null or empty.
        return TextUtils.isEmpty(PaySdk.getPayAppId()) ? PaySdk.getAppId() : PaySdk.getPayAppId();
    }

    @JavascriptInterface
    public String getUuid() {
        // The device id is requested with a null argument.
        return DeviceInfoUtil.getDeviceId(null);
    }

    @JavascriptInterface
    public String getChannel() {
        return "Hanker";
    }

    @JavascriptInterface
    public int getLang() {
        // Language and area are both fixed at 1, whatever the device settings.
        return 1;
    }

    @JavascriptInterface
    public int getArea() {
        return 1;
    }

    @JavascriptInterface
    public String getOpenid() {
        return openid;
    }

    @JavascriptInterface
    public String getToken() {
        return token;
    }

    /**
     * Also callable from scripts, so a page can read every value, the token included, as one
     * string.
     */
    @JavascriptInterface
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("appId:")
                .append(getAppid())
                .append(",")
                .append("uuid:")
                .append(getUuid())
                .append(",")
                .append("channel:")
                .append(getChannel())
                .append(",")
                .append("lang:")
                .append(getLang())
                .append(",")
                .append("area:")
                .append(getArea())
                .append(",")
                .append("openId:")
                .append(getOpenid())
                .append(",")
                .append("token:")
                .append(getToken());

        return builder.toString();
    }
}
