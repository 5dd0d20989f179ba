/*
 * Holds one app's download and install state (app id, package name, status, bytes so far and total
 * bytes) and carries it in three forms: plain fields, an Android Parcel, and a SQLite row through
 * the nested DatabaseCreator. writeToParcel and the Parcel constructor must handle the five fields
 * in the same order. modelToValue and cursorToModel must use the same Col names that tableCreator
 * declares as columns. Status lists the values the status field holds.
 */
package com.lorrelix.apkmanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class StatusModel implements Parcelable {

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getSofar() {
        return sofar;
    }

    public void setSofar(long sofar) {
        this.sofar = sofar;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Volatile makes a value set on one thread visible to readers on others, but fields set one
     * after another are not updated together as a unit.
     */
    private volatile int appId;
    private volatile int status;
    private volatile long sofar;
    private volatile long total;
    private volatile String packageName;


    /**
     * Two models are equal only when all five fields match, and hashCode below uses the same five
     * fields, so equal models hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatusModel that = (StatusModel) o;

        if (appId != that.appId) return false;
        if (status != that.status) return false;
        if (sofar != that.sofar) return false;
        if (total != that.total) return false;
        return packageName.equals(that.packageName);

    }

    @Override
    public int hashCode() {
        int result = appId;
        result = 31 * result + status;
        // Folds the high 32 bits of the long into the low ones before the int cast, so values that
        // differ only above bit 31 still change the hash. For example, sofar = 2^32 + 5 gives 5 ^
        // 1 = 4.
        result = 31 * result + (int) (sofar ^ (sofar >>> 32));
        result = 31 * result + (int) (total ^ (total >>> 32));
        result = 31 * result + packageName.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (int, int, long, long, String) is the order the Parcel constructor reads
        // back; changing one side without the other scrambles the fields.
        dest.writeInt(this.appId);
        dest.writeInt(this.status);
        dest.writeLong(this.sofar);
        dest.writeLong(this.total);
        dest.writeString(this.packageName);
    }

    public StatusModel() {
    }

    public StatusModel(int appId, int status, long sofar, long total, String packageName) {
        this.appId = appId;
        this.status = status;
        this.sofar = sofar;
        this.total = total;
        this.packageName = packageName;
    }

    protected StatusModel(Parcel in) {
        this.appId = in.readInt();
        this.status = in.readInt();
        this.sofar = in.readLong();
        this.total = in.readLong();
        this.packageName = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances; createFromParcel hands the Parcel
     * to the protected constructor above.
     */
    public static final Parcelable.Creator<StatusModel> CREATOR = new Parcelable.Creator<StatusModel>() {
        @Override
        public StatusModel createFromParcel(Parcel source) {
            return new StatusModel(source);
        }

        @Override
        public StatusModel[] newArray(int size) {
            return new StatusModel[size];
        }
    };

    public static class DatabaseCreator implements DbCreator<StatusModel> {

        @Override
        public String table() {
            return "status_models";
        }

        @Override
        public String tableCreator() {
            // app_id is unique, so the table holds at most one row per app. The autoincrement _id
            // column is never read into the model.
            return "create table if not exists " + table() + " (_id integer primary key autoincrement, " +
                    "app_id integer unique, " +
                    "package_name text not null, " +
                    "status integer, " +
                    "sofar integer, " +
                    "total integer);";
        }


        @Override
        public StatusModel cursorToModel(Cursor cursor) throws Exception{
            try {
                StatusModel model = new StatusModel();

                // Columns are looked up by name, so the column order in the table does not matter
                // here.
                model.appId = cursor.getInt(cursor.getColumnIndex(Col.APP_ID));

                model.packageName = cursor.getString(cursor.getColumnIndex(Col.PACKAGE_NAME));

                model.status = cursor.getInt(cursor.getColumnIndex(Col.STATUS));
                model.sofar = cursor.getLong(cursor.getColumnIndex(Col.SOFAR));
                model.total = cursor.getLong(cursor.getColumnIndex(Col.TOTAL));
                return model;
            }  catch (Exception e) {
                throw e;
            }
        }


        @Override
        public ContentValues modelToValue(StatusModel status) {
            ContentValues value = new ContentValues();
            // The keys are the Col names matching tableCreator's columns; _id is left out, so
            // SQLite assigns it.
            value.put(Col.APP_ID, status.appId);
            value.put(Col.PACKAGE_NAME, status.packageName);
            value.put(Col.STATUS, status.status);
            value.put(Col.SOFAR, status.sofar);
            value.put(Col.TOTAL, status.total);
            return value;
        }

        /**
         * These names must stay identical to the column names in tableCreator, since both reads
         * and writes go through them.
         */
        interface Col {

            String APP_ID = "app_id";

            String PACKAGE_NAME = "package_name";

            String STATUS = "status";

            String SOFAR = "sofar";

            String TOTAL = "total";

        }
    }


    public interface Status {

        /**
         * Each constant is a distinct power of two (1, 2, 4 up to 128; DOWNLOADING = 1 << 3 = 8),
         * so no two constants share a bit.
         */
        int DOWNLOADABLE = 1;
        int UPDATABLE = 1 << 1;
        int PENDING = 1 << 2;
        int DOWNLOADING = 1 << 3;
        int PAUSE = 1 << 4;
        int FAILED = 1 << 5;
        int COMPLETED = 1 << 6;
        int INSTALLED = 1 << 7;
    }

}
