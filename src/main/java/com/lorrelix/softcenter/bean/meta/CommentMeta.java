/*
 * Holds one user comment. Gson fills it from JSON, and it crosses process or component boundaries
 * as a Parcelable. AppMeta uses its CREATOR to carry its comment list inside a parcel.
 * writeToParcel and the Parcel constructor must keep the same four-field order.
 */
package com.lorrelix.softcenter.bean.meta;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.softcenter.bean.VisibleMeta;

/**
 * A user's comment on an app; the timestamp is in seconds.
 */
public class CommentMeta extends VisibleMeta implements Parcelable {
    @SerializedName("name")
    String mName;
    @SerializedName("comment")
    String mComment;
    @SerializedName("timestamp")
    long mTimestamp;
    @SerializedName("avatar")
    String mAvatar;

    public String getName() {
        return mName;
    }

    public String getComment() {
        return mComment;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list type from VisibleMeta is not written, so a comment rebuilt from a parcel always
        // has type 0.
        dest.writeString(mName);
        dest.writeString(mComment);
        dest.writeLong(mTimestamp);
        dest.writeString(mAvatar);
    }

    public CommentMeta() {
    }

    protected CommentMeta(Parcel in) {
        mName = in.readString();
        mComment = in.readString();
        mTimestamp = in.readLong();
        mAvatar = in.readString();
    }

    public static final Creator<CommentMeta> CREATOR = new Creator<CommentMeta>() {
        @Override
        public CommentMeta createFromParcel(Parcel source) {
            return new CommentMeta(source);
        }

        @Override
        public CommentMeta[] newArray(int size) {
            return new CommentMeta[size];
        }
    };
}
