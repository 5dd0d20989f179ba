/*
 * Holds a splash configuration that Gson reads from JSON: image and button URLs, a countdown, two
 * request strings, a pair of start and end longs, an active flag, an app id, an action and a rate.
 * An AppMeta field, marked with @Expose turned off in both directions instead of a serialized
 * name, is carried along. The whole object, including that app, moves between Android components
 * as a Parcelable; writeToParcel and the parcel constructor share one fixed field order.
 */
package com.lorrelix.softcenter.bean.meta;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImeSettingSplashMeta implements Parcelable {
    @SerializedName("image_url")
    String mImageUrl;
    @SerializedName("button_url")
    String mButtonUrl;
    public AppMeta getAppMeta() {
        return mAppMeta;
    }

    public void setAppMeta(AppMeta appMeta) {
        mAppMeta = appMeta;
    }

    /**
     * Its position after the accessors has no effect on Gson or on the parcel, where it is always
     * written and read last.
     */
    @Expose(serialize = false,deserialize = false)
    private AppMeta mAppMeta;



    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getButtonUrl() {
        return mButtonUrl;
    }

    public void setButtonUrl(String buttonUrl) {
        mButtonUrl = buttonUrl;
    }

    @SerializedName("count_down")
    int countDown;
    @SerializedName("request_installed")
    String requestInstalled;
    @SerializedName("request_downloaded")
    String requestDownloaded;
    /**
     * Both values are longs read from "download_action_start" and "download_action_end"; a missing
     * key leaves 0.
     */
    @SerializedName("download_action_start")
    long start;
    @SerializedName("download_action_end")
    long end;
    /**
     * A JSON boolean, unlike the 0 or 1 int flags in other classes of this package, so Gson
     * expects true or false under "request_active".
     */
    @SerializedName("request_active")
    boolean requestActive;
    @SerializedName("app_id")
    int appId;
    @SerializedName("action")
    int action;
    @SerializedName("enable_rate")
    int rate;

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public String getRequestInstalled() {
        return requestInstalled;
    }

    public void setRequestInstalled(String requestInstalled) {
        this.requestInstalled = requestInstalled;
    }

    public String getRequestDownloaded() {
        return requestDownloaded;
    }

    public void setRequestDownloaded(String requestDownloaded) {
        this.requestDownloaded = requestDownloaded;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public boolean isRequestActive() {
        return requestActive;
    }

    public void setRequestActive(boolean requestActive) {
        this.requestActive = requestActive;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mImageUrl);
        dest.writeString(this.mButtonUrl);
        dest.writeInt(this.countDown);
        dest.writeString(this.requestInstalled);
        dest.writeString(this.requestDownloaded);
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeByte(this.requestActive ? (byte) 1 : (byte) 0);
        dest.writeInt(this.appId);
        dest.writeInt(this.action);
        dest.writeInt(this.rate);
        dest.writeParcelable(this.mAppMeta, flags);
    }

    public ImeSettingSplashMeta() {
    }

    protected ImeSettingSplashMeta(Parcel in) {
        this.mImageUrl = in.readString();
        this.mButtonUrl = in.readString();
        this.countDown = in.readInt();
        this.requestInstalled = in.readString();
        this.requestDownloaded = in.readString();
        this.start = in.readLong();
        this.end = in.readLong();
        // Any nonzero byte reads back as true, which matches the 1 or 0 written above.
        this.requestActive = in.readByte() != 0;
        this.appId = in.readInt();
        this.action = in.readInt();
        this.rate = in.readInt();
        // Uses AppMeta's class loader so the nested Parcelable class can be found when the parcel
        // is read in another process.
        this.mAppMeta = in.readParcelable(AppMeta.class.getClassLoader());
    }

    public static final Parcelable.Creator<ImeSettingSplashMeta> CREATOR = new Parcelable.Creator<ImeSettingSplashMeta>() {
        @Override
        public ImeSettingSplashMeta createFromParcel(Parcel source) {
            return new ImeSettingSplashMeta(source);
        }

        @Override
        public ImeSettingSplashMeta[] newArray(int size) {
            return new ImeSettingSplashMeta[size];
        }
    };
}
