/*
 * Gson-mapped configuration of one SDK: its type code and a string map of settings.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class AppSdkConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("sdk_type")
	public Integer						sdkType;

	@SerializedName("configs")
	public Map<String, String> configs;

	/**
	 * Expects configs to be set. Every entry is followed by a comma, so type 2 with {a=1} gives
	 * AppSdkConfig{sdk_type:2,configs:[a:1,]}.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getSimpleName());
		sb.append("{");
		sb.append("sdk_type:").append(sdkType);
		sb.append(",");
		sb.append("configs:[");
		for (String key : configs.keySet()) {
			sb.append(key).append(":").append(configs.get(key)).append(",");
		}
		sb.append("]}");
		return sb.toString();
	}
}
