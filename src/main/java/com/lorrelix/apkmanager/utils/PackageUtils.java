/*
 * Works out an app's display status from the APK file on disk, the installed version, the
 * downloader queue and the stored status. The checks run in priority order, and once one sets the
 * status, later checks skip. If none fits, the file is deleted and the whole check runs again; if
 * deletion fails, the status becomes FAILED. The second overload loads the stored status from the
 * database and delegates.
 */
package com.lorrelix.apkmanager.utils;

import android.content.Context;

import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.apkmanager.db.Database;
import com.lorrelix.apkmanager.db.StatusModel;
import com.lorrelix.apkmanager.downloader.Downloader;
import com.lorrelix.baselibrary.utils.AppUtils;

import java.io.File;

public class PackageUtils {

    public static long current() {
        return System.currentTimeMillis();
    }

    public static int parseStatus(Context context, int versionCode, String packageName,
                                  int appId, File file, Downloader downloader,
                                  StatusModel statusInDb) {
        boolean fileExisted = file.exists();
        boolean isValidFile = fileExisted && AppUtils.isValidApk(context, file);

        boolean installed = AppUtils.isInstalled(context, packageName);
        boolean canUpdate = installed &&
                AppUtils.getVersionCode(context, packageName) < versionCode;

        boolean waiting = downloader.isPending(appId);
        boolean downloading = downloader.isRunning(appId);

        int status = -1;

        // Live download states count only while the app is missing or outdated and no valid APK is
        // ready; pending is checked second, so it wins over running.
        if (downloading && (!installed || canUpdate) && !isValidFile) {
            status = StatusModel.Status.DOWNLOADING;
        }
        if (waiting && (!installed || canUpdate) && !isValidFile) {
            status = StatusModel.Status.PENDING;
        }
        // A stored status is used only when no live state matched, and any stored value other than
        // PAUSE or FAILED falls back to -1.
        if (status == -1 && statusInDb != null && !isValidFile && (!installed || canUpdate)) {
            status = statusInDb.getStatus();
            //数据库中的状态仅保留16和32
            if (status != StatusModel.Status.PAUSE) {
                if (status != StatusModel.Status.FAILED) {
                    status = -1;
                }
            }

        }
        if (status == -1 && (!installed || canUpdate) && isValidFile) {
            status = StatusModel.Status.COMPLETED;
        }
        if (status == -1 && !installed && !fileExisted) {
            status = StatusModel.Status.DOWNLOADABLE;
        }
        if (status == -1 && canUpdate && !fileExisted) {
            status = StatusModel.Status.UPDATABLE;
        }
        if (status == -1 && installed) {
            status = StatusModel.Status.INSTALLED;
        }
        // Reached, for example, when the app is missing and an invalid file exists; after deletion
        // the retry sees no file and gives DOWNLOADABLE unless PAUSE or FAILED is stored.
        if (status == -1) {
            //删除无效文件的后续状态
            if (file.delete()) {
                status = parseStatus(context, versionCode,
                        packageName, appId, file, downloader, statusInDb);
            } else {
                //无法访问的文件报错
                status = StatusModel.Status.FAILED;
            }
        }

        return status;
    }

    public static int parseStatus(Context context, AppModel model, File file,
                                  Downloader downloader,
                                  Database database) throws Exception {
        // Any exception from the lookup passes straight to the caller.
        StatusModel statusInDb = database.queryStatus(model.getAppId());
        return parseStatus(context, model.getVersionCode(), model.getPackageName(),
                model.getAppId(), file,
                downloader, statusInDb);
    }
}
