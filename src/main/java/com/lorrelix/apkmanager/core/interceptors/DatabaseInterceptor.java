/*
 * Loads or creates the record and status rows for a request's app, recomputes its status, and
 * removes a stale or invalid APK before passing the request down the chain. Once a downstream
 * interceptor marks the response valid, it saves the status and inserts or updates the record. The
 * same instance also listens for download and package events for that request. Each event updates
 * the shared status object, saves it and sends a valid response to the callback. The status field
 * is set only in intercept, so intercept must run before any listener callback uses it.
 */
package com.lorrelix.apkmanager.core.interceptors;

import android.os.Handler;
import android.text.TextUtils;

import com.lorrelix.apkmanager.core.Action;
import com.lorrelix.apkmanager.core.ApkManager;
import com.lorrelix.apkmanager.core.Callback;
import com.lorrelix.apkmanager.core.DownloadInfo;
import com.lorrelix.apkmanager.core.Event;
import com.lorrelix.apkmanager.core.Interceptor;
import com.lorrelix.apkmanager.core.ModifiableRequest;
import com.lorrelix.apkmanager.core.PackageListener;
import com.lorrelix.apkmanager.core.RequestProtocol;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.apkmanager.db.RecordModel;
import com.lorrelix.apkmanager.db.StatusModel;
import com.lorrelix.apkmanager.downloader.DownloadListener;
import com.lorrelix.apkmanager.utils.PackageUtils;
import com.lorrelix.baselibrary.utils.AppUtils;

import java.io.File;
import java.io.IOException;

/**
 * 数据库创建
 * 校验APP
 */
public class DatabaseInterceptor implements Interceptor, DownloadListener, PackageListener {

    private final Callback callback;
    private final ApkManager manager;
    private final ModifiableRequest request;
    private final Handler workHandler;
    /**
     * These fields are volatile because intercept writes them and listener callbacks, including
     * the ones posted to workHandler, read them.
     */
    private volatile StatusModel status;
    private volatile DownloadInfo info;
    private volatile RecordModel record;

    public DatabaseInterceptor(ApkManager manager, ModifiableRequest request, Callback callback) {
        this.request = request;
        this.manager = manager;
        this.callback = callback;
        workHandler = manager.workHandler();
        // This is only a starting value. intercept replaces it with the database row or a new
        // record.
        record = request.record();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        AppModel model = request.model();
        String packageName = request.packageName();
        int action = request.action();
        // These two checks sit outside the try, so they reach the caller as RuntimeException and
        // are not wrapped in IOException.
        if (TextUtils.isEmpty(packageName)) {
            throw new RuntimeException("package names is empty " + model.getPackageName());
        }
        if (action < 0) {
            throw new RuntimeException("action can't less 0");
        }
        try {
            boolean add = false;
            // The add flag remembers that the record is new, so it is inserted rather than updated
            // at the end.
            record = manager.database().getRecord(request.appId());
            if (record == null) {
                record = new RecordModel(request.appId(), packageName);
                add = true;
            }
            request.setRecord(record);
            status = manager.database().queryStatus(request.appId());
            if (status == null) {
                status = new StatusModel(record.getAppId(), 32, -1L, 1L, packageName);
            }
            // The stored code is replaced by one derived from the model, the file, the downloader
            // and the database, so later interceptors test the current state rather than the last
            // saved one.
            int parse = parseStatus(request);
            if (parse != status.getStatus()) {
                status.setStatus(parse);
            }
            request.setStatus(status);

            Response r = null;

            File file = new File(request.filePath());
            AppModel db = manager.database().getApp(request.appId());
            // This response is built up front but is used only if deleting a file fails. In that
            // case the chain is skipped and DELETE_FILE_FAILED is returned.
            Response deleteInvalid = Response.getInvalidResponse(request.getOriginRequest(), status, Response.InvalidType.DELETE_FILE_FAILED);

            // For an app not yet stored, the model is inserted, and an existing file that is not a
            // valid APK is deleted.
            if (db == null) {
                manager.database().addApp(model);
                if (file.exists()) {
                    if (!AppUtils.isValidApk(manager.context, file)) {
                        if (!file.delete()) {
                            r = deleteInvalid;
                        }
                    }
                }
            } else {
                // For a known app, the stored model is updated when requestUpdateDb says so. An
                // empty md5 throws, and that exception is wrapped below. An md5 that differs from
                // the stored one means the file belongs to the old version, so it is deleted.
                if (model.requestUpdateDb(db)) {
                    manager.database().updateApp(model);
                }
                if (TextUtils.isEmpty(model.getMd5())) {
                    throw new RuntimeException("not find md5 for " + request.appId());
                }
                //app changed, delete old version apk
                if (!model.getMd5().equals(db.getMd5())) {
                    if (file.exists() && !file.delete()) {
                        r = deleteInvalid;
                    }
                }
            }

            if (r == null) {
                r = chain.proceed(request);
            }

            // Only valid responses are persisted. The status row is saved before parseStatus runs
            // again, so the saved row keeps the earlier code while the in-memory status gets the
            // recomputed one.
            if (r.isValid) {
                r.setEvent(request.event());

                updateStatus(status);

                int s = parseStatus(request);
                status.setStatus(s);
                if (add) {
                    addRecord(record);
                } else {
                    updateRecord(record);
                }
            }
            return r;
        } catch (Exception e) {
            // Every failure inside the try, including the md5 RuntimeException and database
            // errors, leaves as an IOException.
            throw new IOException(e);
        }
    }

