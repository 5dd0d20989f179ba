/*
 * Describes a key app display: background and button image URLs, the AppMeta being shown, the
 * button's vertical position and width as fractions, a countdown and a brand image URL. Gson reads
 * it from JSON and it is passed around as a Parcelable. The two fraction getters replace
 * out-of-range values with defaults, while the parcel keeps the raw values.
 */
package com.lorrelix.softcenter.bean.meta;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeyAppMeta implements Parcelable {
    @SerializedName("image_url")
    String mBgImgUrl;
    @SerializedName("btn_image_url")
    String mButtonImgUrl;
    @SerializedName("app")
    AppMeta mAppMeta;
    @SerializedName("vertical_percent")
    private float mBtVerticalPercent;
    @SerializedName("width_percent")
    private float mBtWidthPercent;
    @SerializedName("countdown")
    private int countdown;
    @SerializedName("brand_button_url")
    private String brandImgUrl;

    public String getBgImgUrl() {
        return mBgImgUrl;
    }

    public void setBgImgUrl(String bgImgUrl) {
        mBgImgUrl = bgImgUrl;
    }

    public AppMeta getAppMeta() {
        return mAppMeta;
    }

    public void setAppMeta(AppMeta appMeta) {
        mAppMeta = appMeta;
    }

    public String getButtonImgUrl() {
        return mButtonImgUrl;
    }

    public void setButtonImgUrl(String buttonImgUrl) {
        mButtonImgUrl = buttonImgUrl;
    }

    public float getBtVerticalPercent() {
        // Accepts only values strictly between 0 and 1. A value of 0.35 is returned unchanged,
        // while a missing key (stored as 0), 1.0 or 1.2 all give 0.
        if (mBtVerticalPercent <= 0 || mBtVerticalPercent >= 1) {
            return 0;
        }
        return mBtVerticalPercent;
    }

    public void setBtVerticalPercent(float btVerticalPercent) {
        mBtVerticalPercent = btVerticalPercent;
    }

    public float getBtWidthPercent() {
        // Uses the same range test as the vertical getter but falls back to 0.8. A missing key
        // stored as 0, or a value of 1.5, gives 0.8, while 0.6 is returned unchanged.
        if (mBtWidthPercent <= 0 || mBtWidthPercent >= 1) {
            return 0.8f;
        }
        return mBtWidthPercent;
    }

    public void setBtWidthPercent(float btWidthPercent) {
        mBtWidthPercent = btWidthPercent;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public String getBrandImgUrl() {
        return brandImgUrl;
    }

    public void setBrandImgUrl(String brandImgUrl) {
        this.brandImgUrl = brandImgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mBgImgUrl);
        dest.writeString(this.mButtonImgUrl);
        dest.writeParcelable(this.mAppMeta, flags);
        dest.writeFloat(this.mBtVerticalPercent);
        dest.writeFloat(this.mBtWidthPercent);
        dest.writeInt(this.countdown);
        dest.writeString(this.brandImgUrl);
    }

    public KeyAppMeta() {
    }

    protected KeyAppMeta(Parcel in) {
        this.mBgImgUrl = in.readString();
        this.mButtonImgUrl = in.readString();
        // Uses AppMeta's class loader to rebuild the nested app, and returns null if null was
        // written.
        this.mAppMeta = in.readParcelable(AppMeta.class.getClassLoader());
        this.mBtVerticalPercent = in.readFloat();
        this.mBtWidthPercent = in.readFloat();
        this.countdown = in.readInt();
        this.brandImgUrl = in.readString();
    }

    public static final Parcelable.Creator<KeyAppMeta> CREATOR = new Parcelable.Creator<KeyAppMeta>() {
        @Override
        public KeyAppMeta createFromParcel(Parcel source) {
            return new KeyAppMeta(source);
        }

        @Override
        public KeyAppMeta[] newArray(int size) {
            return new KeyAppMeta[size];
        }
    };
}
