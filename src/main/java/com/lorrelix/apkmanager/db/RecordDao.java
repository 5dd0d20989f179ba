/*
 * Reads and writes download and install records in the record_models table, using
 * RecordModel.DatabaseCreator from the shared helper. Records are looked up by app id or listed by
 * package name, highest _id first, and getLast returns the head of that list. Cursors are closed
 * in finally blocks whatever the outcome.
 */
package com.lorrelix.apkmanager.db;

import android.content.Context;
import android.database.Cursor;

import com.lorrelix.apkmanager.exceptions.CursorNotFindException;

import java.util.ArrayList;
import java.util.List;

public class RecordDao extends Dao{
    private RecordModel.DatabaseCreator mCreator;

    public RecordDao(Context mContext, DbHelper dbHelper) {
        super(mContext, dbHelper);
        mCreator = dbHelper.getRecordCreator();
    }

    boolean add(RecordModel model) {
        // The app_id column is unique, so adding a second record for an app id makes insert fail
        // and this return false; an existing app id needs update instead.
        return -1 != getWritable().insert(mCreator.table(), null, mCreator.modelToValue(model));
    }

    boolean update(RecordModel model) {
        // Matches on app_id; with no stored record for that id nothing changes and false comes
        // back.
        return 0 != getWritable().update(mCreator.table(), mCreator.modelToValue(model), "app_id=?", new String[]{model.getAppId() + ""});
    }

    RecordModel get(int appId) throws Exception {
        // Because app_id is unique, at most one row can match.
        Cursor cursor = getReadable().query(mCreator.table(), null, "app_id=?", new String[]{appId + ""}, null, null, null);
        if (cursor == null) {
            throw new CursorNotFindException("query a null cursor in " + mCreator.table() + " and app_id " + appId);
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

    /**
     * Returns the newest record of the given package.
     * @return RecordModel
     */
    RecordModel getLast(String packageName) throws Exception {
        List<RecordModel> models = getAll(packageName);
        if (models == null || models.isEmpty()) {
            return null;
        }
        return models.get(0);
    }

    List<RecordModel> getAll(String packageName) throws Exception {
        // Appending an empty string turns a null package name into the text null rather than
        // binding null.
        Cursor cursor = getReadable().query(mCreator.table(), null, "package_name=?", new String[]{packageName + ""}, null, null, "_id desc");
        if (cursor == null) {
            throw new CursorNotFindException("query a null cursor in " + mCreator.table() + " and packageName " + packageName);
        }
        try {
            List<RecordModel> models = new ArrayList<>();
            // A fresh cursor sits before the first row, so moveToNext here lands on the first row
            // just as moveToFirst would.
            if (cursor.moveToNext()) {
                do {
                    models.add(mCreator.cursorToModel(cursor));
                } while (cursor.moveToNext());
            }
            return models;
        } catch (Exception e) {
            throw e;
        } finally {
            cursor.close();
        }
    }

    List<RecordModel> getAll() throws Exception {
        Cursor cursor = getReadable().query(mCreator.table(), null, null, null, null, null, "_id desc");
        if (cursor == null) {
            throw new CursorNotFindException("table" + mCreator.table() + " is empty!");
        }
        try {
            List<RecordModel> models = new ArrayList<>();
            if (cursor.moveToNext()) {
                do {
                    models.add(mCreator.cursorToModel(cursor));
                } while (cursor.moveToNext());
            }
            return models;
        } catch (Exception e) {
            throw e;
        } finally {
            cursor.close();
        }
    }
}
