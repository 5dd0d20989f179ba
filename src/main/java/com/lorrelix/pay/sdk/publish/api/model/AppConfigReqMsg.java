/*
 * Gson request body asking for app configuration: the app id, a build-time string with a fixed
 * default, and the list of SDK type codes.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppConfigReqMsg implements Serializable {

	private static final long serialVersionUID = 1L;

    @SerializedName("appid")
	public String appid;

    @SerializedName("build_time")
	public String buildTime = "2018-10-26 10:28:19";

    @SerializedName("sdks")
    public List<Integer> sdks;
}
