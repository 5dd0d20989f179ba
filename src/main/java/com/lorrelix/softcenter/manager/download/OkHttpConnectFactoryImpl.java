/*
 * Builds one GET per download from the URL, the query parameters and the caller's headers. It runs
 * the call synchronously on the caller's thread and hands the open body stream to the downloader
 * inside a ConnectInfo.
 */
package com.lorrelix.softcenter.manager.download;

import com.lorrelix.apkmanager.downloader.ConnectFactory;
import com.lorrelix.baselibrary.utils.Utils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Opens APK downloads with OkHttp, asking for the bytes from offset on. The returned offset is
 * where the body really starts: offset on a 206 answer, 0 when the server sent the whole file.
 */
public final class OkHttpConnectFactoryImpl implements ConnectFactory {

    /**
     * One client serves every download. A server that does not connect, or stalls a read, for 5
     * seconds makes the call fail.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    @Override
    public ConnectInfo create(String url, Map<String, String> header, Map<String, String> params,
                              long offset, long total) throws Exception {
        String fullPath = url;
        // Null or empty parameters leave the URL as given.
        if (params != null && params.size() > 0) {
            fullPath = Utils.buildUrlWithParams(url, params);
        }
        Request.Builder builder = new Request.Builder().url(fullPath);
        if (header != null) {
            for (String key : header.keySet()) {
                builder.addHeader(key, header.get(key));
            }
        }
        // Offset 0 sends no Range header. Offset 1024, for example, asks for "bytes=1024-".
        if (offset > 0) {
            builder.addHeader("Range", "bytes=" + offset + "-");
        }
        Response response = client.newCall(builder.get().build()).execute();
        ResponseBody body = response.body();
        // Any non-2xx code, or a response without a body, is closed before the throw so the
        // connection is released.
        if (!response.isSuccessful() || body == null) {
            response.close();
            throw new IOException("download failed, http " + response.code() + ": " + url);
        }
        // A server that ignores Range answers 200 with the whole file. The caller must then write
        // from byte 0, not from the offset it asked for.
        long start = response.code() == 206 ? offset : 0;
        // The body stays open for the caller to read and close. OkHttp reports -1 as the length
        // when it is unknown.
        return new ConnectInfo(body.byteStream(), start, body.contentLength(), response.code());
    }
}
