/*
 * Loads the one-key download list for PackDialog and hands it back as one filtered list; the
 * constructor registers the presenter with the view, which the dialog relies on before calling
 * subscribe.
 */
package com.lorrelix.softcenter.ui.pack;

import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.utils.BusinessUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PackPresenter implements PackContact.Presenter {

    private PackContact.View mView;
    private Subscription mSub;

    public PackPresenter(PackContact.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        // toList waits for the whole stream, so the view gets a single call with every app passing
        // both filters; on error the trace is only printed and showResults is never called.
        mSub = ApiManager.getApiService(BaseApp.sContext).getOneKeyDownload(20, 1)
                .subscribeOn(Schedulers.io())
                .map(BusinessUtil.result2List(AppMeta.class))
                .flatMap(BusinessUtil.listToOneByOne(AppMeta.class))
                .filter(BusinessUtil.filterChargeApp())
                .filter(BusinessUtil.filterH5Game())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        metas -> mView.showResults(metas),
                        Throwable::printStackTrace);
    }

    @Override
    public void unSubscribe() {
        BusinessUtil.release(mSub);
    }
}
