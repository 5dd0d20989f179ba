/*
 * Gson-mapped model of a keyboard mini page response: the top-level object carries a server time,
 * a list of pages, an action and a banner. Each PageMeta holds an interval and a list of
 * DetailMeta entries, and each DetailMeta may hold a list of RecMeta apps, so Gson fills the whole
 * nested tree in one pass. The classes hold no logic beyond accessors and toString. Any field
 * whose key is missing from the JSON keeps the Java default of 0, false or null, so callers must
 * null-check the lists and nested objects before walking them.
 */
package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Root of the tree Gson builds. Every nested class below is static, which lets Gson create them
 * without an enclosing instance.
 */
public class KeyboardMiniPageMeta {

    /**
     * Read from key "t" as an int. A missing key leaves 0, so 0 cannot be told apart from an
     * absent time.
     */
    @SerializedName("t")
    private int mServerTime;
    /**
     * Key "pages". It is null when the key is absent and empty when the JSON array is empty, and
     * it keeps the order of the JSON array.
     */
    @SerializedName("pages")
    private List<PageMeta> mPageMetas;
    /**
     * Key "action" holds a single object, not a list, and is null when omitted.
     */
    @SerializedName("action")
    private Action mAction;

    /**
     * Key "banner" is null when omitted, so callers of getBanner must check for null before
     * reading interval or showTimes.
     */
    @SerializedName("banner")
    private Banner mBanner;
    public int getServerTime() {
        return mServerTime;
    }

    public void setServerTime(int serverTime) {
        mServerTime = serverTime;
    }

    public List<PageMeta> getPageMetas() {
        return mPageMetas;
    }

    public void setPageMetas(List<PageMeta> pageMetas) {
        mPageMetas = pageMetas;
    }

    public Action getAction() {
        return mAction;
    }

    public void setAction(Action action) {
        mAction = action;
    }

    public Banner getBanner() {
        return mBanner;
    }

    public void setBanner(Banner banner) {
        mBanner = banner;
    }

    @Override
    public String toString() {
        // Only the server time and the page list go into the string; the action and banner do not
        // appear in log output.
        return "KeyboardMiniPageMeta{" +
                "mServerTime=" + mServerTime +
                ", mPageMetas=" + mPageMetas +
                '}';
    }


    /**
     * Gson target for the "action" object. Each field is a plain value copied from the JSON with
     * no conversion.
     */
    public static class Action {
        /**
         * flag : 1
         * icon_url : http://
         * web_url : sjssd
         * title : sdf
         * tab : 0
         * back_main : true
         */

        @SerializedName("flag")
        private int flag;
        /**
         * The JSON key is "icon_url" but the Java name is icon. The SerializedName annotation, not
         * the field name, drives the mapping, so renaming the Java field does not change which key
         * is read.
         */
        @SerializedName("icon_url")
        private String icon;
        @SerializedName("web_url")
        private String webUrl;
        @SerializedName("tab")
        private int tab;
        @SerializedName("title")
        private String title;
        /**
         * Defaults to false when "back_main" is absent, so only an explicit true sets it.
         */
        @SerializedName("back_main")
        private boolean backMain;
        /**
         * "has_js_close" is read the same way as back_main: an absent key means false.
         */
        @SerializedName("has_js_close")
        private boolean hasJsClose;

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public void setWebUrl(String webUrl) {
            this.webUrl = webUrl;
        }

        public int getTab() {
            return tab;
        }

        public void setTab(int tab) {
            this.tab = tab;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isBackMain() {
            return backMain;
        }

        public void setBackMain(boolean backMain) {
            this.backMain = backMain;
        }

        public boolean isHasJsClose() {
            return hasJsClose;
        }

        public void setHasJsClose(boolean hasJsClose) {
            this.hasJsClose = hasJsClose;
        }

        /**
         * Prints every field of Action, including both boolean flags.
         */
        @Override
        public String toString() {
            return "Action{" +
                    "flag=" + flag +
                    ", icon='" + icon + '\'' +
                    ", webUrl='" + webUrl + '\'' +
                    ", tab=" + tab +
                    ", title='" + title + '\'' +
                    ", backMain=" + backMain +
                    ", hasJsClose=" + hasJsClose +
                    '}';
        }
    }

    /**
     * One entry of the "pages" array.
     */
    public static class PageMeta {

        /**
         * Read from "interval" as an int with no unit conversion, and 0 when missing.
         */
        @SerializedName("interval")
        private int interval;
        /**
         * Key "data" holds the DetailMeta entries for this page and is null if absent.
         */
        @SerializedName("data")
        private List<DetailMeta> mDetailMetas;

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public List<DetailMeta> getDetailMetas() {
            return mDetailMetas;
        }

        public void setDetailMetas(List<DetailMeta> detailMetas) {
            mDetailMetas = detailMetas;
        }

        @Override
        public String toString() {
            // Prints the interval and the detail list. The nested DetailMeta entries print through
            // their own toString.
            return "PageMeta{" +
                    ", interval=" + interval +
                    ", mDetailMeta=" + mDetailMetas +
                    '}';
        }
    }

    /**
     * One item in a page's "data" array. Which fields are filled depends on the JSON for that
     * item; the others stay 0 or null.
     */
    public static class DetailMeta {

