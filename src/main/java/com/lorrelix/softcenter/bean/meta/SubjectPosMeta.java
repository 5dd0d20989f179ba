package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

/**
 * A subject's place in the feed; subjects are equal when their positions are.
 */
public class SubjectPosMeta {
    @SerializedName("position")
    int mPosition;

    public int getPosition() {
        return mPosition;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SubjectPosMeta && ((SubjectPosMeta) obj).mPosition == mPosition;
    }

    @Override
    public int hashCode() {
        return mPosition;
    }
}
