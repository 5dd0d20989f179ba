/*
 * Feeds the Mine tab. It loads updatable apps, unfinished download counts and valid APK files on
 * Rx io threads and delivers the results to the view on the main thread, tracking every task in
 * one CompositeSubscription. subscribe also reports installed package names and registers for
 * download status and package install events, which rerun the count refresh; unSubscribe undoes
 * both registrations. Account switching or login is handed to AccountManager, and a returned
 * profile is pushed to the view.
 */
package com.lorrelix.softcenter.ui.mine;

import android.app.Activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lorrelix.apkmanager.core.Action;
import com.lorrelix.apkmanager.core.PackageListener;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.db.StatusModel;
import com.lorrelix.apkmanager.manager.PackageReceiver;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.manager.download.StatusChangedListener;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MinePresenter implements MineContract.Presenter, AccountManager.LoggedResultCallback,
        StatusChangedListener, PackageListener{
    private CompositeSubscription mSubs;
    private MineContract.View mView;
    private AccountManager mAccountManager;
    private Subscription mDmSubs;
    private Subscription mApkSubs;

    public MinePresenter(MineContract.View view) {
        mView = view;
        // The view learns its presenter here, and the fragment relies on this call to set
        // mPresenter.
        mView.setPresenter(this);
        mSubs = new CompositeSubscription();
        mAccountManager = AccountManager.get();
    }

    @Override
    public void subscribe() {
        fetchUpdatable();
        loadInstalled();
        PackageManager.get().registerGlobalListener(this);
        // The receiver registration is keyed by this presenter's hashCode, and unSubscribe removes
        // it with the same key.
        PackageReceiver.register(hashCode(), this);
    }

    @Override
    public void unSubscribe() {
        // clear unsubscribes every tracked task but leaves the composite open, so a later
        // subscribe can still add new ones.
        mSubs.clear();
        PackageReceiver.unregister(hashCode());
        PackageManager.get().unregisterGlobalListener(this);
    }

    @Override
    public void fetchUpdatable() {
        // Reads the updatable task list off the main thread, then maps each AppMeta to its icon
        // URL, keeping list order, for the view's badge and sample icons. Errors are only printed.
        Subscription updatableSubs = rx.Observable.create((Observable.OnSubscribe<List<AppMeta>>) subscriber -> {
            List<AppMeta> metas = com.lorrelix.softcenter.manager.download.PackageManager.get().getUpdatableTask();
            subscriber.onNext(metas);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    ArrayList<String> icons = new ArrayList<String>();
                    for (AppMeta app : list) {
                        icons.add(app.getIconUrl());
                    }
                    mView.showUpdatableCount(icons);
                }, ThrowableExtension::printStackTrace);
        mSubs.add(updatableSubs);
    }

    private void loadInstalled() {
        Subscription installed = BusinessUtil.getLocalAppPackageNameObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pkgNames -> {
                    // Installed package names are sent with the device UUID for statistics;
                    // nothing is shown to the user.
                    CompatStatics.reportLocalAppName(AppUtils.getUUID(mView.getActivity()), pkgNames);
                }, ThrowableExtension::printStackTrace);
        mSubs.add(installed);
    }

    @Override
    public void updateUnFinishTask() {
        // The previous download-count task is removed before a new one starts, so frequent package
        // events do not pile up overlapping queries. CompositeSubscription.remove also
        // unsubscribes it.
        mSubs.remove(mDmSubs);
        BusinessUtil.release(mDmSubs);
        mDmSubs = Observable.create((Observable.OnSubscribe<Integer>) subscriber -> {
            int count = PackageManager.get().getUnfinishedCount();
            subscriber.onNext(count);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> mView.showDmCount(count), ThrowableExtension::printStackTrace);
        mSubs.add(mDmSubs);

        mSubs.remove(mApkSubs);
        BusinessUtil.release(mApkSubs);
        // Listing the download directory's .apk files runs on the calling thread; only the
        // validity check runs on the io scheduler.
        List<File> list = Utils.getFileList(BusinessUtil.DOWNLAOD_DIR, ".apk");
        // With no files the badge is cleared at once. Otherwise only files that pass isValidApk
        // are counted, so three files with one invalid show 2.
        if (list != null && list.size() > 0) {
            mApkSubs = rx.Observable.from(list).subscribeOn(Schedulers.io())
                    .filter(file -> AppUtils.isValidApk(BaseApp.sContext, file))
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(files -> mView.showApkCount(files.size()), ThrowableExtension::printStackTrace);
            mSubs.add(mApkSubs);
        } else {
            mView.showApkCount(0);
        }

    }

    @Override
    public void switchAccount() {
        Activity activity = mView.getActivity();
        // A logged-in host account is switched; otherwise a login is started. Both report back
        // through onLogged.
        if (mAccountManager.isHostLogged()) {
            mAccountManager.hostSwitchAccount(activity, this);
        } else {
            mAccountManager.hostAccountLogin(activity, this);
        }

    }

    @Override
    public void onLogged(AccountManager.UserProfile user, String message, int code) {
        // A null user leaves the shown profile unchanged; message and code are not used.
        if (user != null) {
            mView.fillProfile(user);
        }
    }

    @Override
    public void onChanged(Response response) {
        if (!response.isValid) {
            return;
        }

        int status = response.status();
        int action = response.request.action();
        // refresh counts for the status/action codes that change download or apk state
        if (status == StatusModel.Status.COMPLETED || action == Action.DELETE || (status == StatusModel.Status.INSTALLED && action == Action.INSTALL)) {
            updateUnFinishTask();
        }
    }

    @Override
    public void onInstalled(String packageName) {
        // Any install or uninstall refreshes both badges; updates do not.
        updateUnFinishTask();
    }

    @Override
    public void onUninstalled(String packageName) {
        updateUnFinishTask();
    }

    @Override
    public void onUpdated(String packageName) {

    }
}
