/*
 * Maps a JSON icon entry that holds an image URL, an app id, an H5 URL, a weight and an action
 * code. Gson writes the private fields directly through their serialized names.
 */
package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

public class IconMeta {
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("app_id")
    private int appId;
    @SerializedName("h5_url")
    private String h5Url;
    /**
     * Read from the "app_weight" key even though the field is named weight.
     */
    @SerializedName("app_weight")
    private int weight;
    @SerializedName("action")
    private int action;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String icon_url) {
        this.iconUrl = icon_url;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "IconMeta{" +
                "iconUrl='" + iconUrl + '\'' +
                ", appId=" + appId +
                '}';
    }
}
