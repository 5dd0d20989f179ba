/*
 * Mirrors download progress in system notifications, one per app and keyed by the app id.
 * onChanged maps each status response to a step: a progress bar while downloading, an install
 * prompt once downloaded, an open prompt once installed, and removal on a valid delete or cancel.
 * Builders are cached per app id, so later updates change the same notification instead of
 * starting a new one.
 */
package com.lorrelix.softcenter.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.lorrelix.apkmanager.core.DownloadInfo;
import com.lorrelix.apkmanager.core.RequestProtocol;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.manager.Action;
import com.lorrelix.apkmanager.manager.Status;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.manager.download.ConvertUtils;
import com.lorrelix.softcenter.manager.download.StatusChangedListener;
import com.lorrelix.softcenter.manager.download.TransNotifyInstallOpenActivity;
import com.lorrelix.softcenter.ui.dm.DMActivity;

public class NotifyManager implements StatusChangedListener {

    private Context mContext;
    private NotificationManager mNm;

    /**
     * Builders by app id, created on first use in getBuilder; entries are replaced but never
     * removed here.
     */
    private SparseArray<NotificationCompat.Builder> mCachedBuilder;

    public NotifyManager() {
        mContext = BaseApp.sContext;
        mNm = (NotificationManager) (mContext.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Override
    public void onChanged(Response response) {
        RequestProtocol request = response.request;
        AppMeta meta = (AppMeta) request.model();
        int actionValue = request.action();
        Action action = ConvertUtils.actionConvert(actionValue);
        Status status = ConvertUtils.statusConvert(response.status());
        DownloadInfo info = response.info();
        int percent = info == null ? 0 : info.getPercent();
        // Cache actions and non-positive action values leave notifications untouched.
        if (action != Action.CACHE && actionValue > 0) {
            if (status == Status.DOWNLOADING) {
                updateProgress(meta, percent);
            } else if (status == Status.DOWNLOADED) {
                changeToInstall(meta);
            } else if (status == Status.INSTALLED) {
                changeToOpen(meta);
            } else if (response.isValid && (action == Action.DELETE || action == Action.CANCEL)) {
                mNm.cancel(request.appId());
            }
        }
    }


    private void changeToOpen(AppMeta meta) {
        Intent target = TransNotifyInstallOpenActivity.openPackage(BaseApp.sContext, meta);
        // openPackage may return null, and then the notification is left as it was.
        if (target != null) {
            // Using the app id as the request code keeps each app's PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite another app's intent.
            PendingIntent pi = PendingIntent.getActivity(mContext, meta.getAppId(), target, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = getBuilder(meta, false)
                    .setContentIntent(pi);
            mNm.notify(meta.getAppId(), builder.build());
        }
    }

    /**
     * Asks getBuilder to refresh, so a new builder replaces the cached one and the progress bar
     * from downloading is not carried over; changeToOpen later reuses this builder.
     */
    private void changeToInstall(AppMeta meta) {
        Intent ii = TransNotifyInstallOpenActivity.installPackage(BaseApp.sContext, meta);
        PackageManager pm = mContext.getPackageManager();
        // resolveActivity returns null when no activity can handle the intent, and then no install
        // notification is posted.
        ComponentName cn = ii.resolveActivity(pm);
        if (cn != null) {
            PendingIntent ai = PendingIntent.getActivity(mContext, meta.getAppId(), ii, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = getBuilder(meta, true)
                    .setContentIntent(ai);
            mNm.notify(meta.getAppId(), builder.build());
        }
    }

    private void updateProgress(AppMeta meta, int percent) {
        Intent main = new Intent(mContext, DMActivity.class);
        // Request code 0 makes every progress notification share one PendingIntent to DMActivity.
        PendingIntent result = PendingIntent.getActivity(mContext, 0, main, PendingIntent.FLAG_UPDATE_CURRENT);
        // Max 100 with indeterminate false, so percent is drawn as a 0 to 100 bar.
        NotificationCompat.Builder builder = getBuilder(meta, false)
                .setProgress(100, percent, false).setContentIntent(result);
        mNm.notify(meta.getAppId(), builder.build());
    }

    private NotificationCompat.Builder getBuilder(AppMeta meta, boolean refresh) {
        if (mCachedBuilder == null) {
            mCachedBuilder = new SparseArray<>();
        }
        NotificationCompat.Builder result = mCachedBuilder.get(meta.getAppId());
        // A reused builder keeps its original when time, so repeated progress updates do not reset
        // it.
        if (result == null || refresh) {
            result = new NotificationCompat.Builder(BaseApp.sContext).setSmallIcon(R.drawable.ic_app_center_launcher)
                    .setContentTitle(meta.getAppName()).setContentText(meta.getDescription())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT).setWhen(System.currentTimeMillis());
            mCachedBuilder.put(meta.getAppId(), result);
        }
        return result;
    }
}
