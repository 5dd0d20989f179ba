/*
 * Receives a package name for install, uninstall and update events.
 */
package com.lorrelix.apkmanager.core;

public interface PackageListener {
    void onInstalled(String packageName);

    void onUninstalled(String packageName);

    void onUpdated(String packageName);
}
