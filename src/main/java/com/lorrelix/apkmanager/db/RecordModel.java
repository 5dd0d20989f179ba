/*
 * Holds one app's download, install, open and uninstall timestamps, keyed by app id and package
 * name, and maps them to and from the record_models table and a Parcel. The eight-argument
 * constructor and the parcel take the install times before the download times, while fields and
 * table columns list the download times first, so every converter must match values by name, not
 * position. The nested DatabaseCreator is what DefaultDatabase hands to DbHelper and RecordDao.
 */
package com.lorrelix.apkmanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class RecordModel implements Parcelable {

    private int appId;
    private String packageName;
    private long startDownloadTime;
    private long finishDownloadTime;
    private long installTime;
    private long installedSucceedTime;
    private long lastOpenTime;
    private long lastUninstallTime;


    /**
     * Leaves every timestamp at 0, the Java default for long.
     */
    public RecordModel(int appId, String packageName) {
        this.appId = appId;
        this.packageName = packageName;
    }

    /**
     * Parameter order is install, install succeed, start download, finish download, then last open
     * and last uninstall; cursorToModel relies on it.
     */
    public RecordModel(int appId, String packageName, long installTime, long installedSucceedTime, long startDownloadTime, long finishDownloadTime,
                       long lastOpenTime, long lastUninstallTime) {
        this.appId = appId;
        this.packageName = packageName;
        this.installTime = installTime;
        this.installedSucceedTime = installedSucceedTime;
        this.startDownloadTime = startDownloadTime;
        this.finishDownloadTime = finishDownloadTime;
        this.lastOpenTime = lastOpenTime;
        this.lastUninstallTime = lastUninstallTime;
    }

    public int getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long instalTime) {
        this.installTime = instalTime;
    }

    public long getInstalledSucceedTime() {
        return installedSucceedTime;
    }

    public void setInstalledSucceedTime(long installedSucceedTime) {
        this.installedSucceedTime = installedSucceedTime;
    }

    public long getStartDownloadTime() {
        return startDownloadTime;
    }

    public void setStartDownloadTime(long startDownloadTime) {
        this.startDownloadTime = startDownloadTime;
    }

    public long getFinishDownloadTime() {
        return finishDownloadTime;
    }

    public void setFinishDownloadTime(long finishDownloadTime) {
        this.finishDownloadTime = finishDownloadTime;
    }

    public long getLastOpenTime() {
        return lastOpenTime;
    }

    public void setLastOpenTime(long lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
    }

    public long getLastUninstallTime() {
        return lastUninstallTime;
    }

    public void setLastUninstallTime(long lastUninstallTime) {
        this.lastUninstallTime = lastUninstallTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor below; a new
        // field has to go at the same position in both.
        dest.writeInt(this.appId);
        dest.writeString(this.packageName);
        dest.writeLong(this.installTime);
        dest.writeLong(this.installedSucceedTime);
        dest.writeLong(this.startDownloadTime);
        dest.writeLong(this.finishDownloadTime);
        dest.writeLong(this.lastOpenTime);
        dest.writeLong(this.lastUninstallTime);
    }

    protected RecordModel(Parcel in) {
        this.appId = in.readInt();
        this.packageName = in.readString();
        this.installTime = in.readLong();
        this.installedSucceedTime = in.readLong();
        this.startDownloadTime = in.readLong();
        this.finishDownloadTime = in.readLong();
        this.lastOpenTime = in.readLong();
        this.lastUninstallTime = in.readLong();
    }

    /**
     * Lets Android rebuild a RecordModel from a Parcel, for example when one is passed in an
     * Intent or Bundle.
     */
    public static final Creator<RecordModel> CREATOR = new Creator<RecordModel>() {
        @Override
        public RecordModel createFromParcel(Parcel source) {
            return new RecordModel(source);
        }

        @Override
        public RecordModel[] newArray(int size) {
            return new RecordModel[size];
        }
    };

    /**
     * Supplies the record_models schema and the conversions RecordDao uses; DefaultDatabase always
     * makes its own instance rather than taking one from Builder.
     */
    public static class DatabaseCreator implements DbCreator<RecordModel> {

        public String tableCreator() {
            // The autoincrement _id gives the newest-first order of RecordDao lists; app_id is
            // unique, so each app id has one row; package_name is not null, so a model with a null
            // package name cannot be inserted.
            return "create table if not exists " + table() + " (" +
                    "_id integer primary key autoincrement," +
                    "app_id integer unique," +
                    "package_name text not null," +
                    "start_download_time integer," +
                    "finish_download_time integer," +
                    "install_time integer," +
                    "install_succeed_time integer," +
                    "last_open_time integer," +
                    "last_uninstall_time integer" +
                    ");";
        }

        /**
         * Columns are found by name, so their order in the table does not matter; any failure
         * while reading is rethrown wrapped in a RuntimeException.
         */
        public RecordModel cursorToModel(Cursor cursor) throws Exception {
            try {
                int appId = cursor.getInt(cursor.getColumnIndex("app_id"));
                String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                long startDownloadTime = cursor.getLong(cursor.getColumnIndex("start_download_time"));
                long finishDownloadTime = cursor.getLong(cursor.getColumnIndex("finish_download_time"));
                long installTime = cursor.getLong(cursor.getColumnIndex("install_time"));
                long installSucceedTime = cursor.getLong(cursor.getColumnIndex("install_succeed_time"));
                long lastOpenTime = cursor.getLong(cursor.getColumnIndex("last_open_time"));
                long lastUninstallTime = cursor.getLong(cursor.getColumnIndex("last_uninstall_time"));
                // Values read in column order are passed in constructor order, so the install
                // times go before the download times here.
                return new RecordModel(appId, packageName, installTime, installSucceedTime, startDownloadTime, finishDownloadTime, lastOpenTime, lastUninstallTime);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public ContentValues modelToValue(RecordModel model) {
            ContentValues values = new ContentValues();
            // Reads the private fields directly, which the nested class is allowed to do; the
            // column install_succeed_time differs in name from the field installedSucceedTime.
            values.put("app_id", model.appId);
            values.put("package_name", model.packageName);
            values.put("start_download_time", model.startDownloadTime);
            values.put("finish_download_time", model.finishDownloadTime);
            values.put("install_time", model.installTime);
            values.put("install_succeed_time", model.installedSucceedTime);
            values.put("last_open_time", model.lastOpenTime);
            values.put("last_uninstall_time", model.lastUninstallTime);
            return values;
        }

        public String table() {
            // Shared by tableCreator, the drop in DbHelper and every RecordDao query.
            return "record_models";
        }
    }
}
