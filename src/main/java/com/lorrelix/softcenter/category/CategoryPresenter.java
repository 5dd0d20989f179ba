/*
 * Loads the category screen in two stages. Page 0 fetches the category list, wraps it in one
 * grouped row, then fetches apps for category 0. Each later page n fetches apps for category n. A
 * single Subscription, mSub, acts as a gate: while it has not been released, refresh and loadMore
 * do nothing. Network work runs on the io scheduler and results arrive on the main thread in
 * onNext, which attaches the apps to the current category and appends that category as a new row.
 */
package com.lorrelix.softcenter.category;

import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.api.ApiService;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.ListBean;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.CategoryMeta;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.factories.VisibleItemTypeFactory;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class CategoryPresenter implements CategoryContract.Presenter, Observer<List<AppMeta>> {

    private static final String TAG = CategoryPresenter.class.getSimpleName();
    private CategoryContract.View mView;
    private Subscription mSub;
    /**
     * Rows given to the view: index 0 is the grouped category list, followed by one CategoryMeta
     * for each page whose app list was not empty.
     */
    private volatile List<Visible> mVisibleMetas;
    private volatile List<CategoryMeta> mCategoryMetas;

    /**
     * Index of the category whose apps are being fetched; onNext reads it to know which row to
     * fill.
     */
    private int mCurrent;

    public CategoryPresenter(CategoryContract.View view) {
        this.mView = view;
        mView.setPresenter(this);
        mCategoryMetas = new ArrayList<>();
        mVisibleMetas = new ArrayList<>();
    }

    @Override
    public void subscribe() {
        refresh();
    }

    @Override
    public void unSubscribe() {
        BusinessUtil.release(mSub);
    }

    @Override
    public void refresh() {
        // A request in flight cancels this refresh, and the indicator is simply switched off.
        if (!BusinessUtil.isRelease(mSub)) {
            mView.setLoadingIndicator(false);
            return;
        }
        // Rows are cleared and reported as removed before paging is reset, so the adapter's count
        // matches the empty list. For example, 4 shown rows produce notifyDataRemove(0, 4).
        int count = mVisibleMetas.size();
        if (count > 0) {
            mVisibleMetas.clear();
            mCategoryMetas.clear();
            mView.notifyDataRemove(0, count);
        }
        mView.resetPage();
        mView.setLoadingIndicator(true);
        loadMore(0);
    }

    @Override
    public boolean loadMore(int page) {
        // Returning false tells the load-more caller that this page was not started.
        if (!BusinessUtil.isRelease(mSub)) {
            return false;
        }
        LogManager.d(TAG, "To load more " + page + " page");
        ApiService api = ApiManager.getApiService(BaseApp.sContext);
        // load categories
        if (page == 0) {
            mSub = api.getListCategory(Constants.GAME_CATEGORY_ID, 1)
                    .subscribeOn(Schedulers.io())
                    .map(BusinessUtil.<CategoryMeta>result2List(CategoryMeta.class))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(metas -> {
                        // Appended to the shared list rather than replacing it, because the
                        // ListBean below holds this same list object.
                        mCategoryMetas.addAll(metas);
                        ListBean<CategoryMeta> listBean = new ListBean<>();
                        listBean.setList(mCategoryMetas);
                        listBean.setType(VisibleItemTypeFactory.CATEGORY_LIST_ITEM);
                        mVisibleMetas.add(listBean);
                        // Starts the first app request from inside this callback, which reassigns
                        // mSub. onCompleted then hides the loading indicator.
                        loadMetas(page);
                    }, this::onError, this::onCompleted);
        } else {
            loadMetas(page);
        }

        return true;
    }

    private void loadMetas(int page) {
        // Past the last category, paging ends. With 5 categories, page 5 reaches here and the
        // callback's noData is called.
        if (page >= mCategoryMetas.size()) {
            onCompleted();
            mView.getCallback().noData();
        } else {
            mCurrent = page;
            CategoryMeta meta = mCategoryMetas.get(mCurrent);
            // Marks the category so it is shown as a single category row rather than inside the
            // grouped list.
            meta.setType(VisibleItemTypeFactory.GAME_CATEGORY_ITEM);
            ApiService api = ApiManager.getApiService(BaseApp.sContext);
            // The observer from createLoadMoreObserver wraps this presenter together with the
            // view's load-more callback.
            mSub = api.getAppCategory(meta.getCategoryId(), 4, 1)
                    .subscribeOn(Schedulers.io())
                    .map(BusinessUtil.<AppMeta>result2List(AppMeta.class))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BusinessUtil.createLoadMoreObserver(mView.getCallback(), this));
        }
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
    public void onNext(List<AppMeta> list) {
        // An empty app list adds no row for this category.
        if (list.size() > 0) {
            if (mCurrent < mCategoryMetas.size()) {
                CategoryMeta meta = mCategoryMetas.get(mCurrent);
                meta.setFeatures(list);
                int count = mVisibleMetas.size();
                mVisibleMetas.add(meta);
                // The first category goes through showResults, which covers the grouped row and
                // this one. Later categories are inserted at the previous size. For example, with
                // 3 rows present, page 3 notifies one row added at position 3.
                if (mCurrent == 0) {
                    mView.showResults(mVisibleMetas);
                } else {
                    if (!Utils.isEmpty(list)) {
                        mView.notifyDataAdded(count, 1);
                    }
                }
            }
        }
    }
}
