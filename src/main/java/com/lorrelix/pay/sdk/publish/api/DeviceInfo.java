/*
 * Reads device and network facts from Android system services and memoizes each one in a static
 * field. Once a getter has a non-empty answer, that value is reused by every caller for the rest
 * of the process. The getters are independent of one another, and each reads its own system
 * services. getDeviceUuid, getNetworkType and getImsi return "none" for a null Context without
 * caching it.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

@SuppressLint("NewApi")
public class DeviceInfo {

    /**
     * Cached results; each getter treats null or empty as not yet computed, so only a lookup that
     * produced null is tried again on the next call.
     */
    private static String carrierName = null;

    private static String deviceUuid = null;

    private static String networkType = null;

    private static String imsi = null;

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 运营商类型
     * ------------
     * 移动 MOBILE
     * 联通 UNICOM
     * 电信 TELECOM
     * 未知 UNKNOWN
     * 无 NONE
     * --------------
     */
    public static String getCarrierName(Context context) {
        // A cached NONE or UNKNOWN is also returned here, so a SIM that appears later in the
        // process does not change the answer.
        if (!TextUtils.isEmpty(carrierName)) {
            return carrierName;
        }
        // The subscriber id is tried first; if it is null or empty, the SIM operator code is used
        // instead, and whichever is chosen is matched by prefix below.
        String carrierCode = getTelephonyManager(context).getSubscriberId();
        if (TextUtils.isEmpty(carrierCode)) {
            carrierCode = getTelephonyManager(context).getSimOperator();
        }
        // This local variable shadows the static cache, which is why the result is stored through
        // DeviceInfo.carrierName at the end.
        String carrierName = "UNKNOWN";
        if (carrierCode != null) {
            // Matching is by prefix only, so a code such as 460021234567890 matches 46002 and
            // gives MOBILE; a code that matches none of the listed prefixes stays UNKNOWN.
            if (carrierCode.startsWith("46000") ||
                    carrierCode.startsWith("46002") ||
                    carrierCode.startsWith("46007")) {
                carrierName = "MOBILE";
            } else if (carrierCode.startsWith("46001") ||
                    carrierCode.startsWith("46006")) {
                carrierName = "UNICOM";
            } else if (carrierCode.startsWith("46003") ||
                    carrierCode.startsWith("46005")) {
                carrierName = "TELECOM";
            }
        }
        // Fallback on the operator display name, compared after lowercasing so that CMCC or China
        // Mobile still match; only exact whole-string matches count.
        if ("UNKNOWN".equals(carrierName)) {
            String operatorName = getTelephonyManager(context).getSimOperatorName();
            if (operatorName != null) {
                operatorName = operatorName.toLowerCase();
                if ("cmcc".equals(operatorName) || "china mobile".equals(operatorName)) {
                    carrierName = "MOBILE";
                } else if ("cucc".equals(operatorName) || "china union".equals(operatorName)) {
                    carrierName = "UNICOM";
                } else if ("ctcc".equals(operatorName) || "china telecom".equals(operatorName)
                        || "中国电信".equals(operatorName)) {
                    carrierName = "TELECOM";
                }
            }
        }
        // NONE is used only when neither source gave a code and the name fallback also failed; a
        // code that is present but unmatched stays UNKNOWN.
        if ("UNKNOWN".equals(carrierName) && TextUtils.isEmpty(carrierCode)) {
            carrierName = "NONE";
        }
        DeviceInfo.carrierName = carrierName;
        return carrierName;
    }

    @SuppressLint("NewApi")
    public static String getDeviceUuid(Context context) {
        // The cache is checked before the null-context test, so a cached UUID is returned even
        // when the Context is null.
        if (!TextUtils.isEmpty(deviceUuid)) {
            return deviceUuid;
        }
        if (context == null) {
            return "none";
        } else {
            context = context.getApplicationContext();
        }

        TelephonyManager tm = getTelephonyManager(context);

        final String tmDevice, tmSerial, androidId;
        // Concatenating with an empty string turns a null return into the text "null", so the
        // hashCode calls below never receive null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The Android ID hash fills the high 64 bits. The low 64 bits are the device id hash
        // shifted into the upper half and ORed with the SIM serial hash; for example, hashes 1 and
        // 2 give 0x0000000100000002. The same three inputs always produce the same UUID string.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        String uuid = deviceUuid.toString();
        DeviceInfo.deviceUuid = uuid;
        return uuid;
    }

    /**
     * Package-private; returns wifi, 2g, 3g, 4g, mobile or none, and the first answer, including
     * none, is kept for the life of the process.
     */
    static String getNetworkType(Context context) {
        if (!TextUtils.isEmpty(networkType)) {
            return networkType;
        }
        if (context == null) {
            return "none";
        } else {
            context = context.getApplicationContext();
        }
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // The individual transports are inspected only when some network is active and
            // available; otherwise control falls through and none is cached.
            if (info != null && info.isAvailable()) {
                // Wi-Fi is checked before mobile, so a device that is connected or connecting on
                // both reports wifi.
                NetworkInfo wifi = cm.getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI);
                if (wifi != null) {
                    NetworkInfo.State state = wifi.getState();
                    if (state != null
                            && (state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING)) {
                        networkType = "wifi";
                        return networkType;
                    }
                }

                NetworkInfo mobile = cm.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE);
                if (mobile != null) {
                    NetworkInfo.State state = mobile.getState();
                    String subType = mobile.getSubtypeName();
                    if (state != null
                            && (state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING)) {
                        // The generation comes from the active network's subtype, not from the
                        // mobile NetworkInfo fetched above; that object's subtype name is used
                        // only in the default branch.
                        switch (info.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                networkType = "2g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                networkType = "2g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                networkType = "2g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                networkType = "3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                networkType = "3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                networkType = "2g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                                networkType = "3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                networkType = "3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                networkType = "3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                networkType = "3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                networkType = "3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                networkType = "3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                networkType = "3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                networkType = "2g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                networkType = "4g";
                                break;
                            default:
                                // Subtype codes not listed above fall back to the mobile subtype
                                // name, compared case-insensitively; a name of "wcdma" gives 3g,
                                // and any other name gives the generic mobile.
                                if (subType.equalsIgnoreCase("TD-SCDMA")
                                        || subType.equalsIgnoreCase("WCDMA")
                                        || subType.equalsIgnoreCase("CDMA2000")) {
                                    networkType = "3g";
                                } else {
                                    networkType = "mobile";
                                }
                                break;
                        }
                        return networkType;
                    }
                }
            }
        }

        // Reached when there is no connectivity service, no available active network, or neither
        // Wi-Fi nor mobile is connected or connecting.
        networkType = "none";
        return networkType;
    }

    public static String getImsi(Context context) {
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }
        if (context == null) {
            return "none";
        } else {
            context = context.getApplicationContext();
        }
        // The subscriber id can be null and is stored as is; because the cache check treats null
        // as empty, the next call queries the system again.
        imsi = getTelephonyManager(context).getSubscriberId();
        return imsi;
    }
}