    private void updateRecord(RecordModel record) {
        manager.database().updateRecord(record);
    }

    private void addRecord(RecordModel record) {
        manager.database().addRecord(record);
    }

    /**
     * Save errors are printed and swallowed, so listener callbacks and intercept do not fail
     * because of a database write.
     */
    private void updateStatus(StatusModel status) {
        try {
            manager.database().updateStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the download callbacks. The identity check rejects requests other than this
     * interceptor's origin. It then writes the status code and, if given, the total and sofar into
     * the shared status. It builds a response, forces it valid, saves the status and notifies the
     * callback.
     */
    private void buildResponseAndUpdate(RequestProtocol request, int status, DownloadInfo info, Event action, Exception e) {
        if (this.request.getOriginRequest() != request) {
            throw new AssertionError("not a same request object.");
        }

        this.status.setStatus(status);

        if (info != null) {
            this.status.setTotal(info.total);
            this.status.setSofar(info.sofar);
        }

        Response response = Response.getInvalidResponse(request, this.status);
        response.e = e;
        response.isValid = true;
        response.setEvent(action);
        // this.info holds the last value from downloading(). When present it replaces the progress
        // seeded from the status, including on failed and finished.
        if (this.info != null) {
            response.setInfo(this.info);
        }
        updateStatus(this.status);
        callback.onResponse(this.request.getOriginRequest(), response);
    }


    @Override
    public void failed(int downloadId, Exception e) {
        // Failure stores code 32 and leaves total and sofar untouched.
        buildResponseAndUpdate(request.getOriginRequest(), 32, null, Event.FAILED, e);
    }

    @Override
    public void downloading(int downloadId, DownloadInfo info) {
        // Progress is cached before reporting, so later failed or finished responses still carry
        // the last known progress.
        this.info = info;
        buildResponseAndUpdate(request.getOriginRequest(), 8, info, null, null);
    }

    @Override
    public void finished(int downloadId, long totalTime) {
        // The success response is sent first. The finish time is then stamped on the record and
        // saved separately.
        buildResponseAndUpdate(request.getOriginRequest(), 64, null, Event.DOWNLOAD_SUCCEED, null);
        record.setFinishDownloadTime(PackageUtils.current());
        updateRecord(record);
    }

    @Override
    public void onInstalled(String packageName) {
        simpleHandle(packageName, Event.INSTALL_SUCCEED);
    }

    @Override
    public void onUpdated(String packageName) {
        simpleHandle(packageName, Event.UPDATE_SUCCEED);
    }

    @Override
    public void onUninstalled(String packageName) {
        simpleHandle(packageName, Event.UNINSTALL_SUCCEED);
    }

    private void simpleHandle(String packageName, Event event) {
        // Events for other packages are ignored. Matching ones are handled on the manager's work
        // handler.
        if (TextUtils.equals(packageName, request.packageName())) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {

                    // FAILED is the fallback if parseStatus throws.
                    int status = StatusModel.Status.FAILED;
                    try {
                        status = PackageUtils.parseStatus(manager.context,
                                request.model(),
                                new File(request.filePath()),
                                manager.downloader(),
                                manager.database());
                    } catch (Exception e) {
                    }

                    DatabaseInterceptor.this.status.setStatus(status);

                    Response res = Response.getInvalidResponse(request.getOriginRequest(), DatabaseInterceptor.this.status);
                    res.isValid = true;
                    res.setEvent(event);
                    // The callback is notified before the status is saved.
                    callback.onResponse(request.getOriginRequest(), res);

                    updateStatus(DatabaseInterceptor.this.status);

                    // The install time is recorded only when this request's action was INSTALL and
                    // the recomputed status is INSTALLED. Update and uninstall events leave the
                    // record alone.
                    if (request.action() == Action.INSTALL
                            && status == StatusModel.Status.INSTALLED) {
                        record.setInstalledSucceedTime(PackageUtils.current());
                        updateRecord(record);
                    }
                }
            });
        }
    }

    /**
     * Delegates to PackageUtils with the manager's context, downloader and database. The result is
     * a status code for the request's model and file.
     */
    private int parseStatus(RequestProtocol request) throws Exception {
        return PackageUtils.parseStatus(manager.context, request.model(), new File(request.filePath()), manager.downloader(), manager.database());
    }

}
