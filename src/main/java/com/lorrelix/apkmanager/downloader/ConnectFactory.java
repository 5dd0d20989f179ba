/*
 * Opens a stream for a download starting at a byte offset. ConnectInfo returns that stream
 * together with the offset it begins at, the reported content length and the HTTP status code.
 */
package com.lorrelix.apkmanager.downloader;

import java.io.InputStream;
import java.util.Map;

public interface ConnectFactory {

    ConnectInfo create(String url, Map<String, String> header, Map<String, String> params, long offset, long total) throws Exception;


    class ConnectInfo {
        public final InputStream inputStream;
        public final int httpCode;

        public final long offset;
        public final long contentLength;

        public ConnectInfo(InputStream inputStream, long offset,
                           long contentLength, int httpCode) {
            this.inputStream = inputStream;
            this.offset = offset;
            this.contentLength = contentLength;
            this.httpCode = httpCode;
        }
    }
}
