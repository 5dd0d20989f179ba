/*
 * Loads the updatable apps off the main thread and hands them to the view. The constructor
 * registers with the view and takes the shared PackageManager. subscribe shows loading, queries
 * getUpdatableTask on the io scheduler and delivers on the main thread, choosing the result or the
 * empty view. An error also shows the empty view, and unSubscribe releases the stored
 * subscription.
 */
package com.lorrelix.softcenter.ui.updatable;

import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdatablePresenter implements UpdatableContract.Presenter {

    private UpdatableContract.View mView;
    private Subscription mSub;
    private final PackageManager mManager;

    public UpdatablePresenter(UpdatableContract.View view) {
        this.mView = view;
        mView.setPresenter(this);
        mManager = PackageManager.get();
    }

    @Override
    public void subscribe() {
        mView.showLoading();
        // Emits a single value and never calls onCompleted, so the subscription stays held in mSub
        // until unSubscribe.
        mSub = Observable.create((Observable.OnSubscribe<List<AppMeta>>) subscriber -> {
            subscriber.onNext(mManager.getUpdatableTask());
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appMetas -> {
                    if (appMetas != null && appMetas.size() > 0) {
                        mView.showResult(appMetas);
                    } else {
                        mView.showEmptyView();
                    }
                }, throwable -> mView.showEmptyView());
    }

    @Override
    public void unSubscribe() {
        BusinessUtil.release(mSub);
    }
}
