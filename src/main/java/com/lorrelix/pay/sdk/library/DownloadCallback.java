package com.lorrelix.pay.sdk.library;

interface DownloadCallback {
    /** True when the file is already in place and need not be written. */
    boolean shouldSkip();

    /** filePath is null when writing failed. */
    void onDownloaded(String filePath, int taskId);
}
