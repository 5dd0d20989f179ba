/*
 * Opens download connections through an OkHttp client with a 20 MiB disk cache, so repeat requests
 * for a URL can be revalidated instead of fetched again. create runs each request synchronously
 * and returns a ConnectInfo whose stream is null when the server answered 304 Not Modified, unless
 * setUseHttpNotModified(true) was called first.
 */
package com.lorrelix.softcenter.manager.download;

import com.lorrelix.apkmanager.downloader.ConnectFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class Http304ConnectFactoryImpl implements ConnectFactory {

    private final OkHttpClient client;
    private boolean mUseHttpNotModified;

    public Http304ConnectFactoryImpl(String cacheDir) {
        int size = 20 * 1024 * 1024; // 20 MiB
        File cacheFile = new File(cacheDir);
        Cache cache = new Cache(cacheFile, size);
        client = new OkHttpClient.Builder()
                .cache(cache)
                .build();
    }

    @Override
    public ConnectInfo create(String url, Map<String, String> headers, Map<String, String> params, long start, long end) throws Exception {
        // A one-second max-age makes OkHttp treat a cached copy as stale almost at once, so it
        // sends a conditional request that the server can answer with 304.
        CacheControl cacheControl = new CacheControl.Builder().maxAge(1, TimeUnit.SECONDS).build();
        Request.Builder builder = new Request.Builder()
                .url(url)
                .cacheControl(cacheControl);
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request = builder.build();

        Call call = client.newCall(request);
        Response cacheResponse = call.execute();

        // networkResponse is null when the reply came from cache alone. A server 304 still yields
        // a cacheResponse carrying the cached status and body, so the network code is checked
        // rather than code.
        Response netResponse = cacheResponse.networkResponse();
        int code = cacheResponse.code();
        long length = cacheResponse.body().contentLength();
        InputStream inputStream = null;
        if (mUseHttpNotModified) {
            inputStream = cacheResponse.body().byteStream();
        }
        if (inputStream == null && netResponse != null && netResponse.code() != 304) {
            inputStream = cacheResponse.body().byteStream();
        }

        // Closing the unread body frees its connection and cache resources.
        if (inputStream == null) {
            cacheResponse.body().close();
        }
        return new ConnectInfo(inputStream, 0, length, code);
    }

    public void setUseHttpNotModified(boolean yes) {
        mUseHttpNotModified = yes;
    }
}
