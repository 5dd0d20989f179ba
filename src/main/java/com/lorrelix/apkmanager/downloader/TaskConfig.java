/*
 * Holds the settings for one download and is created only through Builder, which rejects a
 * non-positive total or an empty file path or URL. downloadId and connectFactory are optional. The
 * fields are public and mutable, and DefaultDownloader.download writes the resolved id and the
 * default factory back into them.
 */
package com.lorrelix.apkmanager.downloader;

import android.text.TextUtils;

public final class TaskConfig {

    public long total;
    public String filePath;
    public String downloadUrl;
    public ConnectFactory connectFactory;
    public int downloadId;

    private TaskConfig(Builder builder) {
        this.total = builder.total;
        this.filePath = builder.filePath;
        this.downloadUrl = builder.downloadUrl;
        this.connectFactory = builder.connectFactory;
        this.downloadId = builder.downloadId;
    }

    public static class Builder {
        private long total;
        private String filePath;
        private String downloadUrl;
        /**
         * When left null, the downloader fills in its own factory.
         */
        private ConnectFactory connectFactory;
        /**
         * When left at 0, the downloader derives the id from the URL's hash.
         */
        private int downloadId;

        public Builder(long total, String filePath, String downloadUrl) {
            this.total = total;
            this.filePath = filePath;
            this.downloadUrl = downloadUrl;
        }

        public Builder setDownloadId(int downloadId) {
            this.downloadId = downloadId;
            return this;
        }

        public Builder setConnectFactory(ConnectFactory connectFactory) {
            this.connectFactory = connectFactory;
            return this;
        }

        public TaskConfig build() {
            // TextUtils.isEmpty is true for both null and "", so either one fails the build.
            if (total <= 0 || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(downloadUrl)) {
                throw new RuntimeException("Total Size field, File Path field, " +
                        "Download Url filed can't be null or empty.");
            }
            return new TaskConfig(this);
        }
    }
}
