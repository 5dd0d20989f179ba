/*
 * Gathers static helpers: listing files by suffix, MD5 hex and the request signature built on it,
 * URL query building, file creation that keeps partial downloads, quiet closing, and unzipping
 * that refuses entries resolving outside the target folder.
 */
package com.lorrelix.baselibrary.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers shared by the store, the downloader and the web cache.
 */
public class Utils {

    /**
     * Files in dir whose names end with suffix; empty when dir is null or not a folder.
     */
    public static List<File> getFileList(File dir, String suffix) {
        List<File> list = new ArrayList<>();
        // listFiles returns null for a path that is not a readable folder, which becomes the empty
        // list.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return list;
        }
        for (File f : files) {
            // Subfolders are skipped even when their names match; endsWith is case-sensitive.
            if (f.isFile() && f.getName().endsWith(suffix)) {
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    public static String MD5(String s) {
        try {
            // A null s throws inside the try and comes out wrapped in RuntimeException, like any
            // digest failure.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking and %02x keep leading zeros, so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String join(String sep, Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(args[i]);
        }
        return sb.toString();
    }

    /**
     * MD5 of "k1=v1&k2=v2...&key=signKey" over the sorted params, leaving out empty values.
     */
    public static String sign(SortedMap<String, String> params, String signKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Entries with null or empty values are left out, and the order is the map's sort
            // order: for {a=1, b=, c=3} and key K the signed text is a=1&c=3&key=K.
            if (!isEmpty(e.getValue())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(signKey);
        return MD5(sb.toString());
    }

    public static String buildUrlWithParams(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        // The first pair joins with '?' unless the URL already has one: p?x=1 with {y=a b} gives
        // p?x=1&y=a+b, since URLEncoder turns spaces into '+'.
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * Creates the parents and the file; an existing file is kept as it is (a partial download resumes).
     */
    public static boolean createNewFile(File file) throws IOException {
        if (file.exists()) {
            // An existing folder at that path gives false and is left alone.
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // createNewFile is false when the file appeared meanwhile, and isFile then still reports
        // success; a parent that mkdirs failed to make surfaces here as an IOException.
        return file.createNewFile() || file.isFile();
    }

    public static boolean isEmptyFile(String path) {
        File file = new File(path);
        return !file.exists() || file.length() == 0;
    }

    /**
     * Closes the stream, if any; a failure to close is only printed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unzipStream(File destDir, ZipInputStream zis) throws IOException {
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            String destPath = destDir.getCanonicalPath();
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                String outPath = out.getCanonicalPath();
                // Canonical paths resolve .. and links, so an entry such as ../x is refused; the
                // separator suffix stops a sibling like dest2 from passing a plain prefix test
                // against dest. Files extracted before a refused entry stay on disk.
                if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry outside destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive, so this loop copies one entry.
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        } finally {
            // The caller's stream is always closed here, on success or failure.
            zis.close();
        }
    }
}
