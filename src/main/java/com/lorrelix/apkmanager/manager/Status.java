package com.lorrelix.apkmanager.manager;

/**
 * An app's state as the UI shows it. ordinal() is sent to the web pages
 * (lantarex.onStatusChanged), so the order is fixed: the first eight follow the bits of
 * StatusModel.Status (1 DOWNLOADABLE = 0 ... 128 INSTALLED = 7), then START 8, H5 9, FLUSH 10.
 */
public enum Status {
    DOWNLOADABLE,
    UPDATABLE,
    PENDING,
    DOWNLOADING,
    PAUSE,
    FAILED,
    DOWNLOADED,
    INSTALLED,
    START,
    H5,
    FLUSH
}
