/*
 * Opens the one SQLite file that holds all three tables and builds them from the three creators
 * passed in, in the order app, record, status. Any version change, up or down, drops all three
 * tables and recreates them, so every stored row is lost. The creators are handed back to the DAOs
 * so each uses the table name that was created.
 */
package com.lorrelix.apkmanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.LogManager;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "lorrelix_softcenter.db";
    private Context mContext;
    private static String TAG = DbHelper.class.getSimpleName();

    // table creators
    private AppModel.DatabaseCreator mAppCreator;
    private RecordModel.DatabaseCreator mRecordCreator;
    private StatusModel.DatabaseCreator mStatusCreator;

    /**
     * When true, failures in onCreate and onUpgrade are logged and toasted; either way onUpgrade
     * swallows them and onCreate rethrows them.
     */
    private static final boolean DEBUG = true;

    DbHelper(Context context, int version, AppModel.DatabaseCreator appCreator, RecordModel.DatabaseCreator recordCreator, StatusModel.DatabaseCreator statusCreator) {
        // SQLiteOpenHelper opens the file lazily; onCreate, onUpgrade or onDowngrade run on the
        // first getReadableDatabase or getWritableDatabase call, chosen by comparing this version
        // with the stored one.
        super(context, DB_NAME, null, version);
        mContext = context;
        mAppCreator = appCreator;
        mRecordCreator = recordCreator;
        mStatusCreator = statusCreator;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(mAppCreator.tableCreator());
            db.execSQL(mRecordCreator.tableCreator());
            db.execSQL(mStatusCreator.tableCreator());
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
                LogManager.d(TAG, e.getMessage());
                AppUtils.showLongToast(mContext, e.getMessage());
            }
            // Rethrowing makes the database call that triggered creation fail instead of returning
            // a database with tables missing.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // IF EXISTS keeps the drop from failing for a table that was never created.
            db.execSQL("DROP TABLE IF EXISTS " + mAppCreator.table() + ";");
            db.execSQL("DROP TABLE IF EXISTS " + mRecordCreator.table() + ";");
            db.execSQL("DROP TABLE IF EXISTS " + mStatusCreator.table() + ";");
            onCreate(db);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
                LogManager.d(TAG, e.getMessage());
                AppUtils.showLongToast(mContext, e.getMessage());
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Passing 0 for both versions works because onUpgrade ignores them; a lower requested
        // version drops and recreates all tables instead of throwing as the base SQLiteOpenHelper
        // does.
        onUpgrade(db, 0, 0);
    }

    AppModel.DatabaseCreator getAppCreator() {
        return mAppCreator;
    }

    RecordModel.DatabaseCreator getRecordCreator() {
        return mRecordCreator;
    }

    StatusModel.DatabaseCreator getStatusCreator() {
        return mStatusCreator;
    }

}
