/*
 * Fetches an app's details by the view's id and hands them back: an AppMeta goes to fillData,
 * while a missing AppMeta or any error closes the view. The constructor registers itself with the
 * view through setPresenter.
 */
package com.lorrelix.softcenter.ui.detail;

import android.content.Context;

import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.bean.meta.AppDetailMeta;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.utils.BusinessUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DetailPresenter implements DetailContract.Presenter {
    private DetailContract.View mView;

    private Subscription mSub;

    public DetailPresenter(DetailContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        // The network call runs on the io scheduler, result2Data unwraps the response, and both
        // callbacks run on the main thread, where the view may be updated; the view is cast to
        // Context, so it must be one.
        mSub = ApiManager.getApiService((Context) mView).getAppDetail(mView.getAppId(), 1, 20, true)
                .subscribeOn(Schedulers.io())
                .map(BusinessUtil.<AppDetailMeta>result2Data(AppDetailMeta.class))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AppDetailMeta>() {
                    @Override
                    public void call(AppDetailMeta bean) {
                        AppMeta meta = bean.getAppMeta();
                        if (meta != null) {
                            mView.fillData(meta);
                        } else {
                            mView.close();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        mView.close();
                    }
                });
    }

    @Override
    public void unSubscribe() {
        // Called from the view's onDestroy; it passes the subscription stored by subscribe to
        // BusinessUtil.release, and that subscription is still null when no fetch was started.
        BusinessUtil.release(mSub);
    }
}
