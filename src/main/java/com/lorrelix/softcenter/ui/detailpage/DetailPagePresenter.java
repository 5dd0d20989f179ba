/*
 * Loads an app's detail and its related apps for the detail page view, running each request on the
 * io scheduler and delivering results on the Android main thread. subscribe fetches the detail and
 * sends it to setupDetailInfos. loadMoreRecommends fetches one page of related apps, splits it
 * into single AppMeta items, filters them with a function built over mRecAppMetas and regroups
 * them into a list. That list goes to an observer that BusinessUtil builds from the view's
 * load-more callback and this presenter, and onNext appends each batch to mRecAppMetas before
 * telling the view. All requests go into one CompositeSubscription, which unSubscribe clears.
 */
package com.lorrelix.softcenter.ui.detailpage;

import android.support.v4.app.Fragment;

import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.api.ApiService;
import com.lorrelix.softcenter.bean.meta.AppDetailMeta;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DetailPagePresenter implements DetailPageContract.Presenter, Observer<List<? extends Visible>> {

    private static final String TAG = DetailPagePresenter.class.getSimpleName();
    private DetailPageContract.View mView;
    private CompositeSubscription mSubs;
    private Subscription mSub;
    private ApiService mApiService;

    /**
     * Holds every recommendation received so far; this same list is what showRecommends receives.
     */
    private List<Visible> mRecAppMetas;
    private final Func1<AppMeta, Boolean> mFilterFunc;

    public DetailPagePresenter(DetailPageContract.View view) {
        this.mView = view;
        this.mView.setPresenter(this);
        mRecAppMetas = new ArrayList<>();
        mSubs = new CompositeSubscription();
        // The filter is built over the same list instance that onNext grows.
        mFilterFunc = BusinessUtil.createFilterFunc(mRecAppMetas);
        this.mApiService = ApiManager.getApiService(((Fragment)view).getActivity());
    }

    @Override
    public void subscribe() {
        final Subscription sb = mApiService.getAppDetail(mView.getAppId(), 1, 20, true)
                .subscribeOn(Schedulers.io())
                .map(BusinessUtil.<AppDetailMeta>result2Data(AppDetailMeta.class))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mView::setupDetailInfos, Throwable::printStackTrace);
        mSubs.add(sb);
        // Emptying the accumulated list makes the next onNext batch count as the first one, so it
        // goes through showRecommends.
        mRecAppMetas.clear();
    }

    @Override
    public boolean loadMoreRecommends(int nextPage) {
        if(!BusinessUtil.isRelease(mSub)){
            // 假定只进行一个加载更多任务
            return false;
        }
        LogManager.d(TAG, "To load more " + nextPage + " page");
        // Only the latest page request is kept in mSub, and isRelease checks it before another
        // request is allowed.
        mSub = mApiService.getRelateList(mView.getAppId(), 5, nextPage)
                .subscribeOn(Schedulers.io())
                .map(BusinessUtil.<AppMeta>result2List(AppMeta.class))
                .flatMap(BusinessUtil.listToOneByOne(AppMeta.class))
                .filter(mFilterFunc)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BusinessUtil.createLoadMoreObserver(mView.getCallback(), this));
        mSubs.add(mSub);
        return true;
    }

    @Override
    public void onCompleted() {
        // Do Nothing
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onNext(List<? extends Visible> result) {
        // For example, with 5 items held and a batch of 3, the view is told that items 5 to 7 were
        // inserted; when the list was empty, the whole list is shown instead, and an empty first
        // batch makes showRecommends hide the section.
        int size = mRecAppMetas.size();
        mRecAppMetas.addAll(result);
        if(size == 0){
            // 第一次获取数据，显示出来
            mView.showRecommends(mRecAppMetas);
        }else if(!Utils.isEmpty(result)){
            mView.notifyRecDataAdded(size, result.size());
        }
    }

    @Override
    public void unSubscribe() {
        // clear unsubscribes every request added so far, including a page load still in flight,
        // and leaves the composite usable for a later subscribe.
        mSubs.clear();
    }

}
