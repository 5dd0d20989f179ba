/*
 * Chooses which PayListener implementation to instantiate and looks for a newer one in the
 * background. loadPayListener prefers a dex file left by a finished update check and loads the
 * update class from it with a DexClassLoader; otherwise it reflects the bundled class. checkUpdate
 * only runs after loadPayListener has stored the Application. Its worker thread fetches the
 * version JSON, downloads a newer dex into the cache directory and records the file for the next
 * load.
 */
package com.lorrelix.pay.sdk.library;

import android.app.Application;

import com.lorrelix.pay.sdk.library.utils.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import dalvik.system.DexClassLoader;

/**
 * Loads the PayListener that SdkConfig names. The update check asks the update server for a newer
 * listener ({"code": sdk code, "url": dex file on the update server}); one that was downloaded is
 * loaded by the next loadPayListener.
 */
class RealListenerLoader {
    private Application mApplication;
    /**
     * Written by the download callback on another thread and read on the caller's, hence volatile.
     */
    private volatile File mUpdateFile;
    private volatile boolean mChecking;

    PayListener loadPayListener(Application application) {
        mApplication = application;
        File update = mUpdateFile;
        // Taken and cleared at once, so a downloaded file is tried at most one time; if loading it
        // fails the bundled class is used.
        mUpdateFile = null;
        if (update != null) {
            try {
                ClassLoader loader = new DexClassLoader(update.getPath(), application.getCodeCacheDir().getPath(),
                        null, getClass().getClassLoader());
                return (PayListener) loader.loadClass(SdkConfig.UPDATE_LISTENER_CLASS).newInstance();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        try {
            return (PayListener) Class.forName(SdkConfig.PAY_LISTENER_CLASS).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no pay listener " + SdkConfig.PAY_LISTENER_CLASS, e);
        }
    }

    boolean hasUpdate() {
        return mUpdateFile != null;
    }

    void checkUpdate(PayListener current, boolean force) {
        // force starts another check even while one is running.
        if (mApplication == null || (mChecking && !force)) return;
        mChecking = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject latest = new JSONObject(new String(get(SdkConfig.UPDATE_SERVER_URL
                            + "api/sdk/update/?sdk_code=" + SdkConfig.SDK_CODE), "UTF-8"));
                    final int code = latest.optInt("code");
                    String url = latest.optString("url");
                    // An update needs a higher code and a URL under the update server, e.g.
                    // SDK_CODE 5 and code 7 saves pay_listener_7.dex.
                    if (code > SdkConfig.SDK_CODE && url.startsWith(SdkConfig.UPDATE_SERVER_URL)) {
                        final File file = new File(mApplication.getCacheDir(), "pay_listener_" + code + ".dex");
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        new DownloadTask(file.getPath(), code, new DownloadCallback() {
                            @Override
                            public boolean shouldSkip() {
                                // A file already saved under this code is not written again.
                                return file.exists();
                            }

                            @Override
                            public void onDownloaded(String filePath, int taskId) {
                                if (filePath != null) mUpdateFile = new File(filePath);
                            }
                        }).execute(conn.getInputStream());
                    }
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    // Cleared on every outcome so the next unforced check can run.
                    mChecking = false;
                }
            }
        }).start();
    }

    /**
     * Reads the whole response body into memory in 2048-byte chunks and disconnects even when
     * reading throws.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
