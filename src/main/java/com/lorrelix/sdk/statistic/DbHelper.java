/*
 * Creates and rebuilds the events table through the SQLiteOpenHelper callbacks; CacheDao and
 * CacheEvent take the table name and the column names from here.
 */
package com.lorrelix.sdk.statistic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens database "lantarex_statistics" at schema version 3, holding the single events table.
 */
class DbHelper extends SQLiteOpenHelper {

    /**
     * Fixed to true, so schema errors are printed and otherwise swallowed; a failed create leaves
     * the database without the table.
     */
    private static final boolean DEBUG = true;

    public DbHelper(Context context) {
        super(context, "lantarex_statistics", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String tableName = table();
            // _id only orders the rows; CacheDao selects deletions by the uuid column instead.
            db.execSQL("create table if not exists " + tableName + "(_id integer primary key autoincrement, event text not null, timestamp integer, msg text not null, uuid text not null);");
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any version change drops and recreates the table, so events not yet uploaded are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            String sql = "drop table if exists " + table() + ";";
            db.execSQL(sql);
            onCreate(db);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades take the same drop-and-recreate path; onUpgrade ignores the version
        // arguments.
        onUpgrade(db, 0, 0);
    }

    String table() {
        return "statistics";
    }

    static final String UUID = "uuid";

    static final String TIME = "timestamp";

    static final String EVENT = "event";

    static final String MSG = "msg";

}
