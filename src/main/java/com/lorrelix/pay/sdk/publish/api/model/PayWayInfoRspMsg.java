/*
 * Gson body describing a payment way: an integer type, a discount message and integer discount,
 * and the integers under "sdks".
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PayWayInfoRspMsg implements Serializable {
    @SerializedName("type")
    public int mType;

    @SerializedName("discount_msg")
    public String mDiscountMsg;

    @SerializedName("discount")
    public int mDiscount;

    @SerializedName("sdks")
    public List<Integer> mSdks;
}
