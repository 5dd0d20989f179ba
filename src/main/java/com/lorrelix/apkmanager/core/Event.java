package com.lorrelix.apkmanager.core;

/**
 * What a valid response reports as having happened to the app.
 */
public enum Event {
    DOWNLOAD,
    RESUME,
    PAUSE,
    FAILED,
    DOWNLOAD_SUCCEED,
    INSTALL,
    INSTALL_SUCCEED,
    UPDATE_SUCCEED,
    UNINSTALL_SUCCEED,
    OPEN
}
