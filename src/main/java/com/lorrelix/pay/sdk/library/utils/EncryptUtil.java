/*
 * Wraps AES encryption and decryption of strings under a key string resized to 32 bytes, carrying
 * the ciphertext as Base64 text, plus plain Base64 and MD5 hex helpers. The string methods use
 * UTF-8 and return null on any failure, so callers must check for null.
 */
package com.lorrelix.pay.sdk.library.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    public static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Relies on the provider's defaults for mode and padding, so decrypt must use the same
        // transformation string to read this output.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    public static byte[] decrypt(byte[] raw, byte[] encrypted)
            throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public static String encrypt(String sKey, String sSrc) {
        try {
            byte[] raw = sKey.getBytes("utf-8");
            byte[] encrypt = encrypt(generateKey(raw), sSrc.getBytes("utf-8"));
            // Base64.DEFAULT inserts line breaks in long output and ends with a newline; decrypt
            // decodes with the same flag.
            return new String(Base64.encode(encrypt, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String sKey, String sSrc){
        try {
            byte[] raw = sKey.getBytes("utf-8");
            byte[] src = Base64.decode(sSrc.getBytes(),Base64.DEFAULT);
            byte[] decrypt = decrypt(generateKey(raw), src);
            return new String(decrypt, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String encryptBase64(String str) {
        return new String(Base64.encode(str.getBytes(), Base64.DEFAULT));
    }

    public static String decryptBase64(String str) {
        return new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
    }


    public static String MD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            return bytesToHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable the result is the decimal String.hashCode, not a hex digest.
            return String.valueOf(str.hashCode());
        }
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF makes negative bytes positive and single digits get a leading
            // zero, so 0x0A becomes "0a" and every byte adds two characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                buffer.append('0');
            }
            buffer.append(hex);
        }
        return buffer.toString();
    }

    /**
     * Copies the first 32 bytes of the key, or all of them if shorter, into a zero-filled 32-byte
     * array: a 10-byte key is followed by 22 zero bytes, and a 40-byte key loses its last 8.
     */
    private static byte[] generateKey(byte[] data) {
        byte[] ret = new byte[32];
        System.arraycopy(data, 0, ret, 0, Math.min(data.length, ret.length));
        return ret;
    }

}
