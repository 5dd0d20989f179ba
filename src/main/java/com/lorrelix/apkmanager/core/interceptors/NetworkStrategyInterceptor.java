/*
 * Gates DOWNLOAD, RESUME, RETRY and CACHE. These continue down the chain only when the current
 * status is DOWNLOADABLE, UPDATABLE, PAUSE or FAILED and the network strategy allows fetching.
 * Otherwise a NETWORK_STRATEGY_DENY invalid response is returned without calling the rest of the
 * chain. Every other action passes straight through.
 */
package com.lorrelix.apkmanager.core.interceptors;

import com.lorrelix.apkmanager.core.Action;
import com.lorrelix.apkmanager.core.ApkManager;
import com.lorrelix.apkmanager.core.Interceptor;
import com.lorrelix.apkmanager.core.ModifiableRequest;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.db.StatusModel;
import com.lorrelix.apkmanager.interfaces.NetworkStrategy;

import java.io.IOException;

public class NetworkStrategyInterceptor implements Interceptor {

    private ApkManager mApkManager;
    private NetworkStrategy mNetworkStrategy;

    public NetworkStrategyInterceptor(ApkManager apkManager) {
        mApkManager = apkManager;
        // The strategy is read once here. The request's own getNetWorkStrategy is not consulted.
        mNetworkStrategy = apkManager.networkStrategy();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        ModifiableRequest request = chain.request();
        StatusModel status = request.status();
        int code = status.getStatus();
        int action = request.action();
        if (action == Action.DOWNLOAD
                || action == Action.RESUME
                || action == Action.RETRY
                || action == Action.CACHE) {
            boolean allow = true;
            if (!(code == StatusModel.Status.DOWNLOADABLE
                    || code == StatusModel.Status.UPDATABLE
                    || code == StatusModel.Status.PAUSE
                    || code == StatusModel.Status.FAILED)) {
                allow = false;
            }
            //如果是下载操作需要检查网络状态
            boolean downLoadAble = mNetworkStrategy.allowFetchData(mApkManager.context,
                    request.getOriginRequest());
            if (!allow || !downLoadAble) {
                // The ModifiableRequest is passed here, and getInvalidResponse unwraps it, so the
                // response still refers to the origin request.
                return Response.getInvalidResponse(request, status, Response.InvalidType.NETWORK_STRATEGY_DENY);
            }
        }
        return chain.proceed(request);
    }
}
