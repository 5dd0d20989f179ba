/*
 * Static helpers for an Android app: package lookups, and intents to install, uninstall and launch
 * apps; bitmap thumbnails, resizing and encoding; device, SIM and network identification; toasts,
 * launcher shortcuts and background file deletion. Package lookups go through the getPackageInfo
 * overloads and getApplicationInfo. These swallow failures and return null, so callers such as
 * isInstalled, isValidApk, getChannel and getVersionName test for null. Most telephony readers
 * share getTelephonyManager and return a sentinel string instead of throwing. Shared static state
 * is the cached mDeviceId, the single reused mToast and the lazily created deletion thread pool.
 */
package com.lorrelix.baselibrary.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppUtils {


	/**
	 * Sentinel meaning "not computed yet". getDeviceId replaces it once and returns the cached
	 * value afterwards. If computing fails, it stays "NONE", so the next call tries again.
	 */
	public static String mDeviceId = "NONE";
	/**
	 * Network classes returned by getNetworkType. getNetwork appends "G" to the number, so TYPE_3G
	 * becomes "3G".
	 */
	public static final int TYPE_2G = 2;
	public static final int TYPE_3G = 3;
	public static final int TYPE_4G = 4;
	public static final int TYPE_WIFI = 5;

	/**
	 * One Toast shared by every show call. A new message replaces the visible text instead of
	 * queueing another toast.
	 */
	public static Toast mToast;

	public static PackageInfo getPackageInfo(Context cxt) {
		PackageInfo pi = null;
		try {
			// Uses the caller's own package name. Catching Throwable means any failure, not just a
			// missing package, yields null.
			pi = AppUtils.getPackageInfo(cxt, cxt.getPackageName());
		} catch (Throwable e) {
		}
		return pi;
	}

	public static ApplicationInfo getApplicationInfo(Context cxt) {
		PackageManager pm = cxt.getPackageManager();
		ApplicationInfo ai = null;
		try {
			// GET_META_DATA fills ApplicationInfo.metaData, which getChannel and getUmengKey read
			// from.
			ai = pm.getApplicationInfo(cxt.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (Exception e) {
		}
		return ai;
	}

	public static PackageInfo getPackageInfo(Context cxt, File file) {
		PackageManager pm = cxt.getPackageManager();
		PackageInfo pi = null;
		try {
			// Parses an archive file without installing it. isValidApk treats a null result as an
			// unreadable APK.
			pi = pm.getPackageArchiveInfo(file.getAbsolutePath(),
					PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
		}
		return pi;
	}

	public static PackageInfo getPackageInfo(Context cxt, String packageName) {
		PackageManager pm = cxt.getPackageManager();
		PackageInfo pi = null;
		try {
			// Throws NameNotFoundException for a package that is not installed. The catch turns
			// that into null, which isInstalled relies on.
			pi = pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
		}
		return pi;
	}

	public static List<PackageInfo> getInstalledPackageInfos(Context cxt) {
		List<PackageInfo> packages = null;
		try {
			PackageManager pm = cxt.getPackageManager();
			packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (Exception e) {
			e.printStackTrace();
			// The failure path returns an empty list rather than null.
			packages = new ArrayList<PackageInfo>();
		}
		return packages;
	}

	public static void install(Context cxt, File file) {
		Intent intent = getInstallIntent(cxt, file);
		cxt.startActivity(intent);
	}

	public static void uninstall(Context cxt, String packageName) {
		// ACTION_DELETE expects a "package:" URI naming the app, for example
		// "package:com.example.app".
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cxt.startActivity(intent);
	}

	public static Intent getInstallIntent(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type makes the system package installer handle the file URI. NEW_TASK is
		// set unconditionally, so any Context can start it.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static boolean isInstalled(Context cxt, String packageName) {
		return getPackageInfo(cxt, packageName) != null;
	}

	public static boolean isValidApk(Context cxt, File file) {
		return getPackageInfo(cxt, file) != null;
	}

	public static void launcher(Context cxt, String packageName) {
		try {
			Intent intent = getLauncherIntent(cxt, packageName);
			if (intent != null) {
				cxt.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Intent getLauncherIntent(Context cxt, String packageName) {
		Intent launcher;
		PackageManager pm = cxt.getPackageManager();
		// Returns null when the package has no launcher activity. In that case no intent is built
		// and launcher() does nothing.
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			launcher = null;
		} else {
			launcher = intent;
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK. An
			// Activity context can start it in its own task.
			if (!(cxt instanceof Activity)) {
				launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		return launcher;
	}


	public static String getProcessName(Context context) {
		String processName = null;
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return processName;
		}
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am
				.getRunningAppProcesses();
		if (runningAppProcesses != null) {
			// Finds the entry whose pid matches this process. If none matches, or the list is
			// null, the result is null.
			for (ActivityManager.RunningAppProcessInfo entry : runningAppProcesses) {
				if (entry.pid == pid) {
					processName = entry.processName;
					break;
				}
			}
		}
		return processName;
	}

	public static Bitmap drawableToThumb(Context cxt, int drawable) {
		Bitmap thumb = null;
		try {
			Bitmap bmp = BitmapFactory.decodeResource(cxt.getResources(), drawable);
			// Always 150x150, whatever the source aspect ratio. A larger or smaller source is
			// recycled, and null is returned on failure.
			thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			if (thumb != bmp)
				bmp.recycle();
		} catch (Exception e) {
			LogManager.d("BmpUtil", e.getMessage());
		}
		return thumb;
	}

	public static Bitmap getThumbFromFile(String pathName) {
		Bitmap thumb = null;
		// A null or empty path, or a path to a missing file, skips decoding and returns null. An
		// exception while decoding or scaling is logged and also leaves null.
		if(!TextUtils.isEmpty(pathName)){
			if(new File(pathName).exists()){
				try {
					Bitmap bmp = BitmapFactory.decodeFile(pathName);
					thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
					if (thumb != bmp)
						bmp.recycle();
				} catch (Exception e) {
					LogManager.d("BmpUtil", e.getMessage());
				}
			}
		}
		return thumb;
	}

	public static void saveBitmap(Bitmap bmp, File file, boolean needRecycle) {
		try {
			// Removes any old file first so the PNG is written to a fresh file.
			if (file.exists())
				file.delete();
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so the bitmap is recycled when requested even if writing failed.
			if (needRecycle && bmp != null)
				bmp.recycle();
		}
	}

	public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
		byte[] arrays = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// A recycled bitmap cannot be compressed, so it yields an empty array. The method
			// returns an empty array on any failure and never returns null.
			if (bmp.isRecycled()) {
				arrays = new byte[0];
			} else {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				// Recycling after compress is harmless because the encoded bytes are already in
				// baos.
				if (needRecycle)
					bmp.recycle();
				arrays = baos.toByteArray();
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			arrays = new byte[0];
		}
		return arrays;
	}


	public static String getChannel(Context context) {
		ApplicationInfo info = getApplicationInfo(context);
		if (info == null)
			return "UNKNOWN";
		// Reads the manifest meta-data key "UMENG_CHANNEL". A missing or empty value becomes
		// "UNKNOWN".
		String channel = info.metaData.getString("UMENG_CHANNEL");
		if (TextUtils.isEmpty(channel))
			channel = "UNKNOWN";
		return channel;
	}

	public static String getUmengKey(Context context) {
		final ApplicationInfo applicationInfo = getApplicationInfo(context);
		if (applicationInfo != null) {
			// Returns "UNKNOWN" only when the ApplicationInfo lookup failed. A missing key returns
			// whatever getString yields.
			return applicationInfo.metaData.getString("UMENG_APPKEY");
		}
		return "UNKNOWN";
	}

	@SuppressLint("NewApi")
	public static String getDeviceId(Context context) {
		try {
			if (mDeviceId.equals("NONE")) {
				final TelephonyManager tm = getTelephonyManager(context);
				final String tmDevice, tmSerial, androidId;
				// Concatenating with "" turns a null result into the text "null", so hashCode
				// below never sees null.
				tmDevice = "" + tm.getDeviceId();
				tmSerial = "" + tm.getSimSerialNumber();
				androidId = "" + Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				// The UUID's most significant 64 bits are the Android ID hash. The least
				// significant bits combine the device-id hash shifted into the upper 32 bits with
				// the SIM serial hash.
				UUID deviceUuid = new UUID(androidId.hashCode(),
						((long) tmDevice.hashCode() << 32)
								| tmSerial.hashCode());
				String deviceId = deviceUuid.toString();
				mDeviceId = deviceId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDeviceId;
	}

	public static String getSimSerialNumber(Context context) {
		String simSerialNumber;
		try {
			TelephonyManager tm = getTelephonyManager(context);
			// Never returns null: a null serial or any exception becomes "".
			simSerialNumber = tm.getSimSerialNumber();
			if (simSerialNumber == null)
				simSerialNumber = "";
		} catch (Exception e) {
			simSerialNumber = "";
		}
		return simSerialNumber;
	}

	public static String getAndroidId(Context context) {
		String androidId;
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// Normalized like the SIM serial: null or an exception yields "".
			if (androidId == null)
				androidId = "";
		} catch (Exception e) {
			androidId = "";
		}
		return androidId;
	}

	public static String getModel() {
		return Build.MODEL;
	}


	public static String getOperator(Context cxt) {
		// getIMSI returns "UNKNOW" only when the call throws. A null or empty subscriber id
		// instead falls back to the SIM operator code.
		String IMSI = getIMSI(cxt);
		if(TextUtils.isEmpty(IMSI)) {
			IMSI = getTelephonyManager(cxt).getSimOperator();
		}
		String ispName = "UNKNOWN";

		if (IMSI != null) {
			// Prefix match on the IMSI or operator code. For example, "460011234567890" starts
			// with "46001" and gives "UNICOM".
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
					|| IMSI.startsWith("46007")) {
				ispName = "MOBILE";
			} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
				ispName = "UNICOM";
			} else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
				ispName = "TELECOM";
			}
		}

		// When no prefix matched, the SIM operator name is compared case-insensitively (it is
		// lower-cased first) against fixed spellings.
		if ("UNKNOWN".equals(ispName)) {
			String operatorName = getTelephonyManager(cxt).getSimOperatorName();
			if (operatorName != null) {
				operatorName = operatorName.toLowerCase();
				if ("cmcc".equals(operatorName) || "china mobile".equals(operatorName)) {
					ispName = "MOBILE";
				} else if ("cucc".equals(operatorName)
						|| "china union".equals(operatorName)) {
					ispName = "UNICOM";
				} else if ("ctcc".equals(operatorName)
						|| "china telecom".equals(operatorName) || "中国电信".equals(operatorName)) {
					ispName = "TELECOM";
				}
			}
		}

		// Still unmatched with no IMSI at all gives "NONE". A non-empty but unrecognized IMSI
		// keeps "UNKNOWN".
		if ("UNKNOWN".equals(ispName) && TextUtils.isEmpty(IMSI)) {
			ispName = "NONE";
		}
		return ispName;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		// Uses the application context, so the service lookup does not depend on the caller's
		// context type.
		return (TelephonyManager) context.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
	}


	public static String getDeviceToken(Context context) {
		// Spelled "UNKNOW" as it stands. It is returned when the device id is null, empty or the
		// call throws.
		String imei = "UNKNOW";
		try {
			imei = getTelephonyManager(context).getDeviceId();
			if (TextUtils.isEmpty(imei)) {
				imei = "UNKNOW";
			}
		} catch (Exception e) {
		}
		return imei;
	}


	public static String getPhoneNumber(Context context) {
		String phone = "UNKNOW";
		try {
			// "UNKNOW" survives only if the call throws. Otherwise the call's own result, which
			// may be null, is returned unchecked.
			phone = getTelephonyManager(context).getLine1Number();
		} catch (Exception e) {
		}
		return phone;
	}


	public static String getPhoneType(Context context) {
		String phone_type = "none";
		try {
			int type = getTelephonyManager(context).getPhoneType();

			// Only GSM, CDMA and SIP get a name. PHONE_TYPE_NONE, any other value and an exception
			// all leave "none".
			switch (type) {
			case TelephonyManager.PHONE_TYPE_GSM:
				phone_type = "gsm";
				break;
			case TelephonyManager.PHONE_TYPE_CDMA:
				phone_type = "cdma";
				break;
			case TelephonyManager.PHONE_TYPE_SIP:
				phone_type = "sip";
				break;
			case TelephonyManager.PHONE_TYPE_NONE:
				break;
			default:

				break;
			}
		} catch (Exception e) {
		}
		return phone_type;
	}

	public static String getIMSI(Context context) {
		String imsi = "UNKNOW";
		try {
			// As in getPhoneNumber, the fallback "UNKNOW" applies only when the call throws.
			imsi = getTelephonyManager(context).getSubscriberId();
		} catch (Exception e) {
		}
		return imsi;
	}


	public static String getIMEI(Context context) {
		return getDeviceToken(context);
	}

	public static String getUUID(Context context) {
		try {
			final String tmpDeviceId, tmpSerialNumber, tmpAndroidId;
			// Same derivation as getDeviceId, but the device part comes from getIMEI. A missing
			// IMEI therefore hashes "UNKNOW" instead of "null", so the two methods can give
			// different UUIDs on one device. The result is not cached, and an exception returns
			// "None".
			tmpDeviceId = "" + getIMEI(context);
			TelephonyManager tm = getTelephonyManager(context);
			tmpSerialNumber = "" + tm.getSimSerialNumber();
			tmpAndroidId = ""
					+ Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			UUID deviceUuid = new UUID(tmpAndroidId.hashCode(),
					((long) tmpDeviceId.hashCode() << 32)
							| tmpSerialNumber.hashCode());
			LogManager.d("uuid", deviceUuid.toString());
			return deviceUuid.toString();
		} catch (Exception e) {
			return "None";
		}
	}

	public static String getCompatUUID(Context context) {
		// Lookup order: preferences first, then the external file, then a freshly computed UUID.
		// Whichever value is found is written back to preferences. It is written to the external
		// file only when it was newly computed.
		String uuid = PrefUtil.getString(context,
				"lantarex_compat_uuid", null);
		if(TextUtils.isEmpty(uuid)) {
			String external_uuid = LantarexExternalUUID.getUuidFromFile();
			if(TextUtils.isEmpty(external_uuid)) {
				uuid = getUUID(context);
				LantarexExternalUUID.saveUuidToFile(uuid);
			} else {
				uuid = external_uuid;
			}
			PrefUtil.putString(context, "lantarex_compat_uuid", uuid);
		}
		return uuid;
	}


	public static boolean isXiaoMiPhone() {
		// Case-sensitive substring test on Build.MANUFACTURER, true only on API level 19 (KITKAT)
		// or later.
		return Build.MANUFACTURER.contains("Xiaomi") &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static String getVersionName(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		return packageInfo != null ? packageInfo.versionName : "unknown";
	}

	public static int getVersionCode(Context context, String bultInComponentName) {
		int versionCode = 0;
		try {
			PackageManager pkgManager = context.getApplicationContext()
					.getPackageManager();
			// Flag 0 reads only basic package fields. A package that is not installed gives 0
			// here, while the no-argument overload gives -1 when its lookup fails.
			PackageInfo pi = pkgManager.getPackageInfo(bultInComponentName, 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static int getVersionCode(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		return packageInfo != null ? packageInfo.versionCode : -1;
	}

	public static String getApplicationName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			// Reads the label of this app's own package. If the package cannot be found, the
			// result is "Unknown".
			applicationInfo = packageManager.getApplicationInfo(
					context.getApplicationInfo().packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return applicationInfo != null
				? (String) packageManager.getApplicationLabel(applicationInfo)
				: "Unknown";
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Falls back to 1, not 0, when no WindowManager is available. The same applies to the
		// height below.
		return wm != null ? wm.getDefaultDisplay().getWidth() : 1;
	}

	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm != null ? wm.getDefaultDisplay().getHeight() : 1;
	}

	public static String getNetwork(Context cxt) {
		// Wi-Fi gives "wifi". Otherwise the numeric class is suffixed, so TYPE_2G gives "2G".
		return (isWifiConnected(cxt)) ? "wifi" : (getNetworkType(cxt) + "G");
	}


	public static int getNetworkType(Context cxt) {
		// TYPE_4G is the default. Unlisted radio types and exceptions therefore report 4G.
		int networkClass = TYPE_4G;
		try {
			if (isWifiConnected(cxt)) {
				networkClass = TYPE_WIFI;
			} else {
				TelephonyManager manager = (TelephonyManager) cxt
						.getSystemService(Context.TELEPHONY_SERVICE);
				int networkType = manager.getNetworkType();
				switch (networkType) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						networkClass = TYPE_2G;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						networkClass = TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						networkClass = TYPE_4G;
						break;
					default:
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return networkClass;
	}

	public static boolean is2G(Context cxt) {
		return getNetworkType(cxt) == TYPE_2G;
	}

	public static boolean is3G(Context cxt) {
		return getNetworkType(cxt) == TYPE_3G;
	}

	public static boolean is4G(Context cxt) {
		return getNetworkType(cxt) == TYPE_4G;
	}

	public static boolean isAvailable(Context cxt) {
		boolean result = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) cxt
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// Requires an active network that also reports itself available. No active network
			// gives false.
			if(info != null && info.isAvailable()){
				result = true;
			}
		} catch (Exception e) {
			LogManager.d("Network", e.getMessage());
		}
		return result;
	}

	public static boolean isConnected(Context cxt, int type) {
		boolean result = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) cxt
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Queries a single legacy connection type, for example ConnectivityManager.TYPE_WIFI.
			// The result is true only if that network is connected.
			NetworkInfo info = manager.getNetworkInfo(type);
			if(info != null && info.isConnected()){
				result = true;
			}
		} catch (Exception e) {
			LogManager.d("Network", e.getMessage());
		}
		return result;
	}

	public static boolean isWifiConnected(Context cxt) {
		return isConnected(cxt, ConnectivityManager.TYPE_WIFI);
	}

	public static void showLongToast(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void showLongToast(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	public static void showShortToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showShortToast(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String text, int duration) {
		// The Toast is created from the application context, so the static field keeps no
		// reference to the caller's context. Later calls just update its text and duration.
		if (mToast == null)
			mToast = Toast.makeText(context.getApplicationContext(), text,
					duration);
		else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	public static void installShortcut(Context context, String name,
									   int iconResource, Bitmap iconBitmap, Intent shortcutIntent) {
		// uninstallShortcut broadcasts a removal and returns the same intent. Changing its action
		// and broadcasting again means every install is preceded by an uninstall with the same
		// name and target.
		Intent intent = uninstallShortcut(context, name, iconResource,
				iconBitmap, shortcutIntent);
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		context.sendBroadcast(intent);
	}

	public static Intent uninstallShortcut(Context context, String name,
										   int iconResource, Bitmap iconBitmap, Intent shortcutIntent) {
		Intent intent = getShortcutIntent(context, name, iconResource,
				iconBitmap, shortcutIntent);
		intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		context.sendBroadcast(intent);
		return intent;
	}


	public static Intent getShortcutIntent(Context context, String name,
										   int iconResource, Bitmap iconBitmap, Intent shortcutIntent) {
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// -1 means "no resource icon". A bitmap icon can be added as well, so both extras may be
		// present.
		if (iconResource != -1) {
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context,
							iconResource));
		}
		if (iconBitmap != null) {
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
		}
		return intent;
	}

	public static String getSystemModel() {
		return android.os.Build.MODEL;
	}

	public static String getDeviceBrand() {
		return android.os.Build.BRAND;
	}

	public static void recycleBitmap(Bitmap bmp) {
		// Safe to call with null or an already recycled bitmap. In those cases nothing happens.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			System.gc();
		}
	}


	public static Bitmap resizeBitmap(Bitmap bmp, int wh, int ht) {
		Bitmap newBmp = null;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_4444;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encoding to PNG gives a byte array that BitmapFactory can decode with a sample size,
		// which Bitmap itself cannot be scaled by.
		bmp.compress(Bitmap.CompressFormat.PNG, 70, baos);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		// With inJustDecodeBounds the decoder only fills outWidth and outHeight and returns no
		// bitmap, so boundsBmp is null and recycleBitmap skips it.
		Bitmap boundsBmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos
				.toByteArray().length, opts);
		int imgW = opts.outWidth;
		int imgH = opts.outHeight;
		// Ceiling ratios of source to target size. For example, 1000x600 into 300x300 gives ixS =
		// ceil(3.33) = 4 and ixY = ceil(2.0) = 2.
		int ixS = (int) Math.ceil((float) imgW / (float) wh);
		int ixY = (int) Math.ceil((float) imgH / (float) ht);
		if (ixS > 1 || ixY > 1) {
			// The larger ratio wins (4 in the example), so both sides end up no bigger than
			// requested. The decoder may round the sample size down to a power of two.
			if (ixS > ixY) {
				opts.inSampleSize = ixS;
			} else {
				opts.inSampleSize = ixY;
			}
		}
		opts.inJustDecodeBounds = false;

		newBmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos
				.toByteArray().length, opts);

		recycleBitmap(boundsBmp);
		return newBmp;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel for positive values. For
		// example, 10.3dp at density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
		return (int) (dpValue * scale + 0.5f);
	}


	/**
	 * Created on the first asynchronous delete and reused afterwards. A cached pool reuses idle
	 * threads and starts new ones as needed.
	 */
	private static ExecutorService sDeleteService;

	/**
	 * Retries File.delete until it succeeds or about three seconds pass. Each instance keeps its
	 * own countdown, so it is meant to run once.
	 */
	private static final class ForceDelete implements Runnable {
		private File target;
		private int total;
		private int sleep;

		public ForceDelete(File file) {
			super();
			this.target = file;
			total = 3 * 1000;
			sleep = 200;
		}

		@Override
		public void run() {
			// The budget is 3000ms and each failure subtracts 200ms, which allows at most 15
			// attempts, each followed by a 200ms sleep.
			while (total > 0 && !target.delete()) {
				total -= sleep;
				SystemClock.sleep(sleep);
			}
		}
	}

	public static void forceDeleteFile(File file) {
		forceDeleteFile(file, false);
	}

	public static void forceDeleteFile(File file, boolean bool) {
		ForceDelete target = new ForceDelete(file);
		// true runs the retries on the calling thread and can block it for up to about three
		// seconds. false submits them to the shared pool and returns at once.
		if (bool)
			target.run();
		else {
			if (null == sDeleteService) {
				sDeleteService = Executors.newCachedThreadPool();
			}
			sDeleteService.submit(target);
		}
	}

	public static void forceDeleteDir(File dir, boolean bool) {
		if (dir.isFile())
			forceDeleteFile(dir, bool);
		else if (!dir.delete()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					forceDeleteDir(f, bool);
				}
				// Runs after the children are queued. In asynchronous mode the directory's own
				// retries give pending child deletions time to finish.
				forceDeleteFile(dir, bool);
			}
		}
	}

	/**
	 * Unlike forceDeleteDir, this removes only the contents and keeps the directory itself. A
	 * plain file is deleted outright.
	 */
	public static void forceClearDir(File dir, boolean bool) {
		if (dir.isFile())
			forceDeleteFile(dir, bool);
		else {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					forceDeleteDir(f, bool);
				}
			}
		}
	}

	/**
	 * 打开OPPO的应用安装器设置页面
	 * @param activity
	 */
	public static void openOPPOPackageInstallerSetting(Activity activity) {
		// Targets a fixed component in a vendor system app. If that activity does not exist,
		// startActivity throws, and the exception is only printed.
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName("com.coloros.safecenter",
					"com.coloros.safecenter.permission.PackageInstallerSettingsActivity"));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 通过浏览器打开Url
	 * 如果存在合适的浏览器,则返回true
	 * @param context context
	 * @param targetUrl targetUrl
	 * @return 如果存在合适的浏览器,则返回true
	 */
	public static boolean openUrlByBrowse(Context context, String targetUrl) {
		if(context != null && !TextUtils.isEmpty(targetUrl)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(targetUrl));
			if(!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// Checking resolveActivity first avoids the exception that startActivity would throw
			// when nothing can handle the URL.
			if(intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
				return true;
			}
		}
		return false;
	}
}
