/*
 * Stores statistics events in the SQLite table named by DbHelper and hands them back for upload.
 * addEvent inserts a batch in one transaction and returns the table's row count afterwards,
 * queryAll reads every row back as CacheEvent objects, and the cleanAll overloads delete either
 * the given events by uuid or the whole table. Every method catches its own exceptions, so failure
 * shows only as a zero or partial result plus a debug log. queryAll and both cleanAll overloads
 * are synchronized on this instance and cannot overlap each other; addEvent is not synchronized.
 */
package com.lorrelix.sdk.statistic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CacheDao {

    /**
     * Tagged with the LantarexStatistics class name, so these messages share one log tag with the
     * rest of the SDK.
     */
    private static final String TAG = LantarexStatistics.class.getSimpleName();

    private final DbHelper mDbHelper;
    private final LantarexStatistics mLantarexStatistics;

    public CacheDao(Context context) {

        mDbHelper = new DbHelper(context);
        // The singleton is used here only to read isDebug before logging.
        mLantarexStatistics = LantarexStatistics.get(context);
    }

    private SQLiteDatabase getReadable() {
        return mDbHelper.getReadableDatabase();
    }

    private SQLiteDatabase getWritable() {
        return mDbHelper.getWritableDatabase();
    }

    /**
     * Wraps the event in a one-element list so both overloads share the same transaction and
     * counting logic.
     */
    long addEvent(CacheEvent event) {
        List<CacheEvent> events = new ArrayList<>();
        events.add(event);
        return addEvent(events);
    }

    long addEvent(List<CacheEvent> events) {

        // Stays 0 if anything throws before the count query, so a caller cannot tell a failure
        // from an empty table.
        long count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritable();
            db.beginTransaction();
            if (events != null && events.size() > 0) {
                for (CacheEvent ce : events) {
                    // A row that fails to convert is skipped instead of aborting the batch;
                    // db.insert reports its own SQL errors by returning -1, so those usually never
                    // reach this catch.
                    try {
                        ContentValues cv = CacheEvent.modelToValues(ce);
                        db.insert(mDbHelper.table(), null, cv);
                    } catch (Exception ignore) {
                    }
                }
            }
            db.setTransactionSuccessful();
            // The count runs inside the same transaction and so already includes the new rows;
            // example: 99 stored rows plus a batch of 2 returns 101. COUNT(*) yields exactly one
            // row, which the single moveToNext below positions on.
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + mDbHelper.table(), null);
            if (cursor != null) {
                cursor.moveToNext();
                count = cursor.getLong(0);
            }
            if (mLantarexStatistics.isDebug() && events != null) {
                LogUtils.v(TAG, "Insert " + events.size() + " records succeed", Arrays.toString(events.toArray()));
            }
        } catch (Exception ignore) {
            if (mLantarexStatistics.isDebug() && events != null) {
                LogUtils.e(TAG, "Insert " + events.size() + " records failed:" + ignore.getMessage());
            }
        } finally {
            if (cursor != null) try {
                cursor.close();
            } catch (Exception ignore) {
            }
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // earlier exception it rolls back every insert of this batch.
            if (db != null) try {
                db.endTransaction();
            } catch (Throwable ignore) {
            }
        }

        return count;
    }

    /**
     * Reads every row inside a transaction on the writable database. A row that fails to convert
     * is left out of the result but stays in the table; if iteration itself throws, the events
     * read so far are still returned.
     */
    synchronized List<CacheEvent> queryAll() {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        List<CacheEvent> events = new ArrayList<>();
        try {
            db = getWritable();
            db.beginTransaction();
            cursor = db.rawQuery("select * from " + mDbHelper.table(), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        CacheEvent ce = CacheEvent.cursorToModel(cursor);
                        if (ce != null)
                            events.add(ce);
                    } catch (Exception ignore) {
                    }
                }
            }
            db.setTransactionSuccessful();
            if (mLantarexStatistics.isDebug()) {
                LogUtils.v(TAG, "Query " + events.size() + " records succeed", Arrays.toString(events.toArray()));
            }
        } catch (Exception ignore) {
            if (mLantarexStatistics.isDebug()) {
                LogUtils.e(TAG, "Query all records failed:" + ignore.getMessage());
            }
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) try {
                db.endTransaction();
            } catch (Throwable ignore) {
            }
        }

        return events;
    }

    /**
     * Deletes each given event by its uuid column in one transaction and returns how many delete
     * calls completed without throwing, not how many rows SQLite reported removed. Null or empty
     * input returns 0 without opening the database.
     */
    synchronized int cleanAll(List<CacheEvent> events) {
        int deleteCount = 0;

        if (events == null || events.size() == 0) {
            return deleteCount;
        }

        SQLiteDatabase db = null;
        try {
            db = getWritable();
            db.beginTransaction();

            for (CacheEvent ce : events) {
                try {
                    db.delete(mDbHelper.table(), "uuid=?", new String[]{ce.uuid()});
                    deleteCount++;
                } catch (Exception ignore) {
                }
            }

            db.setTransactionSuccessful();
            if (mLantarexStatistics.isDebug()) {
                LogUtils.v(TAG, "Clean " + events.size() + " records succeed", Arrays.toString(events.toArray()));
            }
        } catch (Exception ignore) {
            if (mLantarexStatistics.isDebug()) {
                LogUtils.e(TAG, "Clean " + events.size() + " records failed:" + ignore.getMessage());
            }
        } finally {
            // endTransaction commits the deletions only if setTransactionSuccessful was reached;
            // otherwise all of them are rolled back.
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignore) {
                }
            }
        }

        return deleteCount;
    }

    /**
     * Empties the table and returns the row count read just before the delete. The count query
     * runs outside the transaction and its failure is swallowed, so the delete still happens and 0
     * is returned.
     */
    public synchronized long cleanAll() {
        long deleteCount = 0;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritable();
            try {
                cursor = db.rawQuery("SELECT COUNT(*) FROM " + mDbHelper.table(), null);
                if (cursor != null) {
                    cursor.moveToNext();
                    deleteCount = cursor.getLong(0);
                }
            } catch (Exception ignore) {
            }
            db.beginTransaction();
            String sql = "delete from " + mDbHelper.table();
            db.execSQL(sql);
            db.setTransactionSuccessful();
            if (mLantarexStatistics.isDebug()) {
                LogUtils.v(TAG, "Clean all Records succeed");
            }
        } catch (Exception ignore) {
            if (mLantarexStatistics.isDebug()) {
                LogUtils.e(TAG, "Clean all Records failed");
            }
        } finally {
            if (cursor != null) try {
                cursor.close();
            } catch (Exception ignore) {
            }
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignore) {
                }
            }
        }

        return deleteCount;
    }
}
