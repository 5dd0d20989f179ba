/*
 * Represents one app category that Gson reads from JSON and that Android components pass to each
 * other as a Parcelable; it is also a Visible item whose type code is kept on the object. Two
 * categories count as the same when their ids match, and no other field affects this. The parcel
 * constructor must read the fields in exactly the order writeToParcel writes them, including the
 * feature list and the type, which have no serialized key name.
 */
package com.lorrelix.softcenter.bean.meta;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorrelix.softcenter.recycler.Visible;

import java.util.List;

public class CategoryMeta implements Visible, Parcelable {
    @SerializedName("category_id")
    int mCategoryId;
    @SerializedName("description")
    String mDescription;
    @SerializedName("icon")
    String mIconUrl;
    @SerializedName("is_yyb")
    int mIsYyb;
    @SerializedName("name")
    String mCategoryName;
    @SerializedName("sort")
    int mSort;
    @SerializedName("total")
    int mTotal;
    /**
     * Has no serialized key name; it goes into the parcel as a typed list of AppMeta through
     * writeTypedList.
     */
    @Expose(serialize = false,deserialize = false)
    List<AppMeta> mFeatures;
    @Expose(serialize = false,deserialize = false)
    int mType;//不参与网络传输

    public List<AppMeta> getFeatures() {
        return mFeatures;
    }

    public void setFeatures(List<AppMeta> features) {
        mFeatures = features;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public int getIsYyb() {
        return mIsYyb;
    }

    public void setIsYyb(int isYyb) {
        mIsYyb = isYyb;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public int getSort() {
        return mSort;
    }

    public void setSort(int sort) {
        mSort = sort;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        mTotal = total;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CategoryMeta) {
            return mCategoryId == ((CategoryMeta) obj).mCategoryId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mCategoryId;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public void setType(int type) {
        mType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mCategoryId);
        dest.writeString(this.mDescription);
        dest.writeString(this.mIconUrl);
        dest.writeInt(this.mIsYyb);
        dest.writeString(this.mCategoryName);
        dest.writeInt(this.mSort);
        dest.writeInt(this.mTotal);
        dest.writeTypedList(this.mFeatures);
        dest.writeInt(this.mType);
    }

    public CategoryMeta() {
    }

    protected CategoryMeta(Parcel in) {
        this.mCategoryId = in.readInt();
        this.mDescription = in.readString();
        this.mIconUrl = in.readString();
        this.mIsYyb = in.readInt();
        this.mCategoryName = in.readString();
        this.mSort = in.readInt();
        this.mTotal = in.readInt();
        // Returns null when a null list was written; otherwise it builds a new list using
        // AppMeta.CREATOR.
        this.mFeatures = in.createTypedArrayList(AppMeta.CREATOR);
        this.mType = in.readInt();
    }

    public static final Creator<CategoryMeta> CREATOR = new Creator<CategoryMeta>() {
        @Override
        public CategoryMeta createFromParcel(Parcel source) {
            return new CategoryMeta(source);
        }

        @Override
        public CategoryMeta[] newArray(int size) {
            return new CategoryMeta[size];
        }
    };
}
