/*
 * Opens a ranged HTTP GET with HttpURLConnection: it appends any query params, copies the headers,
 * requests bytes from the offset, and returns the response stream with its code and length.
 */
package com.lorrelix.apkmanager.downloader;

import com.lorrelix.baselibrary.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DefaultConnectFactory implements ConnectFactory {


    @Override
    public ConnectInfo create(String url, Map<String, String> header, Map<String, String> params,
                              long offset, long total) throws Exception {
        String fullPath = url;
        if (params != null && params.size() > 0) {
            fullPath = Utils.buildUrlWithParams(url, params);
        }

        URL urls = new URL(fullPath);
        HttpURLConnection conn = (HttpURLConnection) urls.openConnection();

        if (header != null && header.size() > 0) {
            for (String key : header.keySet()) {
                conn.setRequestProperty(key, header.get(key));
            }
        }

        // With offset 1000 and total 5000 this is "bytes=1000-5000". A total of zero or less
        // leaves the end open, as in "bytes=1000-", which asks for everything from the offset on.
        String range = "bytes=" + offset + "-" + (total > 0 ? total : "");

        conn.setRequestProperty("Range", range);
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestMethod("GET");

        conn.connect();
        // getInputStream throws an IOException for error statuses of 400 and up, so such a
        // response reaches the caller as an exception rather than as httpCode.
        InputStream inputStream = conn.getInputStream();
        int httpCode = conn.getResponseCode();
        // getContentLength returns -1 when the server sends no length.
        long contentLength = conn.getContentLength();

        return new ConnectFactory.ConnectInfo(inputStream, offset, contentLength, httpCode);
    }
}
