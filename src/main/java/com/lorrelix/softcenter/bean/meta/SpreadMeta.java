/*
 * Model of a promoted app item, filled from JSON by Gson and carried between Android components as
 * a Parcelable. Gson maps keys such as "title", "image_url", "app" and "chance" onto the fields.
 * writeToParcel and the protected Parcel constructor copy those fields in one fixed order, with
 * the nested AppMeta travelling as its own Parcelable. The check flag carries Expose flags that
 * skip it in Gson and is not written to the parcel, so it is local state only.
 */
package com.lorrelix.softcenter.bean.meta;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorrelix.softcenter.bean.VisibleMeta;

public class SpreadMeta extends VisibleMeta implements Parcelable {

    /**
     * title : 顶部推荐app标题
     * image_url : http://xxx.png
     * desc : 这里是介绍文字
     * app : {"title":"","summary":"app一句话","package_id":"pkg id","download_url":"app下载链接","icon_url":"app图标url"}
     * icon_url : http://kekek.png
     * download_type:1,
     * is_request_download:true,
     * chance:5，
     * dialog_url:"不能再有比我还帅的背景了",
     */

    public static final Creator<SpreadMeta> CREATOR = new Creator<SpreadMeta>() {
        @Override
        public SpreadMeta createFromParcel(Parcel source) {
            return new SpreadMeta(source);
        }

        @Override
        public SpreadMeta[] newArray(int size) {
            return new SpreadMeta[size];
        }
    };
    /**
     * Key "title" is stored as mSpreadTitle.
     */
    @SerializedName("title")
    private String mSpreadTitle;
    @SerializedName("image_url")
    private String mBannerImage;
    @SerializedName("desc")
    private String mDescription;
    @SerializedName("app")
    private AppMeta mAppMeta;
    /**
     * The Expose flags skip this field only when the Gson instance is built to honor Expose
     * annotations. writeToParcel also leaves it out, so a copy rebuilt from a Parcel always starts
     * with mCheck false.
     */
    @Expose(deserialize = false, serialize = false)
    private boolean mCheck;
    @SerializedName("icon_url")
    private String mIcon;
    /**
     * The JSON key "download_type" is exposed as getFunction, and the int passes through
     * unchanged.
     */
    @SerializedName("download_type")
    private int mFunction;
    @SerializedName("is_request_download")
    private boolean mRequestDownload;
    /**
     * The JSON key "chance" is exposed as getShowRate and stored without a range check.
     */
    @SerializedName("chance")
    private int mShowRate;
    @SerializedName("dialog_url")
    private String mDialogImageUrl;

    public String getSpreadTitle() {
        return mSpreadTitle;
    }

    public void setSpreadTitle(String spreadTitle) {
        mSpreadTitle = spreadTitle;
    }

    public String getBannerImage() {
        return mBannerImage;
    }

    public void setBannerImage(String bannerImage) {
        mBannerImage = bannerImage;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public AppMeta getAppMeta() {
        return mAppMeta;
    }

    public void setAppMeta(AppMeta appMeta) {
        mAppMeta = appMeta;
    }

    public boolean isCheck() {
        return mCheck;
    }

    public void setCheck(boolean check) {
        mCheck = check;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public int getFunction() {
        return mFunction;
    }

    public void setFunction(int function) {
        mFunction = function;
    }

    public boolean isRequestDownload() {
        return mRequestDownload;
    }

    public void setRequestDownload(boolean requestDownload) {
        mRequestDownload = requestDownload;
    }

    public int getShowRate() {
        return mShowRate;
    }

    public void setShowRate(int showRate) {
        mShowRate = showRate;
    }

    public String getDialogImageUrl() {
        return mDialogImageUrl;
    }

    public void setDialogImageUrl(String dialogImageUrl) {
        mDialogImageUrl = dialogImageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is title, banner image, description, AppMeta, icon, function, request flag,
        // show rate, dialog URL. The Parcel constructor reads in exactly this order, so any new
        // field must go at the same position in both.
        dest.writeString(this.mSpreadTitle);
        dest.writeString(this.mBannerImage);
        dest.writeString(this.mDescription);
        // Writes AppMeta along with its class name so readParcelable can rebuild it. A null
        // AppMeta is written as null and reads back as null.
        dest.writeParcelable(this.mAppMeta, flags);
        dest.writeString(this.mIcon);
        dest.writeInt(this.mFunction);
        // The boolean is stored as a byte: 1 for true, 0 for false.
        dest.writeByte(this.mRequestDownload ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mShowRate);
        dest.writeString(this.mDialogImageUrl);
    }

    /**
     * No-arg constructor for Gson and for plain creation.
     */
    public SpreadMeta() {
    }

    protected SpreadMeta(Parcel in) {
        this.mSpreadTitle = in.readString();
        this.mBannerImage = in.readString();
        this.mDescription = in.readString();
        // Passes the AppMeta class loader so the nested Parcelable's class can be found when the
        // parcel is read.
        this.mAppMeta = in.readParcelable(AppMeta.class.getClassLoader());
        this.mIcon = in.readString();
        this.mFunction = in.readInt();
        // Any nonzero byte reads back as true, matching the 1/0 written above.
        this.mRequestDownload = in.readByte() != 0;
        this.mShowRate = in.readInt();
        this.mDialogImageUrl = in.readString();
    }
}
