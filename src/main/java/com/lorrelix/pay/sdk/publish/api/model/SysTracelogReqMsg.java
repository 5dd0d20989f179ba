/*
 * Trace log upload body: a list of log lines and a separate "two_logs" string. It also carries the
 * device's operator, uuid, os, network and phone fields, the integer SDK version and the app id,
 * each under its JSON key.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SysTracelogReqMsg implements Serializable {
    @SerializedName("logs")
    public List<String> logs;

    @SerializedName("two_logs")
    public String twoLogs;

    @SerializedName("operator")
    public String operator;

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("os")
    public String os;

    @SerializedName("network")
    public String network;

    @SerializedName("phone")
    public String phone;

    @SerializedName("sdk_version")
    public int sdkVersion;

    @SerializedName("appid")
    public String appid;
}
