/*
 * Manages files under two fixed directories on external storage, both created by the constructor.
 * Paths passed to the instance methods are appended to the cache root, which already ends with a
 * separator, and write ties the helpers together: it makes the directory, creates the file and
 * streams data into it.
 */
package com.lorrelix.pay.sdk.library.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final String LANTAREX = "Lantarex" + File.separator + "Web" + File.separator + "cache" + File.separator;
    private static final String USER = "Lantarex" + File.separator + "User" + File.separator;
    protected String SDRoot = "";
    protected String SDUser = "";

    public FileUtils() {
        SDRoot = Environment.getExternalStorageDirectory() + File.separator + LANTAREX;
        File sr = new File(SDRoot);
        if (!sr.exists()) {
            sr.mkdirs();
        }

        SDUser = Environment.getExternalStorageDirectory() + File.separator + USER;
        File suser = new File(SDUser);
        if (!suser.exists()) {
            suser.mkdirs();
        }
    }

    public String getPath(String path) throws IOException {
        File mkPath = new File(SDRoot + path);
        if (!mkPath.exists()) {
            mkPath.mkdirs();
        }
        return (SDRoot + path);
    }

    /**
     * createNewFile returns false when the file already exists; that is only logged and the
     * existing File is still returned, so write then overwrites it. A missing parent directory
     * makes createNewFile throw IOException.
     */
    public File touch(String fileName, String path) throws IOException {
        File file = new File(SDRoot + path + File.separator + fileName);
        boolean suc = file.createNewFile();
        if (!suc) {
            Logger.debug("touch file[" + fileName + "] fail");
        }
        return file;
    }


    /**
     * mkdirs returns false when the directory already exists, so the path is logged only when it
     * was newly created.
     */
    public File mkdir(String path) throws IOException {
        File dir = new File(SDRoot + path);
        if (dir.mkdirs()) {
            Logger.debug(dir.getPath());
        }
        return dir;
    }


    public boolean exists(String fileName, String path) {
        return new File(SDRoot + path + File.separator + fileName).exists();
    }


    public File getFile(String fileName, String path) {
        return new File(SDRoot + path + File.separator + fileName);
    }

    public File write(String fileName, String path, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            mkdir(path);
            file = touch(fileName, path);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[4 * 1024];
            int temp = 0;
            // Copies in 4 KiB chunks until read returns -1; input is left open for the caller to
            // close.
            while ((temp = input.read(buffer)) != -1) {
                output.write(buffer, 0, temp);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // On any IOException the partly written file is removed and null is returned instead
            // of an exception.
            if (null != file) {
                file.delete();
                file = null;
            }
        } finally {
            try {
                if (null != output) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }


    /**
     * Matches only the exact lower-case suffixes .css and .js; anything else, including null, is
     * text/plain.
     */
    public static String getContentType(String fileName) {
        String type = "text/plain";
        if (fileName != null) {
            if (fileName.endsWith(".css"))
                type = "text/css";
            if (fileName.endsWith(".js"))
                type = "text/javascript";
        }
        return type;
    }

}
