package com.lorrelix.softcenter.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The common service's list of a topic's items.
 */
public class ItemsMeta<T> {
    @SerializedName("items")
    List<T> mItems;

    public List<T> getItems() {
        return mItems;
    }

    public void setItems(List<T> items) {
        mItems = items;
    }
}
