package com.lorrelix.apkmanager.manager;

/**
 * The user-level actions, and the successes that statistics report.
 */
public enum Action {
    DOWNLOAD,
    CACHE,
    INSTALL,
    CANCEL,
    PAUSE,
    RESUME,
    OPEN,
    RETRY,
    UNINSTALL,
    DELETE,
    UPDATE_UI,
    DOWNLOAD_SUCCEED,
    INSTALL_SUCCEED
}
