/*
 * Shows a remote image in an ImageView, either by always starting a BitmapLoadTask or by first
 * looking for files in the AdCache directory. loadImageWithCache checks the name derived from the
 * URL first, then a caller-supplied name, and otherwise downloads. The callback gets the cache
 * name of the file the shown bitmap came from.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lorrelix.pay.sdk.library.utils.FileUtils;
import com.lorrelix.pay.sdk.library.utils.HttpDownloader;

public class ImageLoader2 {

    /**
     * 从网络加载图片
     */
    public static void loadImage(final ImageView imageView, final String url
            , final ImageLoadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Runs on the main thread through onPostExecute. Nothing is shown and the callback is not
        // called when imageView is null or the download failed.
        BitmapLoadTask.BitmapCallback bitmapCallback = new BitmapLoadTask.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap, String cacheKey) {
                if (imageView != null && bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    if (callback != null) {
                        callback.onImageLoaded(cacheKey);
                    }
                }
            }
        };

        (new BitmapLoadTask(bitmapCallback)).execute(new String[]{url});
    }

    /**
     * 优先从本地缓存中加载图片，无则从网络加载
     */
    public static void loadImageWithCache(final ImageView imageView, final String url, String cacheName
            , final ImageLoadCallback callback) {
        // Without a caller-supplied name, this skips all cache checks and downloads.
        if (TextUtils.isEmpty(cacheName) && !TextUtils.isEmpty(url)) {
            loadImage(imageView, url, callback);
        } else {
            boolean loaded = false;
            if (!TextUtils.isEmpty(url)) {
                HttpDownloader httpDownloader = new HttpDownloader();
                String urlCacheName = BitmapLoadTask.buildCacheName(httpDownloader,url);

                FileUtils fileUtils = new FileUtils();
                boolean cacheExist = fileUtils.exists(urlCacheName,BitmapLoadTask.CACHE_DIR);
                // Even when the URL's own file exists, the image is loaded through an asynchronous
                // BitmapLoadTask rather than decoded here.
                if (cacheExist) {
                    loadImage(imageView,url,callback);
                    loaded = true;
                } else {
                    if (!TextUtils.isEmpty(cacheName) && fileUtils.exists(cacheName,BitmapLoadTask.CACHE_DIR)) {
                        // Decodes on the calling thread. imageView must be non-null on this path,
                        // unlike in loadImage.
                        Bitmap bitmap = httpDownloader.getBitmap(BitmapLoadTask.CACHE_DIR,cacheName);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            loaded = true;
                            if (callback != null) {
                                callback.onImageLoaded(cacheName);
                            }
                        }
                    }
                }
            }
            // Also covers a caller-named file that exists but fails to decode. With an empty url,
            // loadImage returns at once, so a cached caller-named file is never used without a
            // url.
            if (!loaded) {
                loadImage(imageView,url,callback);
            }

        }
    }

    public interface ImageLoadCallback {
        void onImageLoaded(String cacheKey);
    }

}
