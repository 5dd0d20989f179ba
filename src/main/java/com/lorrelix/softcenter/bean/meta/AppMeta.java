/*
 * Carries one store app in three forms. Gson fills the fields from the server's JSON keys. The
 * Parcel constructor and writeToParcel pass every field, the comments and the list type between
 * components in one fixed order. DbCreator maps a subset of the fields to and from rows of the
 * download table. The app id is the identity throughout: equals, hashCode and the table's unique
 * column all rest on it. The md5 decides through requestUpdateDb whether a stored row is
 * rewritten.
 */
package com.lorrelix.softcenter.bean.meta;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.softcenter.bean.VisibleMeta;

import java.util.List;

/**
 * An app of the store, as the server sends it and as the download database keeps it. The md5 is
 * also the APK's file name and the size is in bytes. Two metas are equal when their app ids are.
 */
public class AppMeta extends VisibleMeta implements AppModel {
    /**
     * The identity of the meta: equals, hashCode and the unique app_id column all compare this
     * value alone.
     */
    @SerializedName("app_id")
    int mAppId;
    @SerializedName("app_name")
    String mAppName;
    @SerializedName("package_name")
    String mPackageName;
    @SerializedName("version_code")
    int mVersionCode;
    @SerializedName("download_url")
    String mDownloadUrl;
    @SerializedName("md5")
    String mMd5;
    @SerializedName("size")
    long mSize;
    @SerializedName("icon_url")
    String mIconUrl;
    @SerializedName("description")
    String mDescription;
    @SerializedName("landscape_img_url")
    String mLandscapeImgUrl;
    @SerializedName("portrait_img_url")
    String mPortraitImgUrl;
    @SerializedName("video_url")
    String mVideoUrl;
    /**
     * In hundredths; 0 or less is free.
     */
    @SerializedName("price")
    int mPrice;
    /**
     * Good-rating percentage.
     */
    @SerializedName("rep_rate")
    int mRepRate;
    @SerializedName("language_flag")
    int mLanguageFlag;
    @SerializedName("is_h5_game")
    boolean mH5Game;
    @SerializedName("have_gift")
    boolean mHaveGift;
    /**
     * Has no default, so it stays null when the JSON has no "comments" key. It is never stored in
     * the table, so metas read back from the database also have null here.
     */
    @SerializedName("comments")
    List<CommentMeta> mComments;

    /**
     * cursorToModel needs this constructor, because it builds an empty meta and sets the fields
     * directly. Gson also calls a no-argument constructor when one exists.
     */
    public AppMeta() {
    }

    @Override
    public int getAppId() {
        return mAppId;
    }

