/*
 * Runs app searches one page of 20 at a time and collects the rows in mVisibles. When a search
 * yields nothing or fails, it switches to a list of recommended apps. mSub is the single paging
 * request; a new keyword or a search press releases it, clears the rows and restarts paging at
 * page 0. mFirstPageEmpty decides whether later pages come from the search or from the
 * recommendations. mRecSub separately loads the names of apps that are not installed, and those
 * names become keyword tags.
 */
package com.lorrelix.softcenter.ui.search;

import android.text.TextUtils;

import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.api.ApiService;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 搜索的Presenter
 */

public class SearchPresenter implements SearchContact.Presenter, Observer<List<AppMeta>> {

    private SearchContact.View mView;
    private Subscription mSub;
    private Subscription mRecSub;
    private String mSearchKey;
    private List<AppMeta> mVisibles;
    /**
     * It is built over mVisibles. The list is only ever cleared and refilled, never reassigned, so
     * the filter always sees the current rows.
     */
    private Func1<AppMeta, Boolean> mFilterFunc;
    /**
     * This is true once a search produced no rows or failed. After that, load-more pages come from
     * loadEmptyRec instead of searchApp.
     */
    private boolean mFirstPageEmpty;

    public SearchPresenter(SearchContact.View view) {
        mView = view;
        mView.setPresenter(this);
        mVisibles = new ArrayList<>();
        mFilterFunc = BusinessUtil.createFilterFunc(mVisibles);
    }

    @Override
    public void subscribe() {
        loadSearchKeyRec();
    }

    @Override
    public void unSubscribe() {
        BusinessUtil.release(mSub);
        BusinessUtil.release(mRecSub);
    }

    @Override
    public void onTextChanged(String changed) {
        // A repeated key is ignored, and the first call always passes because mSearchKey starts
        // null.
        if (mSearchKey == null || !mSearchKey.equals(changed)) {
            mSearchKey = changed;
            // An empty key only hides the delete button; the current rows and any running request
            // are kept.
            if (mSearchKey.isEmpty()) {
                mView.enableDelete(false);
            } else {
                mView.enableDelete(true);
                if (!BusinessUtil.isRelease(mSub)) {
                    BusinessUtil.release(mSub);
                }
                // Old rows are removed and load-more paging restarts before the new search, so its
                // first page arrives to an empty list and goes through showResult.
                int removeSize = mVisibles.size();
                mVisibles.clear();
                mView.notifyRemove(0, removeSize);
                mView.getCallback().resetPage();
                searchApp(0);
            }
        }
    }

    @Override
    public boolean onLoadMore(int page) {
        // A page loads only when no request is running and there is either a keyword or the
        // recommendation fallback.
        if (BusinessUtil.isRelease(mSub) && (mFirstPageEmpty || !TextUtils.isEmpty(mSearchKey))) {
            if (mFirstPageEmpty) {
                loadEmptyRec(page);
            } else {
                searchApp(page);
            }
            return true;
        }
        return false;
    }

    /**
     * 根据关键之进行搜索
     */
    private void searchApp(int page) {
        // With an empty key nothing is requested, and mSub keeps its previous value.
        if (!TextUtils.isEmpty(mSearchKey)) {
            // Starting a real search leaves fallback mode, so later pages search again.
            mFirstPageEmpty = false;
            // The zero-based page becomes one-based for the API, so the first page asks for page
            // 1.
            mSub = ApiManager.getApiService(BaseApp.sContext)
                    .getSearchApps(mSearchKey, 20, page + 1)
                    .subscribeOn(Schedulers.io())
                    .map(BusinessUtil.result2List(AppMeta.class))
                    .flatMap(BusinessUtil.listToOneByOne(AppMeta.class))
                    .filter(BusinessUtil.filterChargeApp())
                    .filter(mFilterFunc)
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BusinessUtil.createLoadMoreObserver(mView.getCallback(), this));
        }
    }

    /**
     * 当没有结果的时候，去显示一些推荐的应用
     */
    private void loadEmptyRec(int page) {
        ApiService apiService = ApiManager.getApiService(BaseApp.sContext);
        // This call takes the page before the size, the reverse of getSearchApps.
        mSub = apiService.getNewAppCategory(Constants.RECOMMEND_APP_LIST, page + 1, 20)
                .map(BusinessUtil.result2List(AppMeta.class))
                .flatMap(BusinessUtil.listToOneByOne(AppMeta.class))
                .filter(BusinessUtil.filterChargeApp())
                .subscribeOn(Schedulers.io())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BusinessUtil.createLoadMoreObserver(mView.getCallback(), this));
    }

    @Override
    public void search() {
        // Unlike onTextChanged, this reruns the same key, which restarts results from page one.
        if (!BusinessUtil.isRelease(mSub)) {
            BusinessUtil.release(mSub);
        }
        int removeSize = mVisibles.size();
        mVisibles.clear();
        mView.notifyRemove(0, removeSize);
        mView.getCallback().resetPage();
        searchApp(0);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // Only the first failure switches to recommendations. A failure while already in fallback
        // mode loads nothing more.
        if (!mFirstPageEmpty) {
            mFirstPageEmpty = true;
            loadEmptyRec(0);
        }
    }

    @Override
    public void onNext(List<AppMeta> appMetas) {
        // The first non-empty batch shows the whole list and later ones report only the new range.
        // A null or empty batch changes nothing here.
        if (appMetas != null && appMetas.size() > 0) {
            int oldSize = mVisibles.size();
            mVisibles.addAll(appMetas);
            if (oldSize == 0) {
                mView.showResult(mVisibles);
            } else {
                mView.notifyAdded(oldSize, appMetas.size());
            }
        }
        // If a search page leaves the list empty, the first recommendation page is loaded. Because
        // the list is still empty, those rows arrive through showResult.
        if (!mFirstPageEmpty && mVisibles.size() <= 0) {
            mFirstPageEmpty = true;
            loadEmptyRec(0);
        }
    }

    @Override
    public void loadSearchKeyRec() {
        // When this returns null, no keyword tags are loaded.
        Observable<List<LocalAppMeta>> observable = BusinessUtil.getNotInstallObservable(BaseApp.sContext);
        if (observable != null) {
            mRecSub = observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(localAppMetas -> {
                        if (localAppMetas != null && localAppMetas.size() > 0) {
                            List<String> appList = new ArrayList<>();
                            for (LocalAppMeta appMeta : localAppMetas) {
                                // Each app's display name becomes one keyword tag.
                                appList.add(appMeta.getName());
                            }
                            mView.setSearchKeyRec(appList);
                        }
                    }, Throwable::printStackTrace);
        }
    }
}
