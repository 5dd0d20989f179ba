/*
 * Small static helpers: hex MD5 of a UTF-8 string, a bounded random int, a null-or-empty list
 * check, constructor-based instantiation by class name, and reading the app name from its label
 * resource. BitmapLoadTask uses md5 to build image cache names.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

public class CommonUtil {

    /**
     * 对给定的字符串做MD5运算，返回32位十六进制字符串
     */
    public static String md5(String src) {
        // A null src throws NullPointerException at getBytes, which is not caught.
        byte[] result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            result = md.digest(src.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // The platform must support MD5 and UTF-8, so these branches only wrap checked
            // exceptions in RuntimeException.
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hexString = new StringBuilder(2 * result.length);
        for (byte one : result) {
            // Masking with 0xff maps negative bytes to 0..255, so (byte)-1 gives "ff". Values
            // below 0x10 get a leading zero, so 0x0a gives "0a", which keeps the result at 32
            // characters.
            if (((int) one & 0xff) < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString((int) one & 0xff));
        }
        return hexString.toString();
    }

    /**
     * Requires max >= min, since Random.nextInt throws for a bound of zero or less. Example: min 3,
     * max 5 gives nextInt(3) 0..2, plus 3 gives 3..5.
     */
    public static int random(int min, int max) {
        Random r = new Random();
        return r.nextInt(max - min + 1) + min;
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * 反射
     */
    public static Object reflex(String classFullName, Object... args) {
        // Stays null when the name is empty or when any of the caught reflection exceptions
        // occurs.
        Object object = null;
        if (!TextUtils.isEmpty(classFullName)) {
            try {
                Class classInstance = Class.forName(classFullName);
                if (args == null || args.length == 0) {
                    object = classInstance.getConstructor().newInstance();
                } else {
                    Class[] classTypes = new Class[args.length];
                    for (int i = 0; i < args.length; i++) {
                        // The constructor is looked up by each argument's exact runtime class. A
                        // constructor declared with an interface or a primitive parameter is not
                        // found for an ArrayList or Integer argument, which leads to
                        // NoSuchMethodException and a null result. A null argument throws
                        // NullPointerException here, outside the caught types.
                        classTypes[i] = args[i].getClass();
                    }
                    object = classInstance.getConstructor(classTypes).newInstance(args);
                }
            } catch (ClassNotFoundException e) {
                Logger.debug(classFullName + " not founded");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Logger.error(e);
                Logger.error(classFullName);
            } catch (IllegalAccessException e) {
                Logger.error(e);
            } catch (InstantiationException e) {
                Logger.error(e);
            } catch (InvocationTargetException e) {
                Logger.error(e);
            }
        }
        return object;
    }

    public static class ReflectArgs {
        Object[] args;
        Class[] paramTypes;
    }

    public static String getAppName(Context context) {
        String appName = null;
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                // Reads the label through its resource id. A label set as a literal string has
                // labelRes 0, getString throws, and the catch returns null.
                appName = context.getString(info.applicationInfo.labelRes);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return appName;
    }
}
