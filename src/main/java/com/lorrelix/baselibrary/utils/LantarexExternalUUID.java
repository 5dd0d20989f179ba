/*
 * Stores an identifier string in a fixed file under the external storage root and reads it back,
 * with an MD5 value guarding the content. saveUuidToFile wraps the value as JSON via encodeWithMd5
 * and overwrites the file. getUuidFromFile reads the file, verifies it with decodeFromMd5 and
 * caches the result in uuidFromFile. Both methods require storage to be mounted, readable and
 * writable, even for reading. Once a non-empty value is cached, later reads skip the file, so a
 * value saved afterwards is not returned while the older one stays cached.
 */
package com.lorrelix.baselibrary.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class LantarexExternalUUID {
    protected static final String FILE_NAME = "uuid_file.txt";
    protected static final String DIR_NAME = "/.LANTAREX_GAME/";
    /**
     * Stays null or "" until a read passes the check, and an empty value makes the next
     * getUuidFromFile call try the file again.
     */
    private static String uuidFromFile;

    public static void saveUuidToFile(String uuid) {
        boolean storageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        boolean mExternalStorageAvailable = storage.canRead();
        boolean mExternalStorageWriteable = storage.canWrite();
        if (storageAvailable && mExternalStorageAvailable && mExternalStorageWriteable) {
            File dir = new File(Environment.getExternalStorageDirectory(),
                    DIR_NAME);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            //创建文件
            File file = new File(Environment.getExternalStorageDirectory(), DIR_NAME+FILE_NAME);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                //增加校验
                String tmp = encodeWithMd5(uuid);
                fos.write(tmp.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Utils.closeQuietly(fos);
            }

        }else{
            Log.d("<<<","no access");
        }

    }

    public static String getUuidFromFile() {
        if(TextUtils.isEmpty(uuidFromFile)){
            boolean storageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            File storage = Environment.getExternalStorageDirectory();
            boolean mExternalStorageAvailable = storage.canRead();
            boolean mExternalStorageWriteable = storage.canWrite();
            if (storageAvailable && mExternalStorageAvailable && mExternalStorageWriteable) {
                BufferedReader br = null;
                try {
                    // 打开文件
                    File myFile = new File(Environment.getExternalStorageDirectory(), DIR_NAME+FILE_NAME);
                    if (myFile.exists()) {
                        br = new BufferedReader(new FileReader(myFile));
                        //读取数据
                        String readline = "";
                        StringBuilder sb = new StringBuilder();
                        // Lines are joined without separators, which matches the single-line JSON
                        // that saveUuidToFile writes.
                        while ((readline = br.readLine()) != null) {
                            sb.append(readline);
                        }
                        //校验
                        uuidFromFile = decodeFromMd5(sb.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.closeQuietly(br);
                }
            }
        }
        return uuidFromFile;
    }


    private static String encodeWithMd5(String uuid){
        //md5校验
        MessageDigest md5 = null;
        String md5str = "";
        try {
            md5 = MessageDigest.getInstance("MD5");
            // The digest input is the uuid followed by its decimal hashCode. For example, "ab" has
            // hashCode 97*31+98 = 3105, so "ab3105" is hashed, with bytes in the platform default
            // charset.
            byte[] bytes = md5.digest((uuid+uuid.hashCode()).getBytes());
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 255 turns a signed byte into 0..255, and single digits are
                // zero-padded. So -1 gives "ff" and 10 gives "0a", which makes 32 hex chars for
                // the 16-byte digest.
                int v = bytes[i] & 255;
                String hv = Integer.toHexString(v);
                if (hv.length() == 1)
                    hv = "0" + hv;
                md5str = md5str + hv;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // This is a reference comparison, and it is false only when no hex was ever appended,
        // because each concatenation creates a new String.
        if(md5str!=""){

            //接下来把uuid和md5值拼一下
            JSONObject jo = new JSONObject();
            try {
                jo.put("uuid",uuid);
                jo.put("md5",md5str);
                String json = jo.toString();
                return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static String decodeFromMd5(String jsonStirng){
        try {
            JSONObject jsonObject = new JSONObject(jsonStirng);
            String md5 = jsonObject.getString("md5");
            String uuid = jsonObject.getString("uuid");
            //md5校验
            MessageDigest md5sb = null;
            String md5str = "";
            md5sb = MessageDigest.getInstance("MD5");
            // Must hash exactly as encodeWithMd5 does; if either side changes alone, every stored
            // file fails the check and "" is returned.
            byte[] bytes = md5sb.digest((uuid+uuid.hashCode()).getBytes());
            for (int i = 0; i < bytes.length; i++) {
                int v = bytes[i] & 255;
                String hv = Integer.toHexString(v);
                if (hv.length() == 1)
                    hv = "0" + hv;
                md5str = md5str + hv;
            }

            // A parse error, a missing key or a mismatch all end in "", never null.
            if(md5.equals(md5str)){
                return uuid;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }



}
