/*
 * Persists user toggles for installing, opening, cleanup, Wi-Fi updates, update reminders and
 * pop-up messages in the "config" preferences file, each read with its own default. A lazily built
 * shared instance wraps the store; every getter reads straight from preferences and every setter
 * writes straight back. The update reminder and the pop-window setting are linked: the reminder
 * falls back to the pop-window value until it has its own entry.
 */
package com.lorrelix.softcenter.manager;

import android.content.Context;

import com.lorrelix.baselibrary.utils.PrefUtil;

public class Settings {

    private static final String ROOT_INSTALL = "is_root_install";
    private static final String AUTO_INSTALL = "auto_install";
    private static final String AUTO_OPEN = "is_auto_open";
    private static final String AUTO_DELETE_APK = "auto_delete_apk";
    private static final String AUTO_UPDATE_ON_WIFI = "auto_update_on_wifi";
    private static final String UPDATE_REMIND = "update_remind";
    private static final String ALLOW_POP_WINDOW = "allow_pop_window";
    private static final String LANGUAGE = "language";

    private static Settings mInstance;
    private PrefUtil mPrefs;

    private Settings(Context context) {
        mPrefs = PrefUtil.getInstance(context, "config");
    }

    public static Settings getInstance(Context context) {
        // Created on the first call with that caller's context and reused afterwards, whatever
        // context later callers pass.
        if (mInstance == null) {
            mInstance = new Settings(context);
        }
        return mInstance;
    }

    /**
     * Root install, auto install and APK deletion default to on; auto open and Wi-Fi updates
     * default to off.
     */
    public boolean isTryRootInstall() {
        return mPrefs.getBoolean(ROOT_INSTALL, true);
    }

    public void enableTryRootInstall(boolean check) {
        mPrefs.putBoolean(ROOT_INSTALL, check);
    }

    public boolean isAutoInstall() {
        return mPrefs.getBoolean(AUTO_INSTALL, true);
    }

    public void enableAutoInstall(boolean enable) {
        mPrefs.putBoolean(AUTO_INSTALL, enable);
    }

    public boolean isAutoOpen() {
        return mPrefs.getBoolean(AUTO_OPEN, false);
    }

    public void enableAutoOpen(boolean enable) {
        mPrefs.putBoolean(AUTO_OPEN, enable);
    }

    public boolean isAutoDeleteApk() {
        return mPrefs.getBoolean(AUTO_DELETE_APK, true);
    }

    public void enableAutoDeleteApk(boolean enable) {
        mPrefs.putBoolean(AUTO_DELETE_APK, enable);
    }

    public boolean isAutoUpdateOnWifi() {
        return mPrefs.getBoolean(AUTO_UPDATE_ON_WIFI, false);
    }

    public void enableAutoUpdateOnWifi(boolean enable) {
        mPrefs.putBoolean(AUTO_UPDATE_ON_WIFI, enable);
    }

    public boolean isOpenUpdatableMsg() {
        // Until it is set on its own, the reminder keeps the value it once shared with the
        // pop-window setting.
        return mPrefs.getBoolean(UPDATE_REMIND, mPrefs.getBoolean(ALLOW_POP_WINDOW, true));
    }

    public void enableUpdatableMsg(boolean enable) {
        mPrefs.putBoolean(UPDATE_REMIND, enable);
    }

    public boolean isOpenPopWindowMsg() {
        return mPrefs.getBoolean(ALLOW_POP_WINDOW, true);
    }

    public void enablePopWindowMsg(boolean enable) {
        // Writes the reminder's current effective value before changing the pop-window flag, so a
        // reminder still relying on the fallback keeps it: with neither set,
        // enablePopWindowMsg(false) stores reminder true, then pop window false. Swapping the two
        // writes would store false for both.
        mPrefs.putBoolean(UPDATE_REMIND, isOpenUpdatableMsg());
        mPrefs.putBoolean(ALLOW_POP_WINDOW, enable);
    }

    public interface ResultListener {
        void onResult(boolean result);
    }

}
