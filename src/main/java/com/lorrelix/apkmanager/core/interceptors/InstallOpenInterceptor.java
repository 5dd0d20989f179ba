/*
 * Unregisters any package listener for the app, runs the rest of the chain, and acts only if the
 * response is still invalid. It handles install, open, uninstall and delete once checkAbility
 * accepts the action against the response's status. Install and uninstall register the listener
 * with PackageReceiver, so the later system result reaches it. Open launches the app, and delete
 * removes the APK file. Timestamps go on the record object, which DatabaseInterceptor saves after
 * a valid response.
 */
package com.lorrelix.apkmanager.core.interceptors;

import android.content.Context;

import com.lorrelix.apkmanager.core.Action;
import com.lorrelix.apkmanager.core.ApkManager;
import com.lorrelix.apkmanager.core.Event;
import com.lorrelix.apkmanager.core.InstallHolder;
import com.lorrelix.apkmanager.core.Interceptor;
import com.lorrelix.apkmanager.core.ModifiableRequest;
import com.lorrelix.apkmanager.core.PackageListener;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.db.RecordModel;
import com.lorrelix.apkmanager.db.StatusModel;
import com.lorrelix.apkmanager.manager.PackageReceiver;
import com.lorrelix.apkmanager.utils.PackageUtils;
import com.lorrelix.baselibrary.utils.AppUtils;

import java.io.File;
import java.io.IOException;

/**
 * 处理安装,删除,卸载各项操作动作，并更新{@link PackageListener}的相关状态
 */
public class InstallOpenInterceptor implements Interceptor {

    private final Context context;
    private final PackageListener listener;
    private final InstallHolder mInstallHolder;
    private final static int ACTIONS_MASK = 836;

    private final static int OPENABLE_STATUS_MASK = 130;

    public InstallOpenInterceptor(ApkManager manager, PackageListener listener) {
        context = manager.context;
        mInstallHolder = manager.getInstallHolder();
        this.listener = listener;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        ModifiableRequest request = chain.request();
        // Unregistering before proceeding drops a listener left by an earlier request for the same
        // app id. Only install and uninstall register one again below.
        PackageReceiver.unregister(request.appId());
        Response response = chain.proceed(request);

        if (!response.isValid) {
            int action = request.action();

            if ((action & ACTIONS_MASK) != 0) {

                RecordModel record = request.record();
                String pkName = request.packageName();

                // response.status() comes from the status model given to the response, or 32 when
                // there is none.
                if (checkAbility(action, response.status())) {

                    File file = new File(request.filePath());

                    if (action == Action.INSTALL) {
                        // Install needs the file to exist and to be a valid APK. Otherwise the
                        // response stays invalid and no event is set.
                        if (file.exists()) {
                            if (AppUtils.isValidApk(context, file)) {
                                response.isValid = true;
                                request.setEvent(Event.INSTALL);
                                PackageReceiver.register(request.appId(), listener);
                                // The InstallHolder gets the first chance to install. The system
                                // installer is used when there is no holder or the holder returns
                                // false.
                                if (mInstallHolder == null || !mInstallHolder.onInstalled(request.getOriginRequest())) {
                                    AppUtils.install(context, file);
                                }
                                record.setInstallTime(PackageUtils.current());
                            }
                        }
                    } else if (action == Action.OPEN) {
                        if (AppUtils.isInstalled(context, pkName)) {
                            response.isValid = true;
                            request.setEvent(Event.OPEN);
                            AppUtils.launcher(context, pkName);
                            record.setLastOpenTime(PackageUtils.current());
                        }
                    } else if (action == Action.UNINSTALL) {
                        // Uninstall sets no event here. Its result arrives later through the
                        // registered PackageListener.
                        if (AppUtils.isInstalled(context, pkName)) {
                            PackageReceiver.register(request.appId(), listener);
                            response.isValid = true;
                            AppUtils.uninstall(context, pkName);
                            record.setLastUninstallTime(PackageUtils.current());
                        }
                    } else if (action == Action.DELETE) {
                        // Only a valid APK is deleted here. The response becomes valid only if the
                        // deletion succeeds.
                        if (AppUtils.isValidApk(context, file)) {
                            if (file.delete()) {
                                response.isValid = true;
                            }
                        }
                    }
                }
            }
        }
        return response;
    }

    /**
     * Actions are tested by bit. DELETE is allowed in any status. INSTALL needs the COMPLETED bit.
     * OPEN and UNINSTALL need a status bit from 130.
     */
    private boolean checkAbility(int action, int status) {

        return ((action & Action.INSTALL) != 0
                && (status & StatusModel.Status.COMPLETED) != 0)
                || ((action & Action.OPEN) != 0
                && (status & OPENABLE_STATUS_MASK) != 0)
                || ((action & Action.UNINSTALL) != 0
                && (status & OPENABLE_STATUS_MASK) != 0)
                || ((action & Action.DELETE) != 0);
    }
}
