/*
 * Gson-mapped reply to order creation: order id, amount and its remark, goods, the chosen SDK code
 * with its info map, and a notify address.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class OrderCreateRspMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("amount")
	public Integer					 amount;

	@SerializedName("order_id")
	public String				orderId;

	@SerializedName("uuid")
	public String				uuid;

	@SerializedName("goods_id")
	public Integer					goodsId;

	@SerializedName("goods_name")
	public String				goodsName;

	@SerializedName("sdk")
	public Integer					 sdk;

	@SerializedName("amount_remark")
	public String				amountAlias;

	@SerializedName("sdk_info")
	public Map<String, String> sdkInfo;

	/**
	 * Filled from the stand key; Gson leaves it false when the key is absent.
	 */
	@SerializedName("stand")
	public boolean noCheckOrder;

	@SerializedName("notify_addr")
	public String notifyAddr;
}
