package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's detail: the app with its sample comments, and its screenshots' URLs.
 */
public class AppDetailMeta {
    @SerializedName("app")
    AppMeta mAppMeta;
    @SerializedName("image_urls")
    List<String> mImageUrls = new ArrayList<>();

    public AppMeta getAppMeta() {
        return mAppMeta;
    }

    /**
     * Never null: an absent key keeps the empty list, an explicit null gives an empty one.
     */
    public List<String> getImageUrls() {
        if (mImageUrls == null) {
            mImageUrls = new ArrayList<>();
        }
        return mImageUrls;
    }
}