        /**
         * The JSON key "tpl" is stored as type, and getType returns the int unchanged.
         */
        @SerializedName("tpl")
        private int type;
        @SerializedName("appid")
        private int appId;
        @SerializedName("pkg")
        private String packageName;
        /**
         * "show_icon" maps to iconUrl, while "apk_icon" below maps to appIconUrl. These are two
         * separate keys and fields, not interchangeable.
         */
        @SerializedName("show_icon")
        private String iconUrl;
        @SerializedName("title")
        private String title;
        @SerializedName("summary")
        private String summary;
        @SerializedName("apk_icon")
        private String appIconUrl;
        @SerializedName("article_id")
        private int articleId;
        /**
         * Key "apps" yields a nested list of RecMeta, the deepest level of this tree, and is null
         * when the item has none.
         */
        @SerializedName("apps")
        private List<RecMeta> mRecMetas;
        @SerializedName("bg_img")
        private String backgroundImg;
        @SerializedName("button")
        private String button;
        /**
         * "online_cnt_max" and "online_cnt_min" are stored as received. Nothing here checks that
         * the min does not exceed the max, so code that uses them as a range must handle either
         * order.
         */
        @SerializedName("online_cnt_max")
        private int onlineCountMax;
        @SerializedName("online_cnt_min")
        private int onlineCountMin;
        /**
         * 0 when "marquee_id" is missing, the same value a JSON 0 gives.
         */
        @SerializedName("marquee_id")
        private int marqueeId;
        @SerializedName("article_url")
        private String articleUrl;


        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getBackgroundImg() {
            return backgroundImg;
        }

        public void setBackgroundImg(String backgroundImg) {
            this.backgroundImg = backgroundImg;
        }

        public int getOnlineCountMin() {
            return onlineCountMin;
        }

        public void setOnlineCountMin(int onlineCountMin) {
            this.onlineCountMin = onlineCountMin;
        }

        public int getOnlineCountMax() {
            return onlineCountMax;
        }

        public void setOnlineCountMax(int onlineCountMax) {
            this.onlineCountMax = onlineCountMax;
        }

        public int getMarqueeId() {
            return marqueeId;
        }

        public void setMarqueeId(int marqueeId) {
            this.marqueeId = marqueeId;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAppIconUrl() {
            return appIconUrl;
        }

        public void setAppIconUrl(String appIconUrl) {
            this.appIconUrl = appIconUrl;
        }

        public int getAppId() {
            return appId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public int getArticleId() {
            return articleId;
        }

        public void setArticleId(int articleId) {
            this.articleId = articleId;
        }

        public List<RecMeta> getRecMetas() {
            return mRecMetas;
        }

        public void setRecMetas(List<RecMeta> recMetas) {
            mRecMetas = recMetas;
        }

        public String getArticleUrl() {
            return articleUrl;
        }

        public void setArticleUrl(String articleUrl) {
            this.articleUrl = articleUrl;
        }

        public String getButton() {
            return button;
        }

        public void setButton(String button) {
            this.button = button;
        }

        @Override
        public String toString() {
            // Recurses into mRecMetas through List.toString, which calls RecMeta.toString on each
            // element.
            return "DetailMeta{" +
                    "iconUrl='" + iconUrl + '\'' +
                    ", backgroundImg='" + backgroundImg + '\'' +
                    ", onlineCountMin=" + onlineCountMin +
                    ", onlineCountMax=" + onlineCountMax +
                    ", marqueeId=" + marqueeId +
                    ", packageName='" + packageName + '\'' +
                    ", title='" + title + '\'' +
                    ", appIconUrl='" + appIconUrl + '\'' +
                    ", appId=" + appId +
                    ", summary='" + summary + '\'' +
                    ", articleId=" + articleId +
                    ", mRecMetas=" + mRecMetas +
                    '}';
        }
    }

    /**
     * One element of DetailMeta's "apps" list.
     */
    public static class RecMeta {
        /**
         * appid : 2
         * title : srtrr
         * icon_url : http://wwww-
         * pkg : 12
         */

        @SerializedName("appid")
        private int appId;
        @SerializedName("title")
        private String title;
        /**
         * The JSON key "icon_url" is exposed as getIcon, the same naming Action uses for that key.
         */
        @SerializedName("icon_url")
        private String icon;
        /**
         * Key "pkg" is stored as a String.
         */
        @SerializedName("pkg")
        private String packageName;

        public int getAppId() {
            return appId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            return "RecMeta{" +
                    "appId=" + appId +
                    ", title='" + title + '\'' +
                    ", icon='" + icon + '\'' +
                    ", packageName='" + packageName + '\'' +
                    '}';
        }
    }

    /**
     * Gson target for the root "banner" object.
     */
    public static class Banner {
        /**
         * banner_url : http://url
         * interval : 1
         * show_times : 2
         */

        @SerializedName("interval")
        private int interval;
        /**
         * Kept as a raw string with no URL validation.
         */
        @SerializedName("banner_url")
        private String bannerUrl;
        /**
         * The "show_times" count as an int, and 0 when missing.
         */
        @SerializedName("show_times")
        private int showTimes;

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public void setBannerUrl(String bannerUrl) {
            this.bannerUrl = bannerUrl;
        }

        public int getShowTimes() {
            return showTimes;
        }

        public void setShowTimes(int showTimes) {
            this.showTimes = showTimes;
        }
    }
}
