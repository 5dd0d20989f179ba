/*
 * Maps one search hot word from JSON: a hot value, a long id, the display value and a second
 * string read from the "search" key.
 */
package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

public class HotWordMeta {
    @SerializedName("hot")
    int mHot;
    @SerializedName("id")
    long mId;
    @SerializedName("value")
    String mValue;
    /**
     * The JSON key is "search" even though the field is called mSecondChoice; renaming the field
     * keeps the mapping, but changing the annotation breaks it.
     */
    @SerializedName("search")
    String mSecondChoice;

    public int getHot() {
        return mHot;
    }

    public void setHot(int hot) {
        mHot = hot;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getSecondChoice() {
        return mSecondChoice;
    }

    public void setSecondChoice(String secondChoice) {
        mSecondChoice = secondChoice;
    }
}
