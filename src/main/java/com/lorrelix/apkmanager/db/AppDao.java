/*
 * Reads and writes app rows using the app table creator taken from the shared DbHelper. That
 * creator supplies the table name and converts between AppModel objects and ContentValues or
 * Cursor rows. Lookups go by app id, md5 or package name, and list queries sort by _id descending.
 * Each query closes its cursor in a finally block, even when conversion throws.
 */
package com.lorrelix.apkmanager.db;

import android.content.Context;
import android.database.Cursor;

import com.lorrelix.apkmanager.exceptions.CursorNotFindException;

import java.util.ArrayList;
import java.util.List;

public class AppDao extends Dao{
    private AppModel.DatabaseCreator mCreator;

    public AppDao(Context mContext, DbHelper dbHelper) {
        super(mContext, dbHelper);
        // Taken from the helper so this DAO uses the same creator whose tableCreator built the
        // table.
        mCreator = dbHelper.getAppCreator();
    }

    boolean add(AppModel meta) {
        // SQLiteDatabase.insert returns -1 on failure, so true means a row id came back.
        return -1 != getWritable().insert(mCreator.table(), null, mCreator.modelToValue(meta));
    }

    boolean update(AppModel meta) {
        // True when at least one row with this app id was changed; with no matching row, such as
        // an app not yet added, this returns false and inserts nothing.
        return 0 != getWritable().update(mCreator.table(), mCreator.modelToValue(meta), "app_id=?", new String[]{meta.getAppId() + ""});
    }

    public AppModel get(String md5) throws Exception{
        // Concatenating with an empty string turns a null md5 into the text null, so the query
        // then matches rows whose md5 is that literal text.
        Cursor cursor = getReadable().query(mCreator.table(), null, "md5=?", new String[]{md5 + ""}, null, null, null);
        if (cursor == null) {
            throw new CursorNotFindException("query a null cursor in " + mCreator.table() + " and md5 is " + md5);
        }
        try {
            // Only the first matching row is converted; no match yields null, not an exception.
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

    AppModel get(int appId) throws Exception{
        Cursor cursor = getReadable().query(mCreator.table(), null, "app_id=?", new String[]{appId + ""}, null, null, null);
        if (cursor == null) {
            throw new CursorNotFindException("query a null cursor in " + mCreator.table() + " and app_id is " + appId);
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
     * With rows whose _id values are 3, 7 and 5, getAll lists them as 7, 5, 3 and this returns the
     * row with _id 7; an empty list gives null.
     */
    AppModel getLast(String packageName) throws Exception{
        List<AppModel> metas = getAll(packageName);
        if (metas == null || metas.size() == 0) {
            return null;
        }
        return metas.get(0);
    }

    List<AppModel> getAll(String packageName) throws Exception{
        // The _id desc order puts the highest _id first, which getLast depends on.
        Cursor cursor = getReadable().query(mCreator.table(), null, "package_name=?", new String[]{packageName}, null, null, "_id desc");
        if (cursor == null) {
            throw new CursorNotFindException("query a null cursor in " + mCreator.table() + " and packageName is " + packageName);
        }
        try {
            List<AppModel> metas = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    metas.add(mCreator.cursorToModel(cursor));
                } while (cursor.moveToNext());
            }
            return metas;
        } catch (Exception e) {
            throw e;
        } finally {
            cursor.close();
        }
    }

    List<AppModel> getAll() throws Exception{
        Cursor cursor = getReadable().query(mCreator.table(), null, null, null, null, null, "_id desc");
        if (cursor == null) {
            throw new CursorNotFindException("table " + mCreator.table() + " is empty!");
        }
        try {
            List<AppModel> metas = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    metas.add(mCreator.cursorToModel(cursor));
                } while (cursor.moveToNext());
            }
            return metas;
        } catch (Exception e) {
            throw e;
        } finally {
            cursor.close();
        }
    }

    boolean delete(int appId) {
        return 0 != getWritable().delete(mCreator.table(), "app_id=?", new String[]{appId + ""});
    }


}
