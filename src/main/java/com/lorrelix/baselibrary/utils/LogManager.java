/*
 * Wraps android.util.Log so that output is produced only while isDebug is true and both the tag
 * and the message are non-empty. Each message is prefixed with the file name and line number of
 * the code that called the wrapper.
 */
package com.lorrelix.baselibrary.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 统一的log输出工具
 */

public class LogManager {

    /**
     * Starts false, so nothing is logged until a caller sets it to true.
     */
    public static boolean isDebug = false;

    /**
     * Tag used by the overloads that take no tag; it evaluates to "LogManager".
     */
    private static final String TAG = LogManager.class.getSimpleName();


    /**
     * An empty tag or message drops the call silently.
     */
    public static void d(String tag, String msg) {
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(tag) && isDebug)
            Log.d(tag, getInfo() + msg);
    }

    public static void d(String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug)
            Log.d(TAG, getInfo() + msg);
    }


    public static void v(String tag, String msg) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg) && isDebug)
            Log.v(tag, getInfo() + msg);
    }


    public static void v(String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug)
            Log.v(TAG, getInfo() + msg);
    }


    public static void i(String tag, String msg) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg) && isDebug)
            Log.i(tag, getInfo() + msg);
    }


    public static void i(String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug)
            Log.i(TAG, getInfo() + msg);
    }


    public static void w(String tag, String msg) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg) && isDebug)
            Log.w(tag, getInfo() + msg);
    }

    public static void w(String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug)
            Log.w(TAG, getInfo() + msg);
    }


    public static void e(String tag, String msg) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg) && isDebug)
            Log.e(tag, getInfo() + msg);
    }


    public static void e(String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug)
            Log.e(TAG, getInfo() + msg);
    }


    public static void e(String tag, String msg, Throwable e) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg) && isDebug)
            Log.e(tag, getInfo() + msg, e);
    }


    public static void e(String msg, Throwable e) {
        if (!TextUtils.isEmpty(msg) && isDebug)
            Log.e(TAG, getInfo() + msg, e);
    }


    /**
     * Index 0 of the stack is getInfo and index 1 is the public wrapper, so index 2 is the caller.
     * This gives a prefix such as "MainActivity.java-42 ". It only holds because every wrapper
     * calls getInfo directly.
     */
    private static String getInfo() {
        String thread;
        StackTraceElement[] stack = (new Throwable()).getStackTrace();
        if (stack.length > 2) {
            thread = stack[2].getFileName() + "-" + stack[2].getLineNumber() + " ";
        } else {
            // A shorter stack gives no prefix.
            thread = "";
        }
        return thread;
    }


}
