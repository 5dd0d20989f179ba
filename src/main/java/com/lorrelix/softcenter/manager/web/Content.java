/*
 * Pairs a MIME type with an input stream of content. guessMimeType matches a path's extension
 * case-insensitively, so "app.JS" gives "application/javascript", while null or unknown paths give
 * an empty string.
 */
package com.lorrelix.softcenter.manager.web;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Content {

    private InputStream mContent;
    private String mMimetype;

    public Content(String mimetype, byte[] content){
        mMimetype = mimetype;
        mContent = new ByteArrayInputStream(content);
    }

    public Content(String mimetype, InputStream inputStream){
        mMimetype = mimetype;
        mContent = inputStream;
    }

    public String getMimetype(){
        return mMimetype;
    }

    /**
     * Returns the same stream object on each call, so reads by one caller advance it for the next.
     */
    public InputStream getInputStream(){
        return mContent;
    }

    public static String guessMimeType(String path) {
        String mime = "";
        if (path == null) {
            return mime;
        }
        path = path.toLowerCase();

        if (path.endsWith(".html")) {
            mime = "text/html";
        } else if (path.endsWith(".js")) {
            mime = "application/javascript";
        } else if (path.endsWith(".css")) {
            mime = "text/css";
        }

        return mime;
    }
}
