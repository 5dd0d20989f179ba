package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The servers' envelope: result 0 means success, else message tells why.
 */
public class ServerResponse<T> implements Serializable {
    @SerializedName("result")
    public int result;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public T data;

    public boolean success() {
        return result == 0;
    }
}
