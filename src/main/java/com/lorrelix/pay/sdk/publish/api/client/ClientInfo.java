/*
 * Gson-mapped client identity fields (app id, uuid, channel, language and area codes), with a
 * helper that passes string values to Utils.required.
 */
package com.lorrelix.pay.sdk.publish.api.client;

import com.abc.def.ghi.Utils;
import com.google.gson.annotations.SerializedName;

public class ClientInfo {
    @SerializedName("appid")
    public String appId;
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("channel")
    public String channel;
    @SerializedName("lang")
    public int lang;
    @SerializedName("area")
    public int area;

    String requireValue(String value) {
        return Utils.required(value, true);
    }
}
