package com.lorrelix.apkmanager.core;

import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.apkmanager.interfaces.Config;
import com.lorrelix.apkmanager.interfaces.NetworkStrategy;

/**
 * What every stage and callback reads of a request: its app, action bits, paths and settings.
 */
public interface RequestProtocol {

    AppModel model();

    int appId();

    int action();

    String downloadUrl();

    String packageName();

    String filePath();

    Config config();

    NetworkStrategy getNetWorkStrategy();
}
