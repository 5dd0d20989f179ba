/*
 * Parcelable holder of a listener token and a persisted flag, written to a Parcel and rebuilt from
 * it through CREATOR.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a dialog carries in its arguments: the token of the listener it reports to, and whether that
 * listener stays registered after the report.
 */
public class FragmentArguments implements Parcelable {
    private String token;
    private boolean persisted;

    public FragmentArguments() {
    }

    /**
     * Reads in the same order writeToParcel writes: token, then the flag byte; changing one order
     * without the other garbles both fields.
     */
    protected FragmentArguments(Parcel in) {
        token = in.readString();
        persisted = in.readByte() != 0;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        // The boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        dest.writeByte((byte) (persisted ? 1 : 0));
    }

    public static final Creator<FragmentArguments> CREATOR = new Creator<FragmentArguments>() {
        @Override
        public FragmentArguments createFromParcel(Parcel in) {
            return new FragmentArguments(in);
        }

        @Override
        public FragmentArguments[] newArray(int size) {
            return new FragmentArguments[size];
        }
    };
}
