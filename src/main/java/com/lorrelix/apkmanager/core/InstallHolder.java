/*
 * Hook that ApkManager stores and hands out through getInstallHolder.
 */
package com.lorrelix.apkmanager.core;

public interface InstallHolder {

    /**
     * install success
     */
    boolean onInstalled(Request request);
}
