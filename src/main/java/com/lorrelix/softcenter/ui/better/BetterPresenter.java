/*
 * Loads pages of app entries in the background, appends them to one growing list and tells the
 * view which rows changed. A single subscription, mSub, keeps requests from overlapping, because
 * loadMore and refresh act only when it is released. This object also observes the results,
 * through a load-more observer built around the view's callback.
 */
package com.lorrelix.softcenter.ui.better;

import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BetterPresenter implements BetterContract.Presenter, Observer<List<? extends Visible>> {

    private BetterContract.View mView;
    private List<Visible> mVisibleMetas;
    private Subscription mSub;
    private static final String TAG = BetterPresenter.class.getSimpleName();

    public BetterPresenter(BetterContract.View view) {
        mView = view;
        mView.setPresenter(this);
        mVisibleMetas = new ArrayList<>();
    }

    @Override
    public void subscribe() {
        loadMore(0);
    }

    @Override
    public void unSubscribe() {
        BusinessUtil.release(mSub);
    }

    @Override
    public void refresh() {
        if (BusinessUtil.isRelease(mSub)) {
            int start;
            int removeCount;
            // Old rows are removed from the view before the page counter resets; for example, 40
            // rows give notifyDataRemove(0, 40).
            if ((removeCount = mVisibleMetas.size()) > 0) {
                mVisibleMetas.clear();
                start = 0;
                mView.notifyDataRemove(start, removeCount);
            }
            mView.resetPage();
            mView.setLoadingIndicator(true);
            loadMore(0);
        } else {
            // A request is still running, so the indicator that the swipe turned on is switched
            // off and nothing reloads.
            mView.setLoadingIndicator(false);
        }
    }

    @Override
    public boolean loadMore(int currentPage) {
        if (!BusinessUtil.isRelease(mSub))
            return false;
        // Pages are one-based on the request: subscribe passes 0 to fetch page 1, and loadMore(2)
        // asks for page 3.
        int nextPage = currentPage + 1;
        LogManager.d(TAG, "To load more " + nextPage + " page");
        mSub = ApiManager.getApiService(BaseApp.sContext)
                .getNewAppCategory(8, nextPage, 20)
                .subscribeOn(Schedulers.io())
                .map(BusinessUtil.result2List(AppMeta.class))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BusinessUtil.createLoadMoreObserver(mView.getCallback(), this));
        return true;
    }

    @Override
    public void onCompleted() {
        mView.setLoadingIndicator(false);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        mView.setLoadingIndicator(false);
    }

    @Override
    public void onNext(List<? extends Visible> visibles) {
        // A start of 0, after the first load or a refresh, shows the whole list; otherwise only
        // the new range is inserted, so 20 rows plus 20 more give notifyDataAdded(20, 20).
        int start = mVisibleMetas.size();
        mVisibleMetas.addAll(visibles);
        if (start == 0) {
            mView.showResults(mVisibleMetas);
        } else if (!Utils.isEmpty(visibles)) {
            mView.notifyDataAdded(start, visibles.size());
        }
    }
}
