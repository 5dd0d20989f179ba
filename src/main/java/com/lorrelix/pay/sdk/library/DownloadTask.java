/*
 * Writes an InputStream to a fixed file path on a background thread and reports the outcome on the
 * main thread. doInBackground narrows the untyped params to InputStream[] and passes them to
 * writeStream. The path, or null, then flows through onPostExecute to notifyResult, which hands it
 * to the callback together with the taskId given at construction. If the callback asks to skip,
 * the stream is only closed and the path is returned as if it had been written.
 */
package com.lorrelix.pay.sdk.library;

import android.os.AsyncTask;

import com.lorrelix.pay.sdk.library.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

class DownloadTask extends AsyncTask {
    private String filePath;
    private int taskId;
    private DownloadCallback callback;


    DownloadTask(String filePath, int taskId, DownloadCallback callback) {
        this.filePath = filePath;
        this.taskId = taskId;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with InputStream[].class throws ArrayStoreException if any param is not an
        // InputStream, even though only the first element is read later.
        return writeStream(Arrays.copyOf(params, params.length, InputStream[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((String) o);
    }

    // Copies the first stream to filePath; returns the path, or null on an I/O error.
    protected String writeStream(InputStream... args) {
        // The skip path still closes the caller's stream and reports the configured path, so the
        // callback cannot tell a skip from a completed copy.
        if (callback != null && callback.shouldSkip()) {
            try {
                if (args.length > 0 && args[0] != null) {
                    args[0].close();
                }
            } catch (IOException e) {
                Logger.error(e);
            }
            return this.filePath;
        }
        InputStream is = args[0];
        FileOutputStream fos = null;
        // This local shadows the field and stays null until the copy and flush both finish, so an
        // IOException part way through yields null.
        String filePath = null;
        try {
            byte[] buf = new byte[2048];
            int len;
            fos = new FileOutputStream(new File(this.filePath));
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            filePath = this.filePath;
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        return filePath;
    }

    protected void notifyResult(String result) {
        if (callback != null) {
            callback.onDownloaded(result, taskId);
        }
    }
}
