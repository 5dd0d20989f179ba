/*
 * Connects the settings screen to the Settings store: subscribe reads the four stored flags into
 * the view, and each on...Check method writes the new value back.
 */
package com.lorrelix.softcenter.ui.settings;

import android.app.Activity;

import com.lorrelix.softcenter.manager.Settings;

public class SettingPresenter implements SettingContract.Presenter {

    private SettingContract.View mView;
    private Settings mSettings;

    public SettingPresenter(SettingContract.View view) {
        mView = view;
        mView.setPresenter(this);
        // The view is cast to Activity to get the store, so any View passed in that is not an
        // Activity throws ClassCastException here.
        mSettings = Settings.getInstance((Activity) mView);
    }

    @Override
    public void subscribe() {
        mView.setAutoInstall(mSettings.isAutoInstall());
        mView.setAutoDeleteApk(mSettings.isAutoDeleteApk());
        mView.setAutoOpen(mSettings.isAutoOpen());
        mView.setRootInstall(mSettings.isTryRootInstall());
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void onAutoInstallCheck(boolean check) {
        mSettings.enableAutoInstall(check);
        // Echoing the value back causes no loop, because a CompoundButton only notifies its
        // listener when its checked state actually changes.
        mView.setAutoInstall(check);
    }

    @Override
    public void onAutoOpenCheck(boolean check) {
        mSettings.enableAutoOpen(check);
    }

    @Override
    public void onDeleteApkAfterInstalledCheck(boolean check) {
        mSettings.enableAutoDeleteApk(check);
    }

    @Override
    public void onRootInstallCheck(boolean check) {
        mSettings.enableTryRootInstall(check);
    }
}
