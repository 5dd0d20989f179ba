/*
 * Request body for payment-way info, serialized by Gson under the snake-case keys shown. The
 * constructor fills operator and IMSI from DeviceInfo and sets a fixed version string. Callers set
 * the rest through setters, while timeStamp is assigned directly as a public field.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.pay.sdk.publish.api.DeviceInfo;

import java.io.Serializable;
import java.util.List;

public class PayWayInfoReqMsg implements Serializable {

	@SerializedName("appid")
	private String	appid;

	@SerializedName("sub_appid")
	private String subAppId;

	@SerializedName("uuid")
	private String	uuid;

	@SerializedName("amount")
	private int	  amount;

	@SerializedName("operator")
	private String	operator;

	@SerializedName("version")
	private String	sdkVersion;

	@SerializedName("ts")
	public int	 timeStamp;

	@SerializedName("sign")
	private String sign;

	@SerializedName("goods_name")
	private String goodsName;

	@SerializedName("sdks")
	private List<Integer> sdks;

	@SerializedName("imsi")
	private String imsi;

	@SerializedName("app_order")
	private String appOrder;

	@SerializedName("user_data")
	private String userData;

	/**
	 * Needs a Context for the DeviceInfo carrier and IMSI lookups, so build it where one is at
	 * hand.
	 */
	public PayWayInfoReqMsg(Context context) {
		operator = DeviceInfo.getCarrierName(context);
		imsi = DeviceInfo.getImsi(context);
		sdkVersion = "345.0";
	}

	/**
	 * The first call keeps the caller's list itself. Later calls clear that same list and copy the
	 * new values in, so the first caller's list changes too. Passing the stored list back in
	 * clears it before addAll, which leaves it empty.
	 */
	public void addSdks(List<Integer> sdks) {
		if (this.sdks == null) {
			this.sdks = sdks;
		} else {
			this.sdks.clear();
			this.sdks.addAll(sdks);
		}
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setSubAppId(String subAppId) {
		this.subAppId = subAppId;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setAppOrder(String appOrder) {
		this.appOrder = appOrder;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	/**
	 * Lists every field except sdks, including sign and imsi, on one line.
	 */
	@Override
	public String toString() {
		return "appid:" + appid + ", uuid:" + uuid + ", imsi:" + imsi +
				", subAppId:" + subAppId + ", amount:" + amount + ", operator:" + operator +
				", sdkVersion:" + sdkVersion + ", timeStamp:" + timeStamp + ", sign:" + sign
				+ ", goodsName:" + goodsName + ", user_data:" + userData + ", app_order:" + appOrder;
	}
}
