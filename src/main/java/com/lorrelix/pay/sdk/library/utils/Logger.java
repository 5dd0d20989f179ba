/*
 * Static log facade that writes under one Android tag and puts the calling file and line before
 * each message. The enable flag gates debug, info and error(Exception); error(String) and the
 * formatted error always log. showErrorToast is only stored and returned here.
 */
package com.lorrelix.pay.sdk.library.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "PAY2SDK";
    private static boolean enable = false;
    private static boolean showErrorToast = true;

    public static void debug(String tag, Object... args) {
        // tag is the format pattern; the caller prefix is joined to it before formatting.
        if (enable) Log.d(TAG, String.format(getInfo() + tag, args));
    }

    public static void debug(String msg) {
        if (enable) Log.d(TAG, getInfo() + msg);
    }

    public static void error(String msg) {
        Log.e(TAG, getInfo() + msg);
    }

    public static void error(Exception e) {
        if (e != null && enable)
            try {
                Log.e(TAG, getInfo() + e.getMessage());
            } catch (NullPointerException ignored) {
                ignored.printStackTrace();
            }
    }

    public static void error(String tag, Object... args) {
        Log.e(TAG, String.format(getInfo() + tag, args));
    }

    public static void info(String msg) {
        if (enable) Log.i(TAG, getInfo() + msg);
    }

    public static void setEnable(boolean enable) {
        Logger.enable = enable;
    }

    private static String getInfo() {
        // Frame 0 is getInfo, 1 the Logger method, 2 its caller, so getInfo must be called
        // directly from a public Logger method; the prefix looks like "HttpDownloader.java-67 ".
        StackTraceElement[] trace = (new Throwable()).getStackTrace();
        String callerClassName = "";
        if (trace.length > 2) {
            callerClassName = trace[2].getFileName() + "-" + trace[2].getLineNumber() + " ";
        }
        return callerClassName;
    }

    public static boolean isShowErrorToast() {
        return showErrorToast;
    }

    public static void setShowErrorToast(boolean showErrorToast) {
        Logger.showErrorToast = showErrorToast;
    }
}
