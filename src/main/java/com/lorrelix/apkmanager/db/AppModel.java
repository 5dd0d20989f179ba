/*
 * Describes the app entries that AppDao stores; the app supplies this type's table creator through
 * DefaultDatabase.Builder.
 */
package com.lorrelix.apkmanager.db;

import android.os.Parcelable;

public interface AppModel extends Parcelable {

    int getAppId();

    String getPackageName();

    int getVersionCode();

    String getDownloadUrl();

    String getMd5();

    long getSize();

    String getAppName();

    boolean requestUpdateDb(AppModel appModel);

    interface DatabaseCreator extends DbCreator<AppModel> {

    }
}
