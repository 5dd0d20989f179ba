/*
 * Holds a background image URL and a link URL read from JSON, and passes them between Android
 * components as a Parcelable. writeToParcel writes the two strings, and the Parcel constructor,
 * called through CREATOR, reads them back in the same order.
 */
package com.lorrelix.softcenter.bean.meta;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LinkMeta implements Parcelable {

    public static final Creator<LinkMeta> CREATOR = new Creator<LinkMeta>() {
        @Override
        public LinkMeta createFromParcel(Parcel source) {
            return new LinkMeta(source);
        }

        @Override
        public LinkMeta[] newArray(int size) {
            return new LinkMeta[size];
        }
    };
    @SerializedName("image_url")
    String mBgImgUrl;
    @SerializedName("link_url")
    String mLinkUrl;

    public String getBgImgUrl() {
        return mBgImgUrl;
    }

    public void setBgImgUrl(String bgImgUrl) {
        mBgImgUrl = bgImgUrl;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        mLinkUrl = linkUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the image URL first, then the link URL. The protected constructor must read in
        // this order, or the two values swap.
        dest.writeString(this.mBgImgUrl);
        dest.writeString(this.mLinkUrl);
    }

    /**
     * The no-arg constructor lets Gson create an instance before filling the annotated fields.
     */
    public LinkMeta() {
    }

    protected LinkMeta(Parcel in) {
        this.mBgImgUrl = in.readString();
        this.mLinkUrl = in.readString();
    }
}
