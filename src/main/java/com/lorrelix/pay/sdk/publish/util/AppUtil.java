/*
 * Static helpers that read the host app's label, package name and version from PackageManager,
 * format the current time, decide whether a pay way can be offered, serialize with a shared Gson
 * instance and produce a device identifier. getUuid looks in the static cachedUuid first, then in
 * SharedPreferences, then in the external-storage file handled by UuidStorage. It generates a new
 * value through DeviceInfo only when all three are empty, and writes the value it finds back to
 * every level it checked before. isPayWayAvailable and isPackageInstalled scan the full
 * installed-package list on each call.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.abc.def.ghi.ISelectPayWay;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.DeviceInfo;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.ISdkProcessor;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtil {


    /**
     * An empty string means getUuid has not resolved an id yet. Once set, later getUuid calls
     * return it without reading preferences or files.
     */
    private static String cachedUuid = "";
    private static final Gson gson = new GsonBuilder().create();

    public static String getAppLabel(Context context){
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String appLabel = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
        return appLabel;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        // Stays "" when the package lookup throws NameNotFoundException.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getTimeStamp() {
        Date d = new Date();
        // Gives 14 digits, from four-digit year down to seconds, with no separators, in the
        // device's default time zone because none is set on the formatter.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        return sdf.format(d);
    }

    public static boolean isPayWayAvailable(Context context, ISelectPayWay.PayWay payWay) {
        boolean available = false;
        // Pay ways tied to an installed app add their package names here and fall through to the
        // install scan below. The other cases return at once.
        List<String> packageNames = new ArrayList<>();
        switch (payWay) {
            case WE_CHAT_PAY:
                packageNames.add("com.tencent.mm");
                break;
            case ALI_PAY:
                packageNames.add("com.eg.android.AlipayGphone");
                break;
            case QQ_PAY:
                packageNames.add("com.tencent.mobileqq");
                packageNames.add("com.tencent.tim");
                break;
            case UNION_PAY:
                return true;
            case JD_PAY:
                return true;
            case BAZAAR:
                return true;
            case SHORT_TERM_PAY:
                return true;
            case GOOGLE_PAY:
                // Depends on the SDK processor registered under id 23 reporting support, not on
                // any installed app.
                return isProcessorSupported(23);
            default:
                // Any constant without its own case is reported as unavailable.
                return available;
        }
        // One match among the collected names is enough, so QQ_PAY is available if either of its
        // two packages is installed.
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                if (packageNames.contains(packageInfoList.get(i).packageName)) {
                    available = true;
                    break;
                }
            }
        }
        return available;
    }

    /**
     * Returns false when the manager is null, when no processor has that id, or when the processor
     * reports no support.
     */
    private static boolean isProcessorSupported(int processorId) {
        boolean supported = false;
        SdkProcessorManager processorManager = SdkProcessorManager.getInstance();
        if (processorManager != null) {
            ISdkProcessor processor = processorManager.getProcessor(processorId);
            if (processor != null && processor.isSupported()) {
                supported = true;
            }
        }
        return supported;
    }

    /**
     * Passing the Type lets Gson serialize generic values, such as a List of a model class, with
     * their declared element type.
     */
    public static String toJson(Object object, Type type) {
        return gson.toJson(object, type);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean ret = false;
        // A null context or an empty name returns false without querying PackageManager. Otherwise
        // the name must match an installed package exactly.
        if (context != null && !TextUtils.isEmpty(packageName)) {
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
            if (packageInfoList != null) {
                int count = packageInfoList.size();
                for (int i = 0; i < count; i++) {
                    if (TextUtils.equals(packageName, packageInfoList.get(i).packageName)) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    public static String getUuid(Context context) {
        String uuid;
        if (!TextUtils.isEmpty(cachedUuid)) {
            return cachedUuid;
        }
        // Preferences are read before external storage, so after the first run the id comes from
        // here and the file is not touched.
        uuid = SharedPreferencesUtil.getObject("lantarex_compat_uuid",String.class);
        if (!TextUtils.isEmpty(uuid)) {
            cachedUuid = uuid;
            return uuid;
        }

        // Only a newly fetched id is saved to the file. An id read from the file is not rewritten.
        // When external storage is unavailable, saveUuid writes nothing and the id survives only
        // in preferences and memory.
        uuid = UuidStorage.loadUuid();
        if (TextUtils.isEmpty(uuid)) {
            uuid = fetchUuid(context);
            UuidStorage.saveUuid(uuid);
        }
        // Reached both for an id read from the file and for a new one, so preferences hold it from
        // then on.
        SharedPreferencesUtil.putData("lantarex_compat_uuid", uuid);

        cachedUuid = uuid;
        return uuid;
    }

    private static String fetchUuid(Context context) {
        return DeviceInfo.getDeviceUuid(context);
    }



    public static String getSdkId() {
        // Uses the pay app id unless it is null or empty, and only then falls back to the plain
        // app id.
        return TextUtils.isEmpty(PaySdk.getPayAppId()) ? PaySdk.getAppId()
                : PaySdk.getPayAppId();
    }
}
