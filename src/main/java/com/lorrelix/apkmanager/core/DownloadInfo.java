/*
 * Snapshot of a download's progress, handed to DownloadListener.downloading.
 */
package com.lorrelix.apkmanager.core;

public class DownloadInfo {

    public long total;
    public long sofar;
    public long rate;

    public DownloadInfo(long rate, long total, long sofar) {
        this.rate = rate;
        this.total = total;
        this.sofar = sofar;
    }

    public DownloadInfo() {}

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "total=" + total +
                ",sofar=" + sofar +
                ",rate=" + rate +
                '}';
    }

    /**
     * Rounds to the nearest whole percent: 2 of 3 gives 66.7 + 0.5, so 67, and a total of 0 gives
     * 0.
     */
    public int getPercent() {
        return total != 0 ? (int) ((float) sofar * 100f / total + 0.5f) : 0;
    }
}
