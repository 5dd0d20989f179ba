package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * status: 2, 4 and 10 paid, 3 failed, 1 and 254 pending, 255 cancelled.
 */
public class OrderWaitRspMsg implements Serializable {
    @SerializedName("status")
    public int status;
}
