/*
 * Stores typed preferences as strings in one SQLite table shared by every instance, keeping
 * instances apart only by putting the instance's file name in front of each key; for example, key
 * "token" of the global instance is stored as "global_filetoken". Reads parse the stored text back
 * and return the caller's default when the text is missing, empty or fails to parse. Write errors
 * are printed and swallowed. PrefDb first reads and writes the database on the caller's thread.
 * Once init has loaded the whole table into memory on its handler thread, reads come from that
 * map, and writes update the map at once and reach the database later on the same thread. The
 * static methods forward to one lazily created global instance.
 */
package com.lorrelix.baselibrary.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DbPrefUtil {

    /**
     * Prefix for every key written through the global instance.
     */
    private static final String GLOBAL_NAME = "global_file";

    private static DbPrefUtil mGlobalPrefUtil;

    private PrefInsImpl mPrefIns;

    /**
     * 获取全局的 SharePreference，文件名 {@link #GLOBAL_NAME}
     */
    public static DbPrefUtil getGlobal(Context ctx) {
        // Only the first call uses ctx to build the instance; later calls return it whatever
        // context they pass.
        if (mGlobalPrefUtil == null) {
            mGlobalPrefUtil = newInsts(ctx, GLOBAL_NAME);
        }
        return mGlobalPrefUtil;
    }

    /**
     * 获取文件名为 {@param filename}的 SharePreference
     */
    public static DbPrefUtil newInsts(Context ctx, String filename) {
        // Caching is on by default.
        return newInsts(ctx, filename, true);
    }

    private DbPrefUtil(Context ctx, String filename, boolean useCache) {
        mPrefIns = new PrefInsImpl(ctx, filename, useCache);
    }

    /**
     * With useCache false this instance never starts the cache load, but PrefDb is shared, so it
     * still reads from the cache once any cached instance has loaded it.
     */
    public static DbPrefUtil newInsts(Context ctx, String filename, boolean useCache) {
        return new DbPrefUtil(ctx, filename, useCache);
    }

    public static void putString(Context context, String key, String value) {
        getGlobal(context).putString(key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return getGlobal(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getGlobal(context).putBoolean(key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getGlobal(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getGlobal(context).putInt(key, value);
    }

    /**
     * Falls back to -1 when the key is absent, while the one-argument instance getInt falls back
     * to 0.
     */
    public static int getInt(Context context, String key) {
        return getGlobal(context).getInt(key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getGlobal(context).getInt(key, defaultValue);
    }

    /**
     * The boxed value is unboxed when forwarded, so it must not be null.
     */
    public static void putLong(Context context, String key, Long value) {
        getGlobal(context).putLong(key, value);
    }

    public static long getLong(Context context, String key) {
        return getGlobal(context).getLong(key, -1L);
    }

    public static long getLong(Context context, String key, Long defaultValue) {
        return getGlobal(context).getLong(key, defaultValue);
    }

    /**
     * The instance methods lock on this object, and the one-argument getters fall back to false,
     * "", 0 and 0L.
     */
    public synchronized boolean getBoolean(String key) {
        return mPrefIns.getBoolean(key,false);
    }

    public synchronized void putBoolean(String key, boolean value) {
        mPrefIns.putBoolean(key, value);
    }

    public synchronized String getString(String key) {
        return mPrefIns.getString(key,"");
    }

    public synchronized void putString(String key, String value) {
        mPrefIns.putString(key,value);
    }

    public synchronized int getInt(String key) {
        return mPrefIns.getInt(key,0);
    }

    public synchronized void putInt(String key, int value) {
        mPrefIns.putInt(key, value);
    }

    public synchronized long getLong(String key) {
        return mPrefIns.getLong(key, 0);
    }

    public synchronized void putLong(String key, long value) {
        mPrefIns.putLong(key, value);
    }

    public synchronized boolean getBoolean(String key, boolean def) {
        return mPrefIns.getBoolean(key,def);
    }

    public synchronized String getString(String key, String def) {
        return mPrefIns.getString(key,def);
    }

    public synchronized int getInt(String key, int def) {
        return mPrefIns.getInt(key,def);
    }

    public synchronized long getLong(String key, long def) {
        return mPrefIns.getLong(key, def);
    }

    /**
     * Turns typed values into strings on the way into PrefDb and back out of it, adding the
     * file-name prefix to each key.
     */
    private static class PrefInsImpl {

        /**
         * Joined to each key with no separator.
         */
        private final String mPrefix;

        private final boolean mUseCache;

        /**
         * The process-wide PrefDb, so all instances share one table and one cache.
         */
        private final PrefDb mPrefDb;

        public PrefInsImpl(Context context, String name, boolean cache) {
            mPrefix = name;
            mUseCache = cache;
            // Only the first PrefDb.getDB call in the process uses this context to create the
            // helper.
            mPrefDb = PrefDb.getDB(context.getApplicationContext());
            // init only posts the load and returns, so reads made right after construction still
            // go to the database.
            if (mUseCache && !mPrefDb.isInit()) {
                mPrefDb.init();
            }
        }

        private String getValue(String key) {
            // Checked again on each access so that an instance created with caching keeps asking
            // for the load until mInit becomes true.
            if (mUseCache && !mPrefDb.isInit()) {
                mPrefDb.init();
            }
            // Returns null when no row or cache entry exists for the prefixed key.
            return mPrefDb.query(mPrefix + key);
        }

        private void putValue(String key, String value) {
            if (mUseCache && !mPrefDb.isInit()) {
                mPrefDb.init();
            }
            mPrefDb.put(mPrefix + key, value);
        }

        public boolean getBoolean(String key, boolean defValue) {
            try {
                String value = getValue(key);
                // An empty stored string counts as missing. parseBoolean never throws: any text
                // other than "true" in any letter case reads back as false, so "yes" gives false.
                if (!TextUtils.isEmpty(value)) {
                    defValue = Boolean.parseBoolean(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return defValue;
        }

        public synchronized void putBoolean(String key, boolean value) {
            try {
                putValue(key, Boolean.toString(value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public synchronized String getString(String key, String defValue) {
            String value;
            try {
                value = getValue(key);
                // A stored "" and a missing key both give defValue.
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            value = defValue;
            return value;
        }

        public void putString(String key, String value) {
            try {
                putValue(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getInt(String key, int defValue) {
            try {
                String value = getValue(key);
                if (!TextUtils.isEmpty(value)) {
                    // defValue is only replaced after a successful parse, so text such as "12a"
                    // throws, is caught, and the default is returned.
                    defValue = Integer.parseInt(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return defValue;
        }

        public void putInt(String key, int value) {
            try {
                putValue(key, Integer.toString(value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public long getLong(String key, long defValue) {
            try {
                String value = getValue(key);
                if (!TextUtils.isEmpty(value)) {
                    defValue = Long.parseLong(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return defValue;
        }

        public void putLong(String key, long value) {
            try {
                putValue(key, Long.toString(value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Singleton SQLiteOpenHelper over the table, with an in-memory copy of it that is used once
     * mInit is set.
     */
    private static class PrefDb extends SQLiteOpenHelper {

        private static final String KEY = "sp_key";

        private static final String VALUE = "sp_value";

        private static final String TABLE_PREF = "table_pref";

        /**
         * The handler runs on one looper thread, so the cache load and the queued writes run one
         * at a time in the order they were posted.
         */
        private Handler mHandler;

        /**
         * Volatile so that callers see the flag set on the handler thread; nothing in this code
         * sets it back to false.
         */
        private volatile boolean mInit;

        /**
         * Assigned once by the load task; after that every read and write goes through it.
         */
        private Map<String, String> mCache;

        /**
         * Created by double-checked locking in getDB.
         */
        private static PrefDb DB;

        public static PrefDb getDB(Context context) {
            if (DB == null) {
                synchronized (PrefDb.class) {
                    if (DB == null) {
                        DB = new PrefDb(context);
                    }
                }
            }
            return DB;
        }

        private PrefDb(Context context) {
            // Database "spref_db" at version 1; opening it at any other stored version runs
            // onUpgrade or onDowngrade.
            super(context, "spref_db", null, 1);
            HandlerThread thread = new HandlerThread("spref_db");
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // The UNIQUE key column allows one row per prefixed key, which submitTask keeps by
                // updating an existing row rather than inserting a second one.
                db.execSQL("create table if not exists "
                        + TABLE_PREF + "("
                        + "_id integer primary key autoincrement, "
                        + KEY + " text not null UNIQUE, "
                        + VALUE + " text not null"
                        + ");");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // An upgrade deletes every stored preference and starts again with an empty table.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_PREF + ";");
                PrefDb.this.onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade is handled the same way, clearing the table.
            PrefDb.this.onUpgrade(db, 0, 0);
        }

        public boolean isInit() {
            return mInit;
        }

        public void init() {
            if (!isInit()) {
                // Posted so that the full-table read runs on the handler thread instead of the
                // caller's thread.
                mHandler.post(() -> {
                    // Takes the same lock as query, put and queryAll, so no read or write runs
                    // while the cache is being filled.
                    synchronized (PrefDb.this) {
                        // Several init calls can post several tasks before the first one runs;
                        // this check turns the later ones into no-ops.
                        if (!mInit) {
                            // mInit is still false here, so queryAll reads the database rather
                            // than the cache.
                            mCache = queryAll();
                        }
                        // Set only after mCache is assigned, so a caller that sees true always
                        // finds the map filled.
                        mInit = true;
                    }
                });
            }
        }

        /**
         * Always returns a new map: a copy of the cache once loaded, otherwise the table's rows
         * read from the database.
         */
        public synchronized Map<String, String> queryAll() {
            Map<String, String> models;
            if (isInit()) {
                models = new HashMap<>(mCache);
            } else {
                models = new HashMap<>();
                // Keys are unique, so the row order does not change the contents of the map.
                Cursor cursor = getReadableDatabase().query(TABLE_PREF, null, null, null, null, null, "_id desc");
                if (cursor == null) {
                    throw new RuntimeException("table " + TABLE_PREF + " is empty!");
                }
                try {
                    if (cursor.moveToFirst()) {
                        int keyI = cursor.getColumnIndex(KEY);
                        int valueI = cursor.getColumnIndex(VALUE);
                        do {
                            models.put(cursor.getString(keyI), cursor.getString(valueI));
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // An error partway through leaves the rows read so far in the returned map.
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            return models;
        }

        public synchronized String query(String key) {
            String result;
            if (isInit()) {
                // The cache holds the whole table, so a miss returns null without asking the
                // database.
                result = mCache.get(key);
            } else {
                Cursor cursor = getReadableDatabase().query(TABLE_PREF, new String[]{VALUE}, KEY + "=?", new String[]{key}, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int valueIndex = cursor.getColumnIndex(VALUE);
                            // The finally block still closes the cursor on this early return.
                            return cursor.getString(valueIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }
                result = null;
            }
            return result;
        }

        public synchronized void put(String key, String value) {
            if (isInit()) {
                // Updating the cache at once lets the next query see the value before the database
                // write runs.
                mCache.put(key, value);
                mHandler.post(() -> submitTask(key, value));
            } else {
                // Before the cache is loaded, the write runs on the caller's thread while holding
                // the lock, so a load task that is still waiting will later read this row.
                submitTask(key, value);
            }
        }

        /**
         * Writes as an upsert: if a row with the key exists, it is updated; otherwise a new row is
         * inserted. When run from the handler it holds no lock, and it relies on the single looper
         * thread for ordering.
         */
        private void submitTask(String key, String value) {
            Cursor cursor = null;
            try {
                ContentValues values = new ContentValues();
                values.put(KEY, key);
                values.put(VALUE, value);
                cursor = getReadableDatabase().query(TABLE_PREF, new String[]{VALUE}, KEY + "=?", new String[]{key}, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    getWritableDatabase().update(TABLE_PREF, values, KEY + "=?", new String[]{key});
                } else {
                    getWritableDatabase().insert(TABLE_PREF, null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }
}
