package com.lorrelix.softcenter.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of items ("list"), also shown as one row holding them all. The list is mutable.
 */
public class ListBean<T> extends VisibleMeta {
    @SerializedName("list")
    List<T> mList;

    public List<T> getList() {
        return mList;
    }

    public void setList(List<T> list) {
        mList = list;
    }
}
