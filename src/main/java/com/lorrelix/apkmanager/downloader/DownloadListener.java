/*
 * Callbacks a Task reports through: downloading for progress, finished with the total byte count,
 * failed with the exception. IMPL only logs each event; Task uses it when no listener is given.
 */
package com.lorrelix.apkmanager.downloader;

import com.lorrelix.apkmanager.core.DownloadInfo;
import com.lorrelix.baselibrary.utils.LogManager;

public interface DownloadListener {

    void failed(int downloadId, Exception e);

    void downloading(int downloadId, DownloadInfo info);

    void finished(int downloadId, long total);

    class IMPL implements DownloadListener {

        private final String TAG = IMPL.class.getSimpleName();

        @Override
        public void failed(int downloadId, Exception e) {
            // If the exception has no message, string concatenation prints "null".
            LogManager.d(TAG, "failed:" + downloadId + "," + e.getMessage());
        }

        @Override
        public void downloading(int downloadId, DownloadInfo info) {
            LogManager.d(TAG, "downloading:" + downloadId + "," + info);
        }

        @Override
        public void finished(int downloadId, long total) {
            LogManager.d(TAG, "finished:" + downloadId + "," + total);
        }
    }
}
