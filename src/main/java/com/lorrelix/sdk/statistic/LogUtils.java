package com.lorrelix.sdk.statistic;

import android.util.Log;

/**
 * Log output of the statistics SDK. A message passes when its priority is at least the level:
 * level 0 passes everything, Integer.MAX_VALUE nothing.
 */
class LogUtils {

    private static int sLevel = Log.WARN;

    static void setLevel(int level) {
        sLevel = level;
    }

    static void v(String tag, String... msgs) {
        if (sLevel <= Log.VERBOSE) Log.v(tag, join(msgs));
    }

    static void w(String tag, String... msgs) {
        if (sLevel <= Log.WARN) Log.w(tag, join(msgs));
    }

    static void e(String tag, String... msgs) {
        if (sLevel <= Log.ERROR) Log.e(tag, join(msgs));
    }

    private static String join(String... msgs) {
        StringBuilder sb = new StringBuilder();
        for (String m : msgs) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(m);
        }
        return sb.toString();
    }
}
