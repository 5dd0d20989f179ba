/*
 * Throttles progress reporting. timeIsUp takes a running byte total and returns true at most once
 * per interval. When it does, it records that total and recomputes the bytes-per-second rate that
 * getRate returns, which stays 0 until the first true.
 */
package com.lorrelix.apkmanager.downloader;

import android.os.SystemClock;

public class Timer {
    private long intervalTime;
    private long sofarBytes;
    private long rateBytes;
    private long lastTime;

    public Timer(int intervalTimes) {
        // intervalTimes is the number of checks per second, so 4 gives a 250 ms interval.
        intervalTime = (long) (1000 / (double) intervalTimes);
        lastTime = SystemClock.elapsedRealtime();
    }

    public boolean timeIsUp(long total) {
        long diffBytes = total - sofarBytes;

        long now = SystemClock.elapsedRealtime();
        long diffTime = now - lastTime;
        if (diffTime >= intervalTime) {
            lastTime = now;
            sofarBytes = total;
            // 50000 new bytes over 250 ms elapsed gives 200000 bytes per second.
            rateBytes = (long)(diffBytes * 1000.0 / diffTime);
            return true;
        }
        return false;
    }

    public long getRate() {
        return rateBytes;
    }
}
