/*
 * Gson model holding an app id, an image URL and an ad type, each read from its own JSON key with
 * no conversion. Missing keys leave 0 for the ints and null for the URL.
 */
package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

public class ShutFigureMeta {

    /**
     * app_id : 1143
     * ad_type : 2
     */

    @SerializedName("app_id")
    int mAppId;
    @SerializedName("img_url")
    String mImageUrl;
    /**
     * The ad type is an int passed through unchanged. This class gives its values no meaning.
     */
    @SerializedName("ad_type")
    int mAdType;

    public int getAdType() {
        return mAdType;
    }

    public void setAdType(int adType) {
        mAdType = adType;
    }

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }
}
