/*
 * Wraps one SharedPreferences file per instance: getInstance(ctx) gives the process-wide instance
 * on global_file, getInstance(ctx, name) a new wrapper on the named file, and the static helpers
 * all act on the global one. Every put commits with apply, so a value is visible at once to
 * readers in this process but reaches disk later.
 */
package com.lorrelix.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences store with the same API as {@link DbPrefUtil}: one file per name, statics on the
 * global file. One-argument getters default to false, "", 0 and 0; the static getInt(Context, String)
 * defaults to 0.
 */
public class PrefUtil {

    private static final String GLOBAL_NAME = "global_file";

    /**
     * Set on the first getInstance(ctx) call under the class lock; the context of later calls is
     * ignored.
     */
    private static PrefUtil mGlobalPrefUtil;

    private final SharedPreferences mSp;

    private PrefUtil(Context ctx, String name) {
        // An Application still being attached has no application context yet: it is its own.
        Context app = ctx.getApplicationContext();
        // Android hands back the same SharedPreferences object for a name within a process, so
        // several wrappers on one file see each other's writes.
        mSp = (app != null ? app : ctx).getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized PrefUtil getInstance(Context ctx) {
        if (mGlobalPrefUtil == null) {
            mGlobalPrefUtil = new PrefUtil(ctx, GLOBAL_NAME);
        }
        return mGlobalPrefUtil;
    }

    public static PrefUtil getInstance(Context ctx, String name) {
        // Not cached: each call builds a new wrapper, which stays cheap since the preferences
        // object behind it is shared.
        return new PrefUtil(ctx, name);
    }

    /**
     * Every static helper goes to global_file; none of them can reach a named file.
     */
    public static void putString(Context context, String key, String value) {
        getInstance(context).putString(key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return getInstance(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getInstance(context).putBoolean(key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getInstance(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getInstance(context).putInt(key, value);
    }

    public static int getInt(Context context, String key) {
        return getInstance(context).getInt(key);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInstance(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getInstance(context).putLong(key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getInstance(context).getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean def) {
        return mSp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply returns before the write reaches disk; a value put just before the process dies
        // may be lost.
        mSp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return mSp.getString(key, def);
    }

    public void putString(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        // Throws ClassCastException when the key holds a value of another type, as do the other
        // typed getters.
        return mSp.getInt(key, def);
    }

    public void putInt(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long def) {
        return mSp.getLong(key, def);
    }

    public void putLong(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }
}
