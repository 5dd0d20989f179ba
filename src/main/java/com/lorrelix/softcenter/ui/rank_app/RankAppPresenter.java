/*
 * Loads ranked apps for the view's current category page by page and keeps every delivered row in
 * mVisibleMetas. refresh empties that list and restarts at page one through loadMore. loadMore
 * hands each result to an observer built from the view's load-more callback and this presenter.
 * onNext appends the rows and updates the view, while onCompleted and onError turn off the loading
 * indicator.
 */
package com.lorrelix.softcenter.ui.rank_app;

import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.api.ApiService;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RankAppPresenter implements RankAppContract.Presenter, Observer<List<? extends Visible>> {
    private static final String TAG = RankAppPresenter.class.getSimpleName();
    /**
     * Holds the most recent page request; loadMore checks it with BusinessUtil.isRelease, and
     * refresh releases it.
     */
    private Subscription mSub;
    private final RankAppContract.View mView;
    /**
     * Collects every request so that unSubscribe can cancel them together.
     */
    private CompositeSubscription mSubs;
    private ApiService mApiService;
    private List<Visible> mVisibleMetas;

    public RankAppPresenter(RankAppContract.View view) {
        this.mView = view;
        mSubs = new CompositeSubscription();
        view.setPresenter(this);
        mVisibleMetas = new ArrayList<>();
        mApiService = ApiManager.getApiService(BaseApp.sContext);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        mSubs.clear();
    }

    @Override
    public void refresh() {
        // Clears the old rows and tells the view how many were removed. It then resets load-more
        // paging, cancels a page still in flight and loads the first page again.
        int size = mVisibleMetas.size();
        if (size > 0) {
            mVisibleMetas.clear();
            mView.notifyDataRemove(0, size);
        }
        mView.resetPage();
        mView.setLoadingIndicator(true);
        BusinessUtil.release(mSub);
        loadMore(0);
    }

    @Override
    public boolean loadMore(int index) {
        int id = mView.getCurrentCategoryId();

        // Refuses while a page is still loading; only refresh cancels it (for a new category).
        if (!BusinessUtil.isRelease(mSub)) return false;
        if (id == -1) {
            id = 0;
        }
        // loadMore(0) from refresh asks for page 1, and each page requests 20 apps.
        int page = index + 1;
        LogManager.d(TAG, "To Load More " + page + " page");

        Observable<? extends Visible> result = mApiService.getRank(id, 20, page, false)
                .map(BusinessUtil.result2List(AppMeta.class))
                .flatMap(BusinessUtil.listToOneByOne(AppMeta.class));

        // Fetches on the io scheduler, drops items rejected by filterChargeApp, gathers the rest
        // into one list and delivers it on the main thread.
        mSub = result.subscribeOn(Schedulers.io())
                .filter(BusinessUtil.filterChargeApp())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BusinessUtil.createLoadMoreObserver(mView.getCallback(), this));
        mSubs.add(mSub);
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
    public void onNext(List<? extends Visible> result) {
        int size = mVisibleMetas.size();
        mVisibleMetas.addAll(result);
        // The first delivery after a clear shows the whole list; later ones only report the new
        // range. For example, 20 rows held plus 18 new gives notifyDataAdded(20, 18).
        if (size == 0) {
            mView.showResults(mVisibleMetas);
        } else {
            if (!Utils.isEmpty(result)) {
                mView.notifyDataAdded(size, result.size());
            }
        }
    }
}
