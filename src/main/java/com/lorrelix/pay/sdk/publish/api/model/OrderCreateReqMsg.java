/*
 * Gson request body for creating an order: app and sub-app ids, pay type, SDK codes, amount,
 * goods, device uuid, a sign with its ts, caller order, user data and a force_cash flag.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderCreateReqMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("appid")
	public   String				appid;

	@SerializedName("sub_appid")
	public String subAppId;

	@SerializedName("pay_type")
	public Integer				  payType;

	@SerializedName("sdks")
	public   List<Integer> sdks;

	@SerializedName("amount")
	public   Integer				  amount;

	@SerializedName("uuid")
	public   String				  uuid;

	@SerializedName("sign")
	public   String				  sign;

	@SerializedName("ts")
	public   int					ts;

	@SerializedName("goods_id")
	public   Integer				  goodsId;

	@SerializedName("goods_name")
	public String goodsName;

	/**
	 * Private and fixed, yet Gson still writes it under the version key, since Gson reads fields
	 * regardless of visibility.
	 */
	@SerializedName("version")
	private String	 sdkVersion = "345.0";

	@SerializedName("app_order")
	public String appOrder;

	@SerializedName("user_data")
	public String userData;

	@SerializedName("force_cash")
	public boolean forceCash;
}
