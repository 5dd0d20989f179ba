/*
 * Reads device and SIM details through TelephonyManager and Build, and derives a device id string
 * that is cached in a static field for the rest of the process. Most getters catch exceptions from
 * the telephony service and return a placeholder such as "UNKNOW" or "none"; getOperator instead
 * classifies the SIM into a carrier label.
 */
package com.lorrelix.pay.sdk.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceInfoUtil {

    public static String mDeviceId = "";


    /**
     * Computes the id only while the cache is empty and a context is given; later calls, and any
     * call with a null context, return the cached value, which is "" until the first call with a
     * context.
     */
    @SuppressLint("NewApi")
    public static String getDeviceId(Context context) {
        try {
            if (TextUtils.isEmpty(mDeviceId) && context != null) {
                TelephonyManager tm = getTelephonyManager(context);
                // Concatenating with "" turns a null result into the text "null", so the hash
                // codes below never see a null.
                String tmDevice = "" + tm.getDeviceId();
                String tmSerial = "" + tm.getSimSerialNumber();
                String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The UUID's high 64 bits come from the android id hash; the low 64 bits combine
                // the device id hash, shifted into the upper half, with the SIM serial hash.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                mDeviceId = deviceUuid.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only with a non-null context, since the try body does nothing that can throw
            // when context is null; falls back to a name-based UUID over the android id bytes in
            // the default charset.
            String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mDeviceId = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
        }
        return mDeviceId;
    }


    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Tries the subscriber id, then the SIM operator code, against fixed prefixes; if nothing
     * matches, compares the lower-cased SIM operator name against fixed names. Exceptions from
     * TelephonyManager are not caught here. A null ctx returns "UNKNOWN".
     */
    public static String getOperator(Context ctx) {
        String operator = "UNKNOWN";
        if (ctx != null) {
            String imsi = getTelephonyManager(ctx).getSubscriberId();
            if (TextUtils.isEmpty(imsi)) {
                imsi = getTelephonyManager(ctx).getSimOperator();
            }
            if (imsi != null) {
                if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                    operator = "MOBILE";
                } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                    operator = "UNICOM";
                } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
                    operator = "TELECOM";
                }
            }
            if ("UNKNOWN".equals(operator)) {
                String name = getTelephonyManager(ctx).getSimOperatorName();
                if (name != null) {
                    String n = name.toLowerCase();

                    if ("cmcc".equals(n) || "china mobile".equals(n)) {
                        operator = "MOBILE";
                    } else if ("cucc".equals(n) || "china union".equals(n)) {
                        operator = "UNICOM";
                    } else if ("ctcc".equals(n) || "china telecom".equals(n) || "中国电信".equals(n)) {
                        operator = "TELECOM";
                    }
                }
            }

            // "NONE" only when no label matched and neither the subscriber id nor the operator
            // code was available.
            if ("UNKNOWN".equals(operator) && TextUtils.isEmpty(imsi)) {
                operator = "NONE";
            }
        }
        return operator;
    }

    private static TelephonyManager getTelephonyManager(Context ctx) {
        return (TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * IMEI
     */
    public static String getDeviceToken(Context ctx) {
        String deviceToken = "";
        try {
            deviceToken = getTelephonyManager(ctx).getDeviceId();
        } catch (Exception e) {
            Logger.debug("DeviceInfoUtil", e.getMessage());
            deviceToken = "UNKNOW";
        }
        return deviceToken;
    }

    /**
     * IMSI
     */
    public static String getImsi(Context ctx) {
        String imsi = "";
        try {
            imsi = getTelephonyManager(ctx).getSubscriberId();
        } catch (Exception e) {
            Logger.debug(e.getMessage());
            imsi = "UNKNOW";
        }
        return imsi;
    }

    public static String getPhoneNumber(Context ctx) {
        String s = null;
        try {
            s = getTelephonyManager(ctx).getLine1Number();
        } catch (Exception e) {
            Logger.debug(e.getMessage());
            s = "UNKNOW";
        }

        return s;
    }

    /**
     * default shares the PHONE_TYPE_NONE branch, so any unlisted phone type also yields "none".
     */
    public static String getPhoneType(Context ctx) {
        String phoneType = null;
        try {
            switch (getTelephonyManager(ctx).getPhoneType()) {
                default:
                case TelephonyManager.PHONE_TYPE_NONE:
                    phoneType = "none";
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    phoneType = "sip";
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    phoneType = "gsm";
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    phoneType = "cdma";
                    break;
            }
        } catch (Exception e) {
            Logger.debug(e.getMessage());
            phoneType = "none";
        }
        return phoneType;
    }

    /**
     * IMEI
     */
    public static String getImei(Context ctx) {
        return getDeviceToken(ctx);
    }

    /**
     * 判断是否为小米机型且系统版本不低于 API 19
     */
    public static boolean isSpecialXiaomiPhone() {
        return Build.MANUFACTURER.contains("Xiaomi") && Build.VERSION.SDK_INT >= 19;
    }

}
