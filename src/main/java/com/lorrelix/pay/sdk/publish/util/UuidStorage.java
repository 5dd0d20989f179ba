/*
 * Stores one identifier as a small JSON file on shared external storage and returns it only if its
 * checksum matches. The file holds the id and the hex MD5 of the id followed by the id's decimal
 * String.hashCode. loadUuid recomputes that value and returns "" for a mismatched or unreadable
 * file, or null when there is no file, so AppUtil.getUuid treats both as absent and generates a
 * new id. Both reading and writing are skipped unless storage is mounted and its root is readable
 * and writable. A successful load is kept in a static field for the rest of the process.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lorrelix.pay.sdk.library.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

class UuidStorage {
    private static final String fileName = "uuid_file.txt";
    private static final String baseDirName = "/.LANTAREX_GAME/";

    /**
     * Set only by loadUuid. saveUuid does not update it, and a "" result is not reused, so the
     * next call reads the file again.
     */
    private static String cachedUuid;

    public static void saveUuid(String uuidStr) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File sdDir = Environment.getExternalStorageDirectory();
        boolean rwPermission = sdDir.canRead() && sdDir.canWrite();

        if (sdCardExist && rwPermission) {
            File dir = new File(Environment.getExternalStorageDirectory() , baseDirName);
            if (!dir.exists()) {
                // If mkdirs fails, the write is still attempted. The stream constructor then
                // throws, and the catch below absorbs it.
                boolean b = dir.mkdirs();
                if (!b) {
                    Logger.error("mk dir["+baseDirName+" failed");
                }
            }
            // Path is the external storage root plus "/.LANTAREX_GAME/uuid_file.txt".
            File outputFile = new File(Environment.getExternalStorageDirectory() , baseDirName + fileName);
            try {
                // Replaces any existing file completely.
                FileOutputStream os = new FileOutputStream(outputFile);
                // If buildJson returns "", an empty file is written, and a later verifyUuid
                // rejects it.
                String content = buildJson(uuidStr);
                os.write(content.getBytes());
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("<<<", "no access");
        }
    }

    public static String loadUuid() {
        if (!TextUtils.isEmpty(cachedUuid)) {
            return cachedUuid;
        }

        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File sdDir = Environment.getExternalStorageDirectory();
        boolean rPermission = sdDir.canRead();
        boolean wPermission = sdDir.canWrite();

        if (sdCardExist && rPermission && wPermission) {
            try {
                File inputFile = new File(Environment.getExternalStorageDirectory() , baseDirName + fileName);

                if (inputFile.exists()) {
                    // Lines are joined without separators, which keeps the text intact because
                    // JSONObject.toString writes a single line.
                    BufferedReader reader = new BufferedReader(new FileReader(inputFile));
                    StringBuilder builder = new StringBuilder();
                    String content;
                    while((content = reader.readLine()) != null) {
                        builder.append(content);
                    }
                    // Only a value that passes the checksum is kept. Otherwise the cache holds ""
                    // and the method returns "".
                    cachedUuid = verifyUuid(builder.toString());
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedUuid;
    }

    private static String buildJson(String uuid) {
        String jsonStr = "";
        StringBuilder builder = new StringBuilder("");
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // For example, for id "ab" the hashCode is 97*31+98 = 3105, so the digest input is
            // "ab3105".
            String suffix = String.valueOf(uuid.hashCode());
            // Uses the default charset, which is UTF-8 on Android. verifyUuid must hash the same
            // bytes for stored ids to pass.
            byte[] bytes = digest.digest((uuid + suffix).getBytes());
            for (byte aByte : bytes) {
                String str = Integer.toHexString(0xFF & aByte);
                if (str.length() == 1) {
                    str = "0" + str;
                }
                builder.append(str);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String md5 = builder.toString();
        // The digest string is empty only when MD5 is unavailable. Then "" is returned and no JSON
        // is built.
        if (!TextUtils.isEmpty(md5)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uuid", uuid);
                jsonObject.put("md5", md5);
                jsonStr = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonStr;
    }

    /**
     * Recomputes exactly the digest built by buildJson, so the two must change together or every
     * stored id is rejected. Invalid JSON or a missing key throws into the catch and yields "".
     */
    private static String verifyUuid(String json) {
        String checkedUuid = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            String md5 = jsonObject.getString("md5");
            String uuid = jsonObject.getString("uuid");
            StringBuilder builder = new StringBuilder("");
            MessageDigest digest = MessageDigest.getInstance("MD5");
            String suffix = String.valueOf(uuid.hashCode());
            byte[] bytes = digest.digest((uuid + suffix).getBytes());
            for (byte aByte : bytes) {
                String str = Integer.toHexString(0xFF & aByte);
                if (str.length() == 1) {
                    str = "0" + str;
                }
                builder.append(str);
            }
            String digestMd5 = builder.toString();
            // Any difference, including letter case in the stored hex, rejects the id.
            if (md5.equals(digestMd5)) {
                checkedUuid = uuid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkedUuid;
    }
}
