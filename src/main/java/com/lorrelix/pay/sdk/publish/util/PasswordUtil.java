/*
 * Checks phone numbers and passwords against fixed patterns. Null or empty input fails both
 * checks.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PasswordUtil {
    /**
     * An optional prefix of 0, 86 or 17951, then 1 and ten more digits: 13812345678 and
     * 8613812345678 both match, and 1381234567 does not.
     */
    private static final Pattern PHONE = Pattern.compile("^(0|86|17951)?(1[0-9][0-9])[0-9]{8}$");
    // 6 to 16 characters, no spaces
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");

    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    public static boolean isValidPassword(String pwd) {
        return !TextUtils.isEmpty(pwd) && PASSWORD.matcher(pwd).matches();
    }
}
