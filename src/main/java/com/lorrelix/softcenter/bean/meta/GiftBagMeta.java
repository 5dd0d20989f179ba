/*
 * Describes a gift bag tied to an app, mapped from JSON fields such as its name, content,
 * description, the login and download conditions, a day count and a count. It extends VisibleMeta.
 * The is-methods turn the two int condition flags into booleans.
 */
package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.softcenter.bean.VisibleMeta;

public class GiftBagMeta extends VisibleMeta {

    @SerializedName("giftid")
    private int mGiftId;
    @SerializedName("appid")
    private int mAppId;
    @SerializedName("name")
    private String mGiftName;
    @SerializedName("content")
    private String mContent;
    @SerializedName("describe")
    private String mDescribe;
    /**
     * Raw int read from "is_login"; isRequestLogin treats it as true only when it is exactly 1.
     */
    @SerializedName("is_login")
    private int mRequestLogin;
    @SerializedName("is_download")
    private int mRequestDownload;
    @SerializedName("days")
    private int mPeriodLimit;
    @SerializedName("count")
    private int mCount;

    public int getGiftId() {
        return mGiftId;
    }

    public void setGiftId(int giftId) {
        mGiftId = giftId;
    }

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public String getGiftName() {
        return mGiftName;
    }

    public void setGiftName(String giftName) {
        mGiftName = giftName;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getDescribe() {
        return mDescribe;
    }

    public void setDescribe(String describe) {
        mDescribe = describe;
    }

    public int getRequestLogin() {
        return mRequestLogin;
    }

    public void setRequestLogin(int requestLogin) {
        mRequestLogin = requestLogin;
    }

    public int getRequestDownload() {
        return mRequestDownload;
    }

    /**
     * True only for the value 1. A missing key leaves the field at 0 and gives false, and any
     * other number, such as 2, also gives false.
     */
    public boolean isRequestDownload() {
        return getRequestDownload() == 1;
    }

    /**
     * Uses the same exact-1 rule as isRequestDownload, applied to the login flag.
     */
    public boolean isRequestLogin() {
        return getRequestLogin() == 1;
    }

    public void setRequestDownload(int requestDownload) {
        mRequestDownload = requestDownload;
    }

    public int getPeriodLimit() {
        return mPeriodLimit;
    }

    public void setPeriodLimit(int periodLimit) {
        mPeriodLimit = periodLimit;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
