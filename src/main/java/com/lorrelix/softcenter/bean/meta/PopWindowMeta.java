/*
 * Gson model for a popup window setting: a form number, a list of PopItemMeta entries and a
 * request interval. Fields missing from the JSON stay 0 or null.
 */
package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PopWindowMeta {

    /**
     * form : 0
     * request_interval : 24000
     */

    @SerializedName("form")
    int mForm;
    /**
     * Key "list" fills mAppList, which is null when the key is absent.
     */
    @SerializedName("list")
    List<PopItemMeta> mAppList;
    /**
     * A long, so the interval is read as a 64-bit number.
     */
    @SerializedName("request_interval")
    long mRequestInterval;

    public int getForm() {
        return mForm;
    }

    public void setForm(int form) {
        mForm = form;
    }

    public List<PopItemMeta> getAppList() {
        return mAppList;
    }

    public void setAppList(List<PopItemMeta> appList) {
        mAppList = appList;
    }

    public long getRequestInterval() {
        return mRequestInterval;
    }

    public void setRequestInterval(long requestInterval) {
        mRequestInterval = requestInterval;
    }
}
