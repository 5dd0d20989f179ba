package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

/**
 * The update service's data: the newest version's record.
 */
public class UpdateInfo<T> {
    @SerializedName("update_meta")
    T mUpdateMeta;

    public T getUpdateMeta() {
        return mUpdateMeta;
    }
}
