/*
 * Request body naming an order by "order_id" with an integer "timeout".
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderWaitReqMsg implements Serializable {
    @SerializedName("order_id")
    public String orderId;

    @SerializedName("timeout")
    public int timeout;
}
