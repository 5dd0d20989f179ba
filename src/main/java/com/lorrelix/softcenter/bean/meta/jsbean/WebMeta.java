/*
 * Gson-mapped page settings (address, title, orientation, request code, four flags and loading
 * text) that also implement Parcelable, so one instance can travel inside an Android Bundle or
 * Intent. writeToParcel and the Parcel constructor handle the same ten fields in the same order,
 * and the two must be changed together.
 */
package com.lorrelix.softcenter.bean.meta.jsbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WebMeta implements Parcelable {
    /**
     * Parcelable requires this static CREATOR so the platform can rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<WebMeta> CREATOR = new Creator<WebMeta>() {
        @Override
        public WebMeta createFromParcel(Parcel source) {
            return new WebMeta(source);
        }

        @Override
        public WebMeta[] newArray(int size) {
            return new WebMeta[size];
        }
    };
    @SerializedName("url")
    public String url;
    @SerializedName("title")
    public String title;
    @SerializedName("orientation")
    public int orientation;

    /**
     * Because a public no-arg constructor exists, Gson builds through it, so this stays -1 when
     * the "requestCode" key is missing.
     */
    @SerializedName("requestCode")
    public int requestCode = -1;

    @SerializedName("goback")
    public boolean goback;
    @SerializedName("jsClose")
    public boolean jsClose;
    @SerializedName("backToMain")
    public boolean backToMain;
    @SerializedName("enableRefresh")
    public boolean enableRefresh;
    @SerializedName("loadingIcon")
    public String loadingIcon;
    @SerializedName("loadingDesc")
    public String loadingDesc;

    public WebMeta() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field on
     * one side only would shift every later value.
     */
    protected WebMeta(Parcel in) {
        this.url = in.readString();
        this.title = in.readString();
        this.orientation = in.readInt();
        this.requestCode = in.readInt();
        // Booleans travel as single bytes, and any non-zero byte reads back as true.
        this.goback = in.readByte() != 0;
        this.jsClose = in.readByte() != 0;
        this.backToMain = in.readByte() != 0;
        this.enableRefresh = in.readByte() != 0;
        this.loadingIcon = in.readString();
        this.loadingDesc = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeInt(this.orientation);
        dest.writeInt(this.requestCode);
        dest.writeByte(this.goback ? (byte) 1 : (byte) 0);
        dest.writeByte(this.jsClose ? (byte) 1 : (byte) 0);
        dest.writeByte(this.backToMain ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableRefresh ? (byte) 1 : (byte) 0);
        dest.writeString(this.loadingIcon);
        dest.writeString(this.loadingDesc);
    }
}
