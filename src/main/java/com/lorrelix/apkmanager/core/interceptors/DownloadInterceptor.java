/*
 * Lets the rest of the chain run first and acts only when the returned response is still invalid.
 * It compares the action and the current status against bit masks. A download-type action in a
 * downloadable status starts a download through the dispatcher with the given listener. A
 * stop-type action in a matching status removes the download. Either branch marks the response
 * valid and may set an event on the request.
 */
package com.lorrelix.apkmanager.core.interceptors;

import com.lorrelix.apkmanager.core.Action;
import com.lorrelix.apkmanager.core.ApkManager;
import com.lorrelix.apkmanager.core.Event;
import com.lorrelix.apkmanager.core.Interceptor;
import com.lorrelix.apkmanager.core.ModifiableRequest;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.db.RecordModel;
import com.lorrelix.apkmanager.db.StatusModel;
import com.lorrelix.apkmanager.downloader.DownloadListener;
import com.lorrelix.apkmanager.utils.PackageUtils;
import com.lorrelix.baselibrary.utils.Utils;

import java.io.IOException;

/**
 * 处理下载相关请求Action，并更新{@link DownloadListener}更新状态
 */
public class DownloadInterceptor implements Interceptor {

    /**
     * 187 is the bitwise OR of DOWNLOAD_ACTION_MASK (163) and STOP_ACTION_MASK (24), so this
     * pre-check passes for any action in either group.
     */
    private final static int ACTIONS_MASK = 187;
    private static final int DOWNLOAD_ACTION_MASK = 163;

    private static final int DOWNLOAD_STATUS_MASK = 51;

    private static final int STOP_ACTION_MASK = 24;

    private static final int STOP_STATUS_MASK = 12;

    private final DownloadListener listener;
    private final ApkManager mApkManager;

    public DownloadInterceptor(ApkManager manager, DownloadListener listener) {
        this.listener = listener;
        mApkManager = manager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        ModifiableRequest request = chain.request();
        Response response = chain.proceed(request);

        if (!response.isValid) {
            int action = request.action();
            RecordModel record = request.record();
            StatusModel status = request.status();

            if ((action & ACTIONS_MASK) != 0) {

                // The download branch needs both an action bit from 163 and a status bit from 51.
                // Otherwise the stop branch is tried.
                if (((action & DOWNLOAD_ACTION_MASK) != 0)
                        && ((status.getStatus() & DOWNLOAD_STATUS_MASK) != 0)) {

                    mApkManager.dispatcher().download(request.getOriginRequest(), listener);
                    response.isValid = true;

                    // Only DOWNLOAD and RESUME set an event. Other actions in the mask start the
                    // download without one.
                    if (action == Action.DOWNLOAD) {
                        request.setEvent(Event.DOWNLOAD);
                    }
                    if (action == Action.RESUME) {
                        request.setEvent(Event.RESUME);
                    }
                    // The start time is stamped only when Utils.isEmptyFile reports the path
                    // empty.
                    if (Utils.isEmptyFile(request.filePath())) {
                        record.setStartDownloadTime(PackageUtils.current());
                    }
                } else if (((action & STOP_ACTION_MASK) != 0)
                        && ((status.getStatus() & STOP_STATUS_MASK) != 0)) {

                    // CANCEL passes true to remove. The status becomes -1 after a cancel and PAUSE
                    // otherwise, but only if remove succeeded. The response is marked valid either
                    // way.
                    boolean cancel = action == Action.CANCEL;
                    if (mApkManager.dispatcher().remove(request.getOriginRequest(), cancel)) {
                        status.setStatus(cancel ? -1 : StatusModel.Status.PAUSE);
                        if (action == Action.PAUSE) {
                            request.setEvent(Event.PAUSE);
                        }
                    }

                    response.isValid = true;
                }
            }
        }
        return response;
    }
}
