package com.lorrelix.softcenter.bean.meta.jsbean;

import com.google.gson.annotations.SerializedName;

/**
 * An H5 project to cache: the URL prefix it is served under, and its zip.
 */
public class H5GameMeta {
    @SerializedName("prefixUrl")
    public String prefixUrl;
    @SerializedName("zipUrl")
    public String zipUrl;
}
