/*
 * Gson response body carrying the app's SDK config list from "sdk_configs".
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppConfigRspMsg implements Serializable {
    @SerializedName("sdk_configs")
    public List<AppSdkConfig> sdkConfigs;
}
