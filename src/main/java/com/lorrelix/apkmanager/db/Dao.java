/*
 * Shared base for the DAOs: keeps the DbHelper and context, and asks the helper for a readable or
 * writable database on each call.
 */
package com.lorrelix.apkmanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class Dao {
    private DbHelper mDbHelper;
    protected Context mContext;

    public Dao(Context context, DbHelper dbHelper) {
        mContext = context;
        mDbHelper = dbHelper;
    }

    protected DbHelper getDbHelper() {
        return mDbHelper;
    }

    protected SQLiteDatabase getWritable() {
        return getDbHelper().getWritableDatabase();
    }

    protected SQLiteDatabase getReadable() {
        return getDbHelper().getReadableDatabase();
    }
}
