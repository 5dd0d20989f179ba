/*
 * Decides whether a download request may use the network. A request's own strategy wins. Otherwise
 * Wi-Fi, or a one-time allowance stored per app id in mAllowIds, lets the request through. On a
 * non-Wi-Fi connection the user is asked to confirm, and confirming stores the allowance and
 * starts the download again.
 */
package com.lorrelix.softcenter.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.SparseBooleanArray;

import com.lorrelix.apkmanager.core.RequestProtocol;
import com.lorrelix.apkmanager.interfaces.Config;
import com.lorrelix.apkmanager.interfaces.NetworkStrategy;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.manager.download.PackageManager;

public class NetworkCheck implements NetworkStrategy {

    /**
     * App ids the user has confirmed for non-Wi-Fi download; get returns false for ids never
     * stored.
     */
    private SparseBooleanArray mAllowIds = new SparseBooleanArray();

    @Override
    public boolean allowFetchData(Context who, RequestProtocol request) {
        NetworkStrategy strategy = request.getNetWorkStrategy();
        if (strategy != null) {
            return strategy.allowFetchData(who, request);
        } else if (AppUtils.isWifiConnected(BaseApp.sContext) || mAllowIds.get(request.appId())) {
            // Deleting consumes the allowance, so each confirmation lets exactly one check pass.
            mAllowIds.delete(request.appId());
            return true;
        } else if (request.action() != 2 && AppUtils.isAvailable(BaseApp.sContext)) {
            Activity top = BaseApp.sTopActivity;
            if (top != null) {
                // runOnUiThread lets the dialog be shown whatever thread this check runs on; the
                // method still returns false at once, before the user answers.
                top.runOnUiThread(() -> new AlertDialog.Builder(top).setTitle(R.string.network_waring)
                        .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(R.string.sure, (dialog, which) -> continueDownload(request)).show());
            } else {
                AppUtils.showShortToast(BaseApp.sContext, R.string.waring_download);
            }
        } else {
            AppUtils.showShortToast(BaseApp.sContext, R.string.please_connect_work);
        }
        return false;
    }

    private void continueDownload(RequestProtocol request) {
        // Stored before the new download is created, so the next check for this app id passes even
        // when not on Wi-Fi.
        mAllowIds.put(request.appId(), true);
        Config config = request.config();
        String pos = null;
        if (config != null) {
            pos = config.getPos();
        }
        PackageManager.get().create().meta((AppMeta) request.model()).pos(pos).browseDownload(false).download();
    }
}
