package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The pay host's time, sent without the ServerResponse envelope.
 */
public class GetUnixTimeRspMsg implements Serializable {
    @SerializedName("ts")
    public int ts;
}
