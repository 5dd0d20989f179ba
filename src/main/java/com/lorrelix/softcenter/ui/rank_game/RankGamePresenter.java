/*
 * Loads the game ranking one page of 20 at a time and keeps every row it has received in
 * mVisibleMetas. It tells the view which rows were added or removed. mSub holds the single request
 * in progress, and loadMore and refresh start work only when that request has been released. The
 * presenter is itself the Observer, wrapped by createLoadMoreObserver together with the view's
 * load-more callback, so each page lands in onNext on the main thread.
 */
package com.lorrelix.softcenter.ui.rank_game;

import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.api.ApiService;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 排行榜游戏页面对应的Presenter
 */

public class RankGamePresenter implements RankGameContract.Presenter, Observer<List<? extends Visible>> {
    private static final String TAG = RankGamePresenter.class.getSimpleName();
    private Subscription mSub;
    private final RankGameContract.View mView;
    private ApiService mApiService;
    /**
     * This list accumulates every page and is handed to the view by showResults. Later pages are
     * reported as offsets into it.
     */
    private List<Visible> mVisibleMetas;

    public RankGamePresenter(RankGameContract.View view) {
        mView = view;
        mView.setPresenter(this);
        mVisibleMetas = new ArrayList<>();
        mApiService = ApiManager.getApiService(BaseApp.sContext);
    }

    @Override
    public void subscribe() {
        // load first page
        loadMore(0);
    }


    @Override
    public void unSubscribe() {
        BusinessUtil.release(mSub);
    }


    @Override
    public void refresh() {
        // A refresh while a page is still loading only stops the spinner and leaves that request
        // running.
        if (BusinessUtil.isRelease(mSub)) {
            int removeSize = mVisibleMetas.size();
            if (removeSize > 0) {
                mVisibleMetas.clear();
                // Removal is reported before resetPage and the new load, so the view's list is
                // empty when page one arrives and goes through showResults.
                mView.notifyDataRemove(0, removeSize);
            }
            mView.resetPage();
            mView.setLoadingIndicator(true);
            loadMore(0);
        } else {
            mView.setLoadingIndicator(false);
        }
    }

    @Override
    public boolean loadMore(int page) {
        if (BusinessUtil.isRelease(mSub)) {
            // Callers pass a zero-based page and the API takes a one-based one, so loadMore(0)
            // requests page 1.
            page++;
            LogManager.d(TAG, "To Load More " + page + " page");
            mSub = mApiService.getRank(Constants.GAME_RANK_ID, 20, page, true)
                    .map(BusinessUtil.result2List(AppMeta.class))
                    .flatMap(BusinessUtil.listToOneByOne(AppMeta.class))
                    .subscribeOn(Schedulers.io())
                    .filter(BusinessUtil.filterChargeApp())
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BusinessUtil.createLoadMoreObserver(mView.getCallback(), this));
            return true;
        }
        // Returning false tells the caller that no request started because one is already running.
        return false;
    }

    @Override
    public void onCompleted() {
        mView.setLoadingIndicator(false);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // A failure only stops the spinner; the rows already loaded stay, and mSub is left for the
        // load-more observer to handle.
        mView.setLoadingIndicator(false);
    }

    @Override
    public void onNext(List<? extends Visible> result) {
        int oldSize = mVisibleMetas.size();
        mVisibleMetas.addAll(result);
        // The first batch shows the whole list. Later batches report only the new range: with 20
        // rows present and 18 new, the view gets notifyDataAdded(20, 18).
        if (oldSize == 0) {
            mView.showResults(mVisibleMetas);
        } else {
            if (!Utils.isEmpty(result)) {
                mView.notifyDataAdded(oldSize, result.size());
            }
        }
    }
}
