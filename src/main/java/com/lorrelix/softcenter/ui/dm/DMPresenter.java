/*
 * Keeps the two lists behind the download manager screen: apps whose download finished but are not
 * installed, and tasks that are pending, downloading, paused or failed. subscribe loads the
 * current unfinished tasks off the main thread and hands the filled lists to the view. After that,
 * onChanged receives events from the global listener registered in the constructor and moves apps
 * between the lists as their status changes. The view gets these same list objects every time and
 * redraws a section from them, and unSubscribe drops the listener and any pending load.
 */
package com.lorrelix.softcenter.ui.dm;

import com.lorrelix.apkmanager.core.DownloadInfo;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.manager.Status;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.manager.download.ConvertUtils;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.manager.download.StatusChangedListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DMPresenter implements DMContract.Presenter, StatusChangedListener {
    /**
     * Statuses queried on load. DOWNLOADED entries go to the uninstalled list and all the others
     * go to the running list.
     */
    public static final Status[] UNFINISHED = {
            Status.PENDING, Status.DOWNLOADING, Status.PAUSE, Status.FAILED, Status.DOWNLOADED
    };

    private DMContract.View mView;
    private CompositeSubscription mSubs;
    private PackageManager mApkManager;

    /**
     * Both lists are de-duplicated with contains, so AppMeta equality decides whether an app is
     * already listed.
     */
    private final List<AppMeta> mUninstalledMetas;
    private final List<AppMeta> mRunningMetas;

    DMPresenter(DMContract.View view) {
        mView = view;
        mView.setPresenter(this);
        mSubs = new CompositeSubscription();

        mApkManager = PackageManager.get();
        mApkManager.registerGlobalListener(this);

        mUninstalledMetas = new ArrayList<>();
        mRunningMetas = new ArrayList<>();
    }

    @Override
    public void subscribe() {
        mView.showLoadingView();
        // The query runs on an io thread, and the lists are filled and pushed to the view on the
        // main thread.
        mSubs.add(Observable.create((Observable.OnSubscribe<List<PackageManager.StatusWithMeta>>) subscriber -> {
            try {
                subscriber.onNext(mApkManager.getTaskWithStatus(UNFINISHED));
                subscriber.onCompleted();
            } catch (Exception ex) {
                subscriber.onError(ex);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(statusMetas -> {
            if (statusMetas != null && statusMetas.size() > 0) {
                for (PackageManager.StatusWithMeta statusMeta : statusMetas) {
                    if (statusMeta.mStatus == Status.DOWNLOADED) {
                        if (!mUninstalledMetas.contains(statusMeta.mAppMeta)) {
                            mUninstalledMetas.add(statusMeta.mAppMeta);
                        }
                    } else if (!mRunningMetas.contains(statusMeta.mAppMeta)) {
                        mRunningMetas.add(statusMeta.mAppMeta);
                    }
                }

                // Only non-empty sections are pushed. Every entry lands in one of the two lists,
                // so at least one section is updated here.
                if (mRunningMetas.size() > 0) {
                    mView.updateRunningTask(mRunningMetas);
                }

                if (mUninstalledMetas.size() > 0) {
                    mView.updateUninstalledTask(mUninstalledMetas);
                }
            } else {
                mView.showEmptyView();
            }
        }, ex -> {
            ex.printStackTrace();
        }));
    }

    @Override
    public void unSubscribe() {
        // clear unsubscribes the pending load but leaves the composite usable for a later
        // subscribe.
        mSubs.clear();
        mApkManager.unregisterGlobalListener(this);
    }

    @Override
    public void onChanged(Response response) {
        // Responses not marked valid are ignored. A missing DownloadInfo counts as zero bytes
        // done.
        if (response.isValid) {
            Status status = ConvertUtils.statusConvert(response.status());
            final AppMeta meta = (AppMeta) response.request.model();
            DownloadInfo info = response.info();
            final long sofar = info != null ? info.sofar : 0;
            addTask(sofar, status, meta);
        }
    }


    /**
     * PENDING, PAUSE and FAILED put the app in the running list. DOWNLOADING does so only while no
     * bytes are done: an event with sofar 0 adds the app, and one with sofar 4096 is skipped.
     * DOWNLOADED moves the app from the running list to the uninstalled list, INSTALLED drops it
     * from the uninstalled list, and any other status changes nothing.
     */
    private void addTask(long sofar, Status status, AppMeta appMeta) {
        if ((status == Status.PENDING || status == Status.DOWNLOADING || status == Status.PAUSE || status == Status.FAILED)
                && !(sofar > 0 && status == Status.DOWNLOADING)) {
            putRunning(appMeta);
        }

        if (status == Status.DOWNLOADED) {
            removeRunning(appMeta);
            putUninstalled(appMeta);
        }

        if (status == Status.INSTALLED) {
            removeUninstalled(appMeta);
        }

    }

    /**
     * Each put and remove helper pushes the list to the view only when the list actually changed,
     * so a repeated event causes no redraw.
     */
    private void putRunning(final AppMeta appMeta) {
        if (!mRunningMetas.contains(appMeta)) {
            mRunningMetas.add(appMeta);
            mView.updateRunningTask(mRunningMetas);
        }
    }

    private void removeRunning(AppMeta appMeta) {
        if (mRunningMetas.contains(appMeta)) {
            mRunningMetas.remove(appMeta);
            mView.updateRunningTask(mRunningMetas);
        }
    }

    private void putUninstalled(AppMeta appMeta) {
        if (!mUninstalledMetas.contains(appMeta)) {
            mUninstalledMetas.add(appMeta);
            mView.updateUninstalledTask(mUninstalledMetas);
        }
    }

    private void removeUninstalled(AppMeta appMeta) {
        if (mUninstalledMetas.contains(appMeta)) {
            mUninstalledMetas.remove(appMeta);
            mView.updateUninstalledTask(mUninstalledMetas);
        }
    }

}
