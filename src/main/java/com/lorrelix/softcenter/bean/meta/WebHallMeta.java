/*
 * Gson model for a JSON object that carries a server time, an app id, one banner and one icon
 * entry, with each field mapped to its JSON key through @SerializedName. Icon and Banner hold the
 * same display and link fields, each with a nested MiniMeta. Banner also has timing, count and
 * name fields. Getters and setters read and write the same fields that are public on the nested
 * classes. Icon and MiniMeta are non-static inner classes, so code that builds one needs an
 * enclosing WebHallMeta instance (outer.new Icon()), while Banner can be created on its own.
 */
package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

public class WebHallMeta {

    /**
     * Read from the short key "t"; a long so large values do not overflow, and it stays 0 when the
     * key is absent.
     */
    @SerializedName("t")
    private long serverTime;
    /**
     * Stays null when the JSON has no "banner" object, so callers must check before reading its
     * fields.
     */
    @SerializedName("banner")
    private Banner banner;
    /**
     * Also null when "icon" is absent.
     */
    @SerializedName("icon")
    private Icon icon;
    /**
     * A missing "app_id" leaves this at 0, which cannot be told apart from an explicit 0.
     */
    @SerializedName("app_id")
    private int appId;

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
    /**
     * Inner class tied to an outer WebHallMeta. Its fields are public and also have accessors, so
     * both paths change the same state.
     */
    public class Icon {
        /**
         * The image address comes from key "show_icon", whereas Banner reads its image from
         * "banner_url".
         */
        @SerializedName("show_icon")
        public String iconUrl;
        @SerializedName("link_url")
        public String linkUrl;
        @SerializedName("orientation")
        public int orientation;
        @SerializedName("zip_url")
        public String zipUrl;
        @SerializedName("entry_url")
        public String entryUrl;
        /**
         * JSON key "mini"; the accessors below drop the m prefix (getMiniMeta/setMiniMeta) but use
         * this same field.
         */
        @SerializedName("mini")
        public MiniMeta mMiniMeta;
        @SerializedName("flag")
        public int flag;
        @SerializedName("tab")
        public int tab;

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public int getOrientation() {
            return orientation;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public String getZipUrl() {
            return zipUrl;
        }

        public void setZipUrl(String zipUrl) {
            this.zipUrl = zipUrl;
        }

        public String getEntryUrl() {
            return entryUrl;
        }

        public void setEntryUrl(String entryUrl) {
            this.entryUrl = entryUrl;
        }

        public MiniMeta getMiniMeta() {
            return mMiniMeta;
        }

        public void setMiniMeta(MiniMeta miniMeta) {
            mMiniMeta = miniMeta;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getTab() {
            return tab;
        }

        public void setTab(int tab) {
            this.tab = tab;
        }

    }
    /**
     * Static nested class, so it can be built without a WebHallMeta. It repeats Icon's
     * orientation, link, zip, entry, mini, flag and tab keys, and adds interval, display count and
     * name.
     */
    public static class Banner {
        @SerializedName("interval")
        public int interval;
        /*展示次数*/
        @SerializedName("display_times")
        public int showTimes;
        /**
         * Only this field's accessors sit at the end of the class, after the tab accessors.
         */
        @SerializedName("banner_name")
        public String bannerName;
        @SerializedName("banner_url")
        public String bannerUrl;
        @SerializedName("orientation")
        public int orientation;
        @SerializedName("link_url")
        public String linkUrl;
        @SerializedName("zip_url")
        public String zipUrl;
        @SerializedName("entry_url")
        public String entryUrl;
        @SerializedName("mini")
        public MiniMeta mMiniMeta;
        @SerializedName("flag")
        public int flag;
        @SerializedName("tab")
        public int tab;

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public int getShowTimes() {
            return showTimes;
        }

        public void setShowTimes(int showTimes) {
            this.showTimes = showTimes;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public void setBannerUrl(String bannerUrl) {
            this.bannerUrl = bannerUrl;
        }

        public int getOrientation() {
            return orientation;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public String getZipUrl() {
            return zipUrl;
        }

        public void setZipUrl(String zipUrl) {
            this.zipUrl = zipUrl;
        }

        public String getEntryUrl() {
            return entryUrl;
        }

        public void setEntryUrl(String entryUrl) {
            this.entryUrl = entryUrl;
        }

        public MiniMeta getMiniMeta() {
            return mMiniMeta;
        }

        public void setMiniMeta(MiniMeta miniMeta) {
            mMiniMeta = miniMeta;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getTab() {
            return tab;
        }

        public void setTab(int tab) {
            this.tab = tab;
        }

        public String getBannerName() {
            return bannerName;
        }

        public void setBannerName(String bannerName) {
            this.bannerName = bannerName;
        }
    }
    /**
     * Holds only public String fields with no accessors. Each stays null when its key is missing,
     * and creating one needs an enclosing WebHallMeta.
     */
    public class MiniMeta {
        @SerializedName("apk_icon")
        public String apkIcon;
        @SerializedName("summary")
        public String summary;
        @SerializedName("button")
        public String button;
        @SerializedName("bg_img")
        public String bgImg;
    }
}
