/*
 * Fetches HTTP resources either as text or into local files, and derives file names, folder paths,
 * bitmaps and local storage paths from URLs and names. Both download methods open their stream
 * through getInputStream; the text variant collects lines in the strBuffer and bufferReader
 * fields, so one instance should run one text download at a time. The file variant asks FileUtils
 * first and only touches the network when the file is not reported as present, answering with
 * SUCC, EXIST or ERROR.
 */
package com.lorrelix.pay.sdk.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
    /**
     * Result codes of downloadFiles(url, filename, path); EXIST means nothing was downloaded.
     */
    public final static int SUCC = 1;
    public final static int EXIST = 0;
    public final static int ERROR = -1;

    private String line = null;
    private StringBuffer strBuffer = new StringBuffer();
    private BufferedReader bufferReader = null;

    public String downloadFiles(String str) {
        // The buffer is a field, so text from the previous call on this instance must be cleared
        // first.
        strBuffer.setLength(0);
        try {
            InputStream input = getInputStream(str);
            bufferReader = new BufferedReader(new InputStreamReader(input));
            while ((line = bufferReader.readLine()) != null) {
                // readLine strips terminators, so each line gets "\n" back: "a\r\nb" becomes
                // "a\nb\n".
                strBuffer.append(line).append("\n");
            }
        } catch (IOException e) {
            // On failure the text read before the error is returned, possibly an empty string.
            System.out.println(e);
        } finally {
            try {
                // the reader is not created when opening the connection fails
                if (bufferReader != null) {
                    bufferReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strBuffer.toString();
    }

    public int downloadFiles(String urlString, String filename, String path) {
        // Starts as ERROR so an IOException, or a null file from write, leaves ERROR as the
        // answer.
        int state = ERROR;
        try {
            FileUtils fileUtils = new FileUtils();
            // FileUtils takes path first, while this class's public methods take filename first.
            if ((fileUtils.exists(path, filename))) {
                state = EXIST;
            } else {
                InputStream input = getInputStream(urlString);
                try {
                    File file = fileUtils.write(path, filename, input);
                    if (file != null) {
                        state = SUCC;
                    }
                } finally {
                    // Closing in finally releases the response stream even when write throws.
                    input.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return state;
    }

    public boolean exist(String filename, String path) {
        return new FileUtils().exists(path, filename);
    }

    public File getFile(String filename, String path) {
        return new FileUtils().getFile(path, filename);
    }

    private InputStream getInputStream(String urlString) throws IOException {
        // The cast assumes an http or https URL; another scheme throws ClassCastException, which
        // the IOException handlers do not catch.
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
        return urlConnection.getInputStream();
    }

    public String getFileName(String urlString) {
        String filename = urlString.substring(urlString.lastIndexOf(File.separator) + 1);
        // Only the first marker found, in the order ? # &, is cut: "a.png#f?x" contains "?" and
        // becomes "a.png#f".
        if (filename.contains("?")) {
            filename = filename.substring(0, filename.indexOf("?"));
        } else if (filename.contains("#")) {
            filename = filename.substring(0, filename.indexOf("#"));
        } else if (filename.contains("&")) {
            filename = filename.substring(0, filename.indexOf("&"));
        }
        return filename;
    }

    public String getPath(String url) {
        int last = url.lastIndexOf(File.separator);
        if (last > 0) {
            url = url.substring(0, last + 1);
        }
        return url;
    }

    public InputStream assets(Context context, String path) throws IOException {
        return context.getAssets().open(path);
    }

    public String getContentType(String filename) {
        return FileUtils.getContentType(filename);
    }

    public Bitmap getBitmap(String imageUrl, String path) {
        Bitmap bitmap = null;
        // imageUrl is passed as the filename argument of getFile.
        File file = getFile(imageUrl, path);
        if (file != null) {
            try {
                InputStream input = new FileInputStream(file);
                // decodeStream yields null for data it cannot decode, so a null bitmap can come
                // back even when the file exists.
                Bitmap decoded = BitmapFactory.decodeStream(input);
                input.close();
                bitmap = decoded;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public String getLocalPath(String appId) {
        String localPath = null;
        FileUtils fileUtils = new FileUtils();
        try {
            // When getPath throws, the path is built from SDRoot instead; both forms end with a
            // separator.
            localPath = fileUtils.getPath(appId) + File.separator;
        } catch (IOException e) {
            localPath = fileUtils.SDRoot + appId + File.separator;
        }
        return localPath;
    }
}
