/*
 * Gson-mapped record of one keyboard spread item, holding image and icon URLs, priorities, an A/B
 * test rate and app identity read from JSON keys. Equality and hashing use only the "_id" value.
 * Collections therefore treat two items with the same id as one item, even if every other field
 * differs.
 */
package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

public class KeyboardSpreadMeta {

    /**
     * ab_test_rate : 0
     * app_priority : 5
     * picture_priority : 0
     * _id : 10188
     * app_id : 7838
     * name : 测试app
     */

    @SerializedName("icon")
    String icon;
    /**
     * Key "background" is stored in image and exposed through getImage and setImage.
     */
    @SerializedName("background")
    String image;
    /**
     * The test rate and both priorities are raw ints from the JSON with no range check, and 0 when
     * absent.
     */
    @SerializedName("ab_test_rate")
    int abTestRate;
    @SerializedName("app_priority")
    int appPriority;
    @SerializedName("picture_priority")
    int picturePriority;
    /**
     * Only this id drives equals and hashCode. It has no setter, so it changes only through Gson
     * or through code in the same package.
     */
    @SerializedName("_id")
    int mId;
    @SerializedName("app_id")
    int appId;
    @SerializedName("name")
    String name;
    @SerializedName("package_name")
    String packageName;
    @SerializedName("keyboard_icon")
    String keyboardIcon;
    /**
     * Has a getter but no setter.
     */
    @SerializedName("info_description")
    String infoDescription;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getPicturePriority() {
        return picturePriority;
    }

    public void setPicturePriority(int picturePriority) {
        this.picturePriority = picturePriority;
    }

    public int getAppPriority() {
        return appPriority;
    }

    public void setAppPriority(int appPriority) {
        this.appPriority = appPriority;
    }

    public int getAbTestRate() {
        return abTestRate;
    }

    public void setAbTestRate(int abTestRate) {
        this.abTestRate = abTestRate;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getKeyboardIcon() {
        return keyboardIcon;
    }

    public void setKeyboardIcon(String keyboardIcon) {
        this.keyboardIcon = keyboardIcon;
    }

    public String getInfoDescription() {
        return infoDescription;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // KeyboardSpreadMeta, even with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        KeyboardSpreadMeta that = (KeyboardSpreadMeta) o;

        return mId == that.mId;

    }

    @Override
    public int hashCode() {
        // Returns the id itself, which keeps hashCode consistent with equals: equal ids give equal
        // hashes.
        return mId;
    }

}
