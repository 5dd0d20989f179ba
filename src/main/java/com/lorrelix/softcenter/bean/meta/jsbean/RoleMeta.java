/*
 * Gson fills the public fields from the page's JSON keys of the same names. The level is the only
 * number; the rest are strings.
 */
package com.lorrelix.softcenter.bean.meta.jsbean;

import com.google.gson.annotations.SerializedName;

/**
 * A game role the page reports.
 */
public class RoleMeta {
    @SerializedName("openId")
    public String openId;
    @SerializedName("appId")
    public String appId;
    @SerializedName("name")
    public String name;
    @SerializedName("area")
    public String area;
    @SerializedName("roleId")
    public String roleId;
    @SerializedName("level")
    public int level;
}
