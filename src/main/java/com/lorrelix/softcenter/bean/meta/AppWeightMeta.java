/*
 * Holds one JSON entry that pairs an app id and an integer weight with the nested app record found
 * under the "app" key. Gson fills the fields by their serialized names.
 */
package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

public class AppWeightMeta {
    @SerializedName("app_id")
    int mAppId;
    @SerializedName("weight")
    int mWeight;
    @SerializedName("app")
    AppMeta mAppMeta;

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        mWeight = weight;
    }

    public AppMeta getAppMeta() {
        return mAppMeta;
    }

    public void setAppMeta(AppMeta appMeta) {
        mAppMeta = appMeta;
    }
}