    @Override
    public String getAppName() {
        return mAppName;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public int getVersionCode() {
        return mVersionCode;
    }

    @Override
    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    @Override
    public String getMd5() {
        return mMd5;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLandscapeImgUrl() {
        return mLandscapeImgUrl;
    }

    public String getPortraitImgUrl() {
        return mPortraitImgUrl;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public int getPrice() {
        return mPrice;
    }

    public int getRepRate() {
        return mRepRate;
    }

    public int getLanguageFlag() {
        return mLanguageFlag;
    }

    public boolean isH5Game() {
        return mH5Game;
    }

    public boolean isHaveGift() {
        return mHaveGift;
    }

    public List<CommentMeta> getComments() {
        return mComments;
    }

    /**
     * The stored record is rewritten when the server's APK changed, i.e. its md5 differs.
     */
    @Override
    public boolean requestUpdateDb(AppModel appModel) {
        // TextUtils.equals treats two nulls as equal, so a missing md5 on both sides asks for no
        // update. For example, a stored "a1" against a new "b2" returns true, and the row is
        // rewritten.
        return !TextUtils.equals(mMd5, appModel.getMd5());
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so two metas of the same app with different versions or md5
        // count as equal. The list code relies on this to drop repeats.
        return o instanceof AppMeta && ((AppMeta) o).mAppId == mAppId;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes.
        return mAppId;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay exactly the read order of the Parcel constructor below.
        // Adding, removing or reordering one field shifts every later read.
        dest.writeInt(mAppId);
        dest.writeString(mAppName);
        dest.writeString(mPackageName);
        dest.writeInt(mVersionCode);
        dest.writeString(mDownloadUrl);
        dest.writeString(mMd5);
        dest.writeLong(mSize);
        dest.writeString(mIconUrl);
        dest.writeString(mDescription);
        dest.writeString(mLandscapeImgUrl);
        dest.writeString(mPortraitImgUrl);
        dest.writeString(mVideoUrl);
        dest.writeInt(mPrice);
        dest.writeInt(mRepRate);
        dest.writeInt(mLanguageFlag);
        // Booleans travel as one byte each, 1 for true and 0 for false.
        dest.writeByte(mH5Game ? (byte) 1 : 0);
        dest.writeByte(mHaveGift ? (byte) 1 : 0);
        // writeTypedList marks a null list, and createTypedArrayList on the reading side returns
        // null for it. A null list therefore survives the round trip as null.
        dest.writeTypedList(mComments);
        // The list type lives in VisibleMeta as a transient private field, so this write and
        // setType on the reading side are its only way across a parcel.
        dest.writeInt(getType());
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; see the note there.
     */
    protected AppMeta(Parcel in) {
        mAppId = in.readInt();
        mAppName = in.readString();
        mPackageName = in.readString();
        mVersionCode = in.readInt();
        mDownloadUrl = in.readString();
        mMd5 = in.readString();
        mSize = in.readLong();
        mIconUrl = in.readString();
        mDescription = in.readString();
        mLandscapeImgUrl = in.readString();
        mPortraitImgUrl = in.readString();
        mVideoUrl = in.readString();
        mPrice = in.readInt();
        mRepRate = in.readInt();
        mLanguageFlag = in.readInt();
        mH5Game = in.readByte() != 0;
        mHaveGift = in.readByte() != 0;
        mComments = in.createTypedArrayList(CommentMeta.CREATOR);
        setType(in.readInt());
    }

    /**
     * Lets the platform rebuild AppMeta objects and arrays from a parcel through the constructor
     * above.
     */
    public static final Creator<AppMeta> CREATOR = new Creator<AppMeta>() {
        @Override
        public AppMeta createFromParcel(Parcel source) {
            return new AppMeta(source);
        }

        @Override
        public AppMeta[] newArray(int size) {
            return new AppMeta[size];
        }
    };

    /**
     * The apkmanager database's table of the apps that were downloaded.
     */
    public static class DbCreator implements AppModel.DatabaseCreator {

        /**
         * Describes the download table to the apkmanager database code: its name, its schema, and
         * the conversion of rows to metas and back.
         */
        @Override
        public String table() {
            return "app_metas";
        }

        @Override
        public String tableCreator() {
            // Only eleven fields get columns. Images, video, rating, the H5 and gift flags,
            // comments and type are never stored. The unique app_id keeps at most one row per app.
            // The integer size column holds the full long byte count.
            return "create table if not exists " + table() + " (_id integer primary key autoincrement, " +
                    Col.APP_ID + " integer unique, " +
                    Col.APP_NAME + " text, " +
                    Col.PACKAGE_NAME + " text, " +
                    Col.VERSION_CODE + " integer, " +
                    Col.DOWNLOAD_URL + " text, " +
                    Col.MD5 + " text, " +
                    Col.SIZE + " integer, " +
                    Col.ICON_URL + " text, " +
                    Col.DESCRIPTION + " text, " +
                    Col.PRICE + " integer, " +
                    Col.LANGUAGE_FLAG + " integer);";
        }

        @Override
        public AppModel cursorToModel(Cursor cursor) throws Exception {
            // Fields without a column keep their defaults: null strings, 0, false and a null
            // comment list. If a column is missing, getColumnIndex returns -1 and the read fails.
            // The declared Exception then passes that failure to the caller.
            AppMeta meta = new AppMeta();
            meta.mAppId = cursor.getInt(cursor.getColumnIndex(Col.APP_ID));
            meta.mAppName = cursor.getString(cursor.getColumnIndex(Col.APP_NAME));
            meta.mPackageName = cursor.getString(cursor.getColumnIndex(Col.PACKAGE_NAME));
            meta.mVersionCode = cursor.getInt(cursor.getColumnIndex(Col.VERSION_CODE));
            meta.mDownloadUrl = cursor.getString(cursor.getColumnIndex(Col.DOWNLOAD_URL));
            meta.mMd5 = cursor.getString(cursor.getColumnIndex(Col.MD5));
            meta.mSize = cursor.getLong(cursor.getColumnIndex(Col.SIZE));
            meta.mIconUrl = cursor.getString(cursor.getColumnIndex(Col.ICON_URL));
            meta.mDescription = cursor.getString(cursor.getColumnIndex(Col.DESCRIPTION));
            meta.mPrice = cursor.getInt(cursor.getColumnIndex(Col.PRICE));
            meta.mLanguageFlag = cursor.getInt(cursor.getColumnIndex(Col.LANGUAGE_FLAG));
            return meta;
        }

        @Override
        public ContentValues modelToValue(AppModel model) {
            // The model must be an AppMeta; any other AppModel fails this cast.
            AppMeta meta = (AppMeta) model;
            ContentValues value = new ContentValues();
            value.put(Col.APP_ID, meta.mAppId);
            value.put(Col.APP_NAME, meta.mAppName);
            value.put(Col.PACKAGE_NAME, meta.mPackageName);
            value.put(Col.VERSION_CODE, meta.mVersionCode);
            value.put(Col.DOWNLOAD_URL, meta.mDownloadUrl);
            value.put(Col.MD5, meta.mMd5);
            value.put(Col.SIZE, meta.mSize);
            value.put(Col.ICON_URL, meta.mIconUrl);
            value.put(Col.DESCRIPTION, meta.mDescription);
            value.put(Col.PRICE, meta.mPrice);
            value.put(Col.LANGUAGE_FLAG, meta.mLanguageFlag);
            return value;
        }

        /**
         * The column names repeat the JSON keys of the same fields.
         */
        interface Col {
            String APP_ID = "app_id";
            String APP_NAME = "app_name";
            String PACKAGE_NAME = "package_name";
            String VERSION_CODE = "version_code";
            String DOWNLOAD_URL = "download_url";
            String MD5 = "md5";
            String SIZE = "size";
            String ICON_URL = "icon_url";
            String DESCRIPTION = "description";
            String PRICE = "price";
            String LANGUAGE_FLAG = "language_flag";
        }
    }
}
