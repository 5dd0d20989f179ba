/*
 * Serves web resources under a URL prefix from zip packages, keeping one loader per prefix in a
 * static pool. A lookup tries a folder unpacked from a downloaded zip first, then a zip bundled in
 * assets. Each finished download is unpacked into the other of two alternating folders, and the
 * active folder index is saved in preferences keyed by the prefix's MD5. The connection factory
 * used for downloads is told, on each index-page lookup, whether the local folder had that page.
 * loadUrl uses firstLoaded so that the first load under a prefix reuses the existing content.
 */
package com.lorrelix.softcenter.manager.web;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lorrelix.apkmanager.core.DownloadInfo;
import com.lorrelix.apkmanager.downloader.DefaultDownloader;
import com.lorrelix.apkmanager.downloader.DownloadListener;
import com.lorrelix.apkmanager.downloader.Downloader;
import com.lorrelix.apkmanager.downloader.TaskConfig;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.manager.download.Http304ConnectFactoryImpl;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipContentLoader {

    private static final String TAG = ZipContentLoader.class.getSimpleName();


    private static final String INDEX_HTML = "index.html";
    private final Http304ConnectFactoryImpl mHttp304ConnectFactory;
    private final Downloader mDownloader;
    /**
     * Shared by every caller and keyed by prefix URL, so create and get hand out the same instance
     * for a given prefix.
     */
    private static Map<String, ZipContentLoader> sLoaderPool = new HashMap<>();
    private final String prefixUrl;
    private final String zipUrl;
    private final String assetsFile;
    private final boolean mRequestWifiDownload;
    /**
     * Shows which of the two unpack folders, 0 or 1, holds the current content. It is -1 until an
     * unpacked download has been recorded.
     */
    private volatile int localFileIndex;
    /**
     * Stays true until loadUrl first serves a URL under the prefix from existing content; after
     * that, each such call checks for an update.
     */
    private volatile boolean firstLoaded;
    private final Context mContext;


    public static ZipContentLoader create(Context context, String prefixUrl, String zipUrl, String assetsFile, boolean requestWifiDownload) {
        // An existing loader is returned as is, even if the zip URL, assets file or Wi-Fi flag
        // passed now are different.
        ZipContentLoader loader = sLoaderPool.get(prefixUrl);
        if (loader == null) {
            loader = new ZipContentLoader(context, prefixUrl, zipUrl, assetsFile, requestWifiDownload);
            sLoaderPool.put(prefixUrl, loader);
        }
        return loader;
    }

    public static ZipContentLoader get(String sourceUrl) {
        if (TextUtils.isEmpty(sourceUrl)) {
            return null;
        }
        ZipContentLoader loader = sLoaderPool.get(sourceUrl);
        if (loader == null) {
            //查找路径相近的本地Loader
            for (String prefixUrl : sLoaderPool.keySet()) {
                if (sourceUrl.startsWith(prefixUrl)) {
                    loader = sLoaderPool.get(prefixUrl);
                    break;
                }
            }

        }
        return loader;
    }


    private ZipContentLoader(Context context, String prefixUrl, String zipUrl, String assetsFile, boolean requestWifiDownload) {
        this.prefixUrl = prefixUrl;
        this.zipUrl = zipUrl;
        this.assetsFile = assetsFile;
        mRequestWifiDownload = requestWifiDownload;


        int id = zipUrl.hashCode();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }

        String dirPath = dir.getAbsolutePath();
        // The file name comes from the zip URL's hash, so loaders built for the same zip URL are
        // given the same path.
        String hashFilePath = String.format(Locale.ENGLISH, "%s/zipcache_%d.dat", dirPath, id);
        mHttp304ConnectFactory = new Http304ConnectFactoryImpl(hashFilePath);
        mDownloader = new DefaultDownloader(mHttp304ConnectFactory, 6);

        // Restores the folder index saved after the last successful unzip. When nothing was saved
        // it is -1, which isLoaded reads as no local copy.
        localFileIndex = PrefUtil.getInt(context, Utils.MD5(prefixUrl), -1);
        // Only the application context is stored, because the loader stays alive in the static
        // pool.
        mContext = context.getApplicationContext();
        firstLoaded = true;
    }


    /**
     * 返回zip包的某个子目录或文件
     *
     * @param url 页面地址
     */
    public String getEntry(String url) {
        if (!url.startsWith(prefixUrl)) {
            return null;
        }
        String fixedUrl = url.substring(prefixUrl.length());
        if (fixedUrl.contains("?")) {
            int index = fixedUrl.indexOf('?');
            if (index >= 0) {
                fixedUrl = fixedUrl.substring(0, index);
            }
        }
        if (TextUtils.isEmpty(fixedUrl)) {
            fixedUrl = INDEX_HTML;
        } else if (fixedUrl.endsWith("/")) {
            fixedUrl += INDEX_HTML;
        }
        return fixedUrl;
    }

    /**
     * 根据子路径返回本地的内容
     */
    public Content getContent(String entry) {
        if (TextUtils.isEmpty(entry)) {
            return null;
        }
        Content content = getContentFromLocal(entry);
        // Runs before the assets fallback overwrites content, so the factory flag reflects only
        // the unpacked folder.
        checkLocalFileOk(entry, content);
        if (content == null) {
            content = getContentFromAssets(entry);
        }
        // A miss on a non-index entry is retried as a directory, so about becomes
        // about/index.html. The retried name ends with index.html, which stops the recursion after
        // one step.
        if (content == null && !entry.endsWith(INDEX_HTML)) {
            entry = entry + "/" + INDEX_HTML;
            content = getContent(entry);
        }

        return content;
    }

    public boolean isIndexEntry(String entry) {
        return !TextUtils.isEmpty(entry) && entry.endsWith(INDEX_HTML);
    }

    /**
     * Only index entries change the factory flag: it is set true when the local folder lacks the
     * page and false when it has it. Other entries leave it unchanged.
     */
    private void checkLocalFileOk(String entry, Content localContent) {
        if (isIndexEntry(entry)) {
            if (localContent == null) {
                mHttp304ConnectFactory.setUseHttpNotModified(true);
            } else {
                mHttp304ConnectFactory.setUseHttpNotModified(false);
            }
        }
    }

    /**
     * 是否已经加载完成，要不使用本地存储的文件，要不使用Assets的文件
     */
    public boolean isLoaded() {
        // True once a folder index is recorded or an assets zip is configured, even if that zip
        // lacks the requested entry.
        return localFileIndex != -1 || !TextUtils.isEmpty(assetsFile);
    }


    public void loadUrl(String url, final LoadListener listener) {
        // When content is present, the first call under the prefix only reports done and clears
        // firstLoaded, and later calls fetch. When nothing is loaded, every call under the prefix
        // fetches and firstLoaded stays set. URLs outside the prefix only report done.
        if (url.startsWith(prefixUrl) //同一个prefix
                && (!firstLoaded || !isLoaded())) { //非第一次加载，或从来没加载过
            LogManager.d(TAG, "check update");
            fetchContent(listener);
        } else {
            listener.onDone();
            if (url.startsWith(prefixUrl)) {
                firstLoaded = false;
            }
        }
    }

    public void fetchContent(final LoadListener listener) {
        // When Wi-Fi is required but not connected, no download starts and the listener is told
        // done at once.
        if (mRequestWifiDownload && !AppUtils.isWifiConnected(mContext)) {
            if (listener != null) {
                listener.onDone();
            }
            return;
        }

        // The zip is saved beside the current folder, for example .zipcache_dir_<hash>0.zip while
        // index 0 is active, or <hash>-1.zip before any unpack.
        String filePath = getLocalFilePath(localFileIndex) + ".zip";
        final String zipPath = filePath;
        final long id = 1;
        TaskConfig config = new TaskConfig.Builder(id, filePath, zipUrl).build();
        mDownloader.download(config, new DownloadListener() {
            @Override
            public void failed(int downloadId, Exception reason) {
                // A failed download leaves the current folder and index untouched.
                if (listener != null) {
                    listener.onDone();
                }
            }

            @Override
            public void downloading(int downloadId, DownloadInfo downloadInfo) {
                LogManager.d(TAG, "downloading zip:" + downloadId + "," + downloadInfo);
            }

            @Override
            public void finished(int downloadId, long finishedSize) {
                try {
                    LogManager.d(TAG, "zip have update and fetch succeed");
                    // Unpacks into the inactive folder so the folder being served stays intact.
                    // Any old contents of the inactive folder are removed first.
                    String newFilePath = getNextLocalFilePath();
                    File indexFile = new File(newFilePath);
                    if (indexFile.exists()) {
                        AppUtils.forceDeleteDir(indexFile, true);
                    }
                    indexFile.mkdirs();
                    File zipFile = new File(zipPath);
                    InputStream inputStream = new BufferedInputStream(new FileInputStream(zipFile));
                    ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                    Utils.unzipStream(indexFile, zipInputStream);
                    // The index is saved to preferences before the field switches, so a new loader
                    // resumes on the new folder. If the unzip throws, neither is changed and the
                    // zip file is not deleted.
                    int nextLocalIndex = getNextLocalIndex(localFileIndex);
                    PrefUtil.putInt(mContext, Utils.MD5(prefixUrl), nextLocalIndex);
                    localFileIndex = nextLocalIndex;
                    LogManager.d(TAG, "unzip succeed");
                    AppUtils.forceDeleteFile(zipFile, true);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs exactly once, whether the unzip succeeded or threw.
                    if (listener != null) {
                        listener.onDone();
                    }
                }

            }
        });
    }


    private Content getContentFromLocal(String entry) {
        File rootFile = new File(getLocalFilePath(localFileIndex));
        File childFile = new File(rootFile, entry);
        try {
            // Comparing canonical paths keeps entries such as ../x from reading outside the
            // folder. A missing file or any exception gives null.
            if (isInsideDir(rootFile, childFile) && childFile.exists()) {
                String mineType = Content.guessMimeType(entry);
                return new Content(mineType, new BufferedInputStream(new FileInputStream(childFile)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath + File.separator);
    }

    private Content getContentFromAssets(String entry) {
        try {
            if (!TextUtils.isEmpty(assetsFile)) {
                // The assets zip is reopened and scanned from the start on every lookup.
                InputStream rawInputStream = mContext.getResources().getAssets().open(assetsFile);
                return getContentFromInputStream(entry, rawInputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Content getContentFromInputStream(String entry, InputStream ins) {
        ZipInputStream stream = null;
        try {
            stream = new ZipInputStream(new BufferedInputStream(ins));
            ZipEntry zipEntry;
            zipEntry = stream.getNextEntry();
            while (zipEntry != null) {
                // Names must match exactly, so entries are compared without a leading slash.
                // Directory entries are skipped.
                if (zipEntry.isDirectory() || !zipEntry.getName().equals(entry)) {
                    zipEntry = stream.getNextEntry();
                    continue;
                }

                int size = (int) zipEntry.getSize();
                int length = size;

                // A size of -1 means the size is unknown. In that case the entry is read in 8 KB
                // chunks until read returns -1 at the end of the entry.
                if (length < 0) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = stream.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    return new Content(Content.guessMimeType(zipEntry.getName()), out.toByteArray());
                }

                byte[] bytes = new byte[length];
                int offset = 0;
                // Reads in a loop because a single read may return fewer bytes than requested.
                while (offset < length) {
                    int readed = stream.read(bytes, offset, length - offset);
                    if (readed < 0) {
                        break;
                    }
                    offset += readed;
                }

                String mineType = Content.guessMimeType(zipEntry.getName());
                return new Content(mineType, bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.closeEntry();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                Utils.closeQuietly(stream);
            }
        }
        // Reached when no entry matches or when an exception was caught.
        return null;
    }

    private String getLocalFilePath(int index) {
        // The hash and index are joined without a separator, so hash -42 with index 1 gives
        // .zipcache_dir_-421.
        return String.format("%s/.zipcache_dir_%d%d", mContext.getFilesDir().getAbsolutePath(), zipUrl.hashCode(), index);
    }

    private String getNextLocalFilePath() {
        return getLocalFilePath(getNextLocalIndex(localFileIndex));
    }

    /**
     * Alternates between two folders: 0 gives 1, while 1 or -1 gives 0.
     */
    private int getNextLocalIndex(int index) {
        int nextLocalIndex;
        if (index == 0) {
            nextLocalIndex = 1;
        } else {
            nextLocalIndex = 0;
        }
        return nextLocalIndex;
    }

    public interface LoadListener {
        void onDone();
    }

}
