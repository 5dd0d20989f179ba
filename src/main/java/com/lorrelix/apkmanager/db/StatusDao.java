/*
 * Keeps status rows keyed by app id. update looks the id up first, then inserts when nothing is
 * found, updates when the stored row differs, and writes nothing when the stored row equals the
 * given one.
 */
package com.lorrelix.apkmanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class StatusDao extends Dao {
    private StatusModel.DatabaseCreator mCreator;
    /**
     * When true, a failed lookup inside update prints its stack trace.
     */
    private static boolean DEBUG = true;

    public StatusDao(Context mContext, DbHelper dbHelper) {
        super(mContext, dbHelper);
        mCreator = dbHelper.getStatusCreator();
    }

    boolean update(StatusModel model) {
        if (model == null) {
            throw new RuntimeException("can't be null of statusModel.");
        }
        StatusModel oldModel = null;
        try {
            // If this lookup throws, the error is only printed and oldModel stays null, so the
            // code falls through to an insert.
            oldModel = query(model.getAppId());
            if (oldModel != null && oldModel.equals(model)) {
                return true;
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }

        ContentValues values = mCreator.modelToValue(model);
        if (oldModel == null) {
            return -1 != getWritable().insert(mCreator.table(), null, values);
        } else {
            return 0 != getWritable().update(mCreator.table(), values, "app_id=?", new String[]{model.getAppId() + ""});
        }
    }

    StatusModel query(int appId) throws Exception{
        Cursor cursor = getReadable().query(mCreator.table(), null, "app_id=?", new String[]{appId + ""}, null, null, null);
        if (cursor == null) {
            // Unlike the other DAOs, this throws a plain RuntimeException for a null cursor.
            throw new RuntimeException("query a null cursor in " + mCreator.table() + " and app_id is " + appId);
        }
        try {
            if (cursor.moveToFirst()) {
                return mCreator.cursorToModel(cursor);
            } else {
                return null;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            cursor.close();
        }
    }
}
