/*
 * Maps a JSON object that carries a cache count limit, a type code and a list of weighted app
 * entries, each read as an AppWeightMeta.
 */
package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CacheApMeta {
    @SerializedName("max_cache_num")
    int mCachedCountLimit;
    @SerializedName("list")
    List<AppWeightMeta> mConfigs;
    @SerializedName("type")
    int mType;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getCachedCountLimit() {
        return mCachedCountLimit;
    }

    public void setCachedCountLimit(int cachedCountLimit) {
        mCachedCountLimit = cachedCountLimit;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this object; the list is null
     * when the JSON has no "list" key.
     */
    public List<AppWeightMeta> getConfigs() {
        return mConfigs;
    }

    public void setConfigs(List<AppWeightMeta> configs) {
        mConfigs = configs;
    }


}
