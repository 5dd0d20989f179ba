/*
 * Gson response body holding one integer time stamp under "stamp".
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BigTimeRsp implements Serializable {
    @SerializedName("stamp")
    public int stamp;
}
