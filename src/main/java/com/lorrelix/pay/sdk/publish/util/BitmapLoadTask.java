/*
 * Downloads one image URL on a background thread into the AdCache directory under a name derived
 * from the URL, decodes it, and passes the bitmap with that name to a callback on the main thread.
 * ImageLoader2 both starts these tasks and calls buildCacheName to look for an existing file, so
 * both depend on the same naming.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.utils.HttpDownloader;

class BitmapLoadTask extends AsyncTask {
    static final String CACHE_DIR = "AdCache";
    private BitmapCallback callback;
    /**
     * Written by downloadBitmap in the background and read in onPostExecute. AsyncTask runs
     * onPostExecute after doInBackground, so the value is set by then.
     */
    private String cacheKey;

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadBitmap((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Bitmap)result);
    }

    BitmapLoadTask(BitmapCallback callback) {
        this.callback = callback;
    }

    /**
     * The 32-character MD5 hex of the URL is cut to its first 16 characters, then "_" and the file
     * name HttpDownloader takes from the URL are appended. A null or empty URL comes back
     * unchanged.
     */
    static String buildCacheName(HttpDownloader httpDownloader,String url) {
        String cacheName = url;
        if (!TextUtils.isEmpty(url)) {
            cacheName = CommonUtil.md5(url);
            cacheName = cacheName.substring(0, cacheName.length() / 2) + "_" + httpDownloader.getFileName(url);
        }
        return cacheName;
    }

    protected Bitmap downloadBitmap(String... params) {
        // Only the first parameter is used. A task loads exactly one URL.
        String url = params[0];

        HttpDownloader httpDownloader = new HttpDownloader();

        cacheKey = buildCacheName(httpDownloader, url);

        Bitmap bitmap = null;
        int result = httpDownloader.downloadFiles(url,CACHE_DIR,cacheKey);
        // The file is decoded only when the download returns 0 or 1. Any other result leaves the
        // bitmap null.
        if ((result != -1) && (result == 0 || result == 1)) {
            bitmap = httpDownloader.getBitmap(CACHE_DIR,cacheKey);
        }
        return bitmap;
    }

    protected void deliverResult(Bitmap bitmap) {
        // A null bitmap is dropped without calling the callback, so callers get no failure signal.
        if (callback != null && bitmap != null) {
            callback.onBitmapReady(bitmap,cacheKey);
        }
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap,String cacheKey);

    }

}
