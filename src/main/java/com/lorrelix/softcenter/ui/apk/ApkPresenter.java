/*
 * Scans the download directory for APK files, builds the list of app entries shown by
 * ApkContract.View, and deletes checked entries through PackageManager. subscribe runs the scan on
 * the io scheduler and delivers the result on the main thread. It runs again after each successful
 * delete and after matching status changes from the global listener registered in the constructor.
 * The check flags live on the LocalAppMeta items in mAppMetas, which item clicks in the view also
 * toggle, and onItemCheckStateChanged turns them into the clean-all and select-all state.
 * unSubscribe must be called to stop pending scans and drop the listener.
 */
package com.lorrelix.softcenter.ui.apk;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.manager.PackageReceiver;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.manager.download.StatusChangedListener;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.observables.GroupedObservable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ApkPresenter implements ApkContract.Presenter, StatusChangedListener {

    private PackageManager mApkManager;
    private ApkContract.View mView;
    private Subscription mSub;
    private CompositeSubscription mSubs;
    /**
     * Holds the first non-empty scan result; later scans clear and refill this same list rather
     * than replacing it.
     */
    private List<LocalAppMeta> mAppMetas;

    public ApkPresenter(ApkContract.View view) {
        mView = view;
        mView.setPresenter(this);
        mSubs = new CompositeSubscription();
        mApkManager = PackageManager.get();
        mApkManager.registerGlobalListener(this);
    }

    @Override
    public void subscribe() {
        // Releases the previous scan's subscription if it is still active before starting a new
        // one.
        if (!BusinessUtil.isRelease(mSub)) BusinessUtil.release(mSub);
        mView.showLoading();
        List<File> list = Utils.getFileList(BusinessUtil.DOWNLAOD_DIR, ".apk");
        if (list != null && list.size() > 0) {
            // Invalid APK files are dropped, and each remaining file becomes a LocalAppMeta marked
            // installed or not. groupBy plus concat orders the list by that flag, with group order
            // following the first item of each kind, so files A installed, B not, C installed give
            // [A, C, B].
            Observable<GroupedObservable<Boolean, LocalAppMeta>> obser = Observable
                    .from(list)
                    .subscribeOn(Schedulers.io())
                    .filter(file -> AppUtils.isValidApk((Context) mView, file))
                    .map(file -> BusinessUtil.getAppByFile((Context) mView, file))
                    .map(local -> {
                        local.setInstall(AppUtils.isInstalled((Context) mView, local
                                .getPackageName()));
                        return local;
                    }).groupBy(LocalAppMeta::isInstall);
            // toList waits for every file, so the view gets one complete list per scan.
            mSub = Observable.concat(obser).toList().observeOn(AndroidSchedulers
                    .mainThread()).subscribe(metas -> {
                if (metas != null && metas.size() > 0) {
                    if (mAppMetas == null) mAppMetas = metas;
                    else {
                        mAppMetas.clear();
                        mAppMetas.addAll(metas);
                    }
                } else {
                    // An empty result still reaches updateAppMetas below, which disables
                    // select-all.
                    mView.showEmpty();
                }
                mView.updateAppMetas(metas);
                mView.enableCleanAll(false, false);//改变清除状态
            }, ThrowableExtension::printStackTrace);
            mSubs.add(mSub);
        } else {
            // With no APK files the kept list is emptied, so cleanAll and checkAll find nothing to
            // act on.
            if (mAppMetas != null) {
                mAppMetas.clear();
            }
            mView.showEmpty();
        }
    }

    @Override
    public void unSubscribe() {
        mSubs.clear();
        // The presenter's hashCode is the key used to unregister the package receiver.
        PackageReceiver.unregister(hashCode());
        mApkManager.unregisterGlobalListener(this);
    }

    @Override
    public void cleanAll() {
        // Checked entries are split by install state: installed ones are deleted at once, and
        // not-installed ones only after the view's confirmation dialog.
        if (mAppMetas != null && mAppMetas.size() > 0) {
            List<LocalAppMeta> installed = new ArrayList<>();
            List<LocalAppMeta> notInstalled = new ArrayList<>();
            for (LocalAppMeta meta : mAppMetas) {
                if (meta.isChecked()) {
                    if (meta.isInstall()) {
                        installed.add(meta);
                    } else {
                        notInstalled.add(meta);
                    }
                }
            }
            if (installed.size() > 0) {
                confirmDelete(installed);
            }
            if (notInstalled.size() > 0) {
                mView.confirmDeleteNotInstalledApk(notInstalled);
            }
        }
    }

    @Override
    public void confirmDelete(List<LocalAppMeta> metas) {
        // The source tag is the page name in lower case, "apk_manager"; a rescan follows only when
        // delete reports success.
        boolean deleted = mApkManager.delete(metas, Pages.APK_MANAGER.name().toLowerCase());
        if (deleted) {
            subscribe();
        }
    }

    @Override
    public void checkAll(boolean check) {
        if (mAppMetas != null && mAppMetas.size() > 0) {
            for (LocalAppMeta app : mAppMetas) {
                app.setChecked(check);
            }
        }
    }

    @Override
    public void onItemCheckStateChanged() {
        // With no items nothing is sent, so the view keeps its last clean-all state.
        if (mAppMetas != null && mAppMetas.size() > 0) {
            // Example: three items with one checked give hasChecked true and allChecked false, so
            // clean-all is highlighted and select-all is unchecked.
            boolean hasChecked = false;
            boolean allChecked = true;
            for (LocalAppMeta app : mAppMetas) {
                if (app.isChecked()) {
                    hasChecked = true;
                } else {
                    allChecked = false;
                }
            }
            mView.enableCleanAll(hasChecked, allChecked);
        }
    }

    @Override
    public void onChanged(Response response) {
        // Only valid responses whose request action is 512 trigger a rescan.
        if (response.isValid && response.request.action() == 512) {
            subscribe();
        }
    }
}
