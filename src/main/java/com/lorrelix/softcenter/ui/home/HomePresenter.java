/*
 * Loads the home feed with RxJava and feeds it to the view page by page. Page one merges several
 * requests into a single list: a banner, recommended cards, an optional install reminder, a daily
 * set of up to four, one video and a classics set. Later pages each request four recommended apps.
 * A new request is started only when BusinessUtil.isRelease reports mSub as released. The
 * load-more observer built from the view's callback is given this presenter as its Observer, and
 * onNext appends results to mVisibleMetas and tells the view which range changed.
 */
package com.lorrelix.softcenter.ui.home;

import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.api.ApiService;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.ListBean;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.bean.meta.ShutFigureMeta;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static com.lorrelix.softcenter.factories.VisibleItemTypeFactory.CARD_APP_ITEM;
import static com.lorrelix.softcenter.factories.VisibleItemTypeFactory.CLASSICS_SET_ITEM;
import static com.lorrelix.softcenter.factories.VisibleItemTypeFactory.EVEY_DAY_ITEM;
import static com.lorrelix.softcenter.factories.VisibleItemTypeFactory.LOCAL_REMIND_INSTALL;
import static com.lorrelix.softcenter.factories.VisibleItemTypeFactory.SHUT_FIGURE_ITEM;
import static com.lorrelix.softcenter.factories.VisibleItemTypeFactory.VIDEO_APP_ITEM;

public class HomePresenter implements HomeContract.Presenter, Observer<List<? extends Visible>> {
    private static final String TAG = HomePresenter.class.getSimpleName();
    private final HomeContract.View mView;

    private Subscription mSub;
    private ApiService mApiService;
    /**
     * Every row the presenter has delivered, in display order; this is the list handed to
     * showResults and grown by onNext.
     */
    private List<Visible> mVisibleMetas;

    /**
     * Registers itself with the view at once, so constructing the presenter is enough to wire the
     * pair.
     */
    public HomePresenter(HomeContract.View view) {
        this.mView = view;
        mView.setPresenter(this);
        mApiService = ApiManager.getApiService(BaseApp.sContext);
        mVisibleMetas = new ArrayList<>();

    }

    @Override
    public void subscribe() {
        // Page counting starts from zero, so this requests page one, the merged home feed.
        loadMore(0);
    }

    @Override
    public void unSubscribe() {
        BusinessUtil.release(mSub);
    }

    @Override
    public void refresh() {
        // Refresh runs only when no request is active; otherwise the spinner is hidden and the
        // running request is left alone.
        if (BusinessUtil.isRelease(mSub)) {
            //刷新之前清除所有旧的数据
            int count = mVisibleMetas.size();
            // Old rows are cleared before the new load. For example, with 12 rows shown the view
            // gets notifyDataRemove(0, 12); with no rows nothing is sent.
            if (count > 0) {
                mVisibleMetas.clear();
                mView.notifyDataRemove(0, count);
            }
            // Resets the adapter's paging state before page one is requested again.
            mView.resetPage();


            mView.setLoadingIndicator(true);
            loadMore(0);
        } else {
            mView.setLoadingIndicator(false);
        }
    }

    @Override
    public boolean loadMore(int currentPage) {
        // A request still held in mSub blocks a new one, and the false result tells the caller
        // nothing started.
        if (!BusinessUtil.isRelease(mSub)) {
            return false;
        }
        // currentPage is the last page loaded: 0 becomes page 1, and 2 becomes page 3.
        int page = currentPage + 1;
        LogManager.d(TAG, "To Load More " + page + " page");

        // Page one is the composite home feed; any later page is a plain four-item request.
        if (page == 1) {
            //1.轮播广告
            Observable<ListBean<ShutFigureMeta>> shutFigure = mApiService.getNewAdCategory(3, Constants.SHUT_FIGURE_ID, 1, 20)
                    .map(BusinessUtil.result2ListData(ShutFigureMeta.class))
                    .map(f -> {
                        // The whole banner list travels as one ListBean row tagged
                        // SHUT_FIGURE_ITEM.
                        f.setType(SHUT_FIGURE_ITEM);
                        return f;
                    });


            //2.推荐
            Observable<AppMeta> recommend = mApiService.getNewAppCategory(Constants.SELECTED_APP_ID, 1, 20)
                    .map(BusinessUtil.result2List(AppMeta.class))
                    .flatMap(BusinessUtil.listToOneByOne(AppMeta.class))
                    .map(f -> {
                        // Recommended apps are split into single rows, each tagged CARD_APP_ITEM.
                        f.setType(CARD_APP_ITEM);
                        return f;
                    });

            //3.如果本地有游戏未安装，提醒安装
            Observable<ListBean<LocalAppMeta>> remindInstall = null;
            Observable<List<LocalAppMeta>> remind = BusinessUtil.getNotInstallObservable(BaseApp.sContext);
            // The reminder source is optional; when it is null it is simply left out of the merge
            // below.
            if (remind != null) {
                remindInstall = remind.flatMap(list -> {
                    if (list.size() == 0) {
                        return null;
                    }
                    // A non-empty list of local apps becomes one LOCAL_REMIND_INSTALL row.
                    ListBean<LocalAppMeta> localAppMetaListBean = new ListBean<>();
                    localAppMetaListBean.setList(list);
                    localAppMetaListBean.setType(LOCAL_REMIND_INSTALL);
                    return Observable.just(localAppMetaListBean);
                });
            }

            //4.每日推荐
            Observable<ListBean<AppMeta>> everyDay = mApiService.getNewAppCategory(Constants.RECOMMEND_APP_LIST, page, 20)
                    .map(BusinessUtil.result2List(AppMeta.class))
                    .flatMap(BusinessUtil.listToOneByOne(AppMeta.class))
                    .filter(BusinessUtil.filterChargeApp())
                    .filter(BusinessUtil.filterInstalled())
                    .take(4)
                    .toList()
                    .flatMap(list -> {
                        // After the filterChargeApp and filterInstalled filters, at most the first
                        // four remaining apps are gathered into one EVEY_DAY_ITEM row. The page
                        // requested here is always 1.
                        ListBean<AppMeta> bean = new ListBean<>();
                        bean.setList(list);
                        bean.setType(EVEY_DAY_ITEM);
                        return Observable.just(bean);
                    });


            //5.视频
            Observable<AppMeta> video= mApiService.getNewAppCategory(Constants.HOME_PAGE_VIDEO_CATEGORY_ID,1,1)
                            .map(BusinessUtil.result2List(AppMeta.class))
                            .flatMap(BusinessUtil.listToOneByOne(AppMeta.class))
                            .map(appMeta -> {
                                // The request asks for a single item, which is tagged
                                // VIDEO_APP_ITEM.
                                appMeta.setType(VIDEO_APP_ITEM);
                                return appMeta;
                            });
            //6.经典套装
            Observable<ListBean<AppMeta>> classics = mApiService.getNewAppCategory(Constants.HOME_CLASSIC_CATEGORY_ID, 1, 20)
                    .map(BusinessUtil.result2List(AppMeta.class))
                    .flatMap(BusinessUtil.listToOneByOne(AppMeta.class))
                    .filter(BusinessUtil.filterChargeApp())
                    .filter(BusinessUtil.filterInstalled())
                    .toList()
                    .map(classicsMetas -> {
                        // Unlike the daily set, the classics set keeps every filtered app, wrapped
                        // in one CLASSICS_SET_ITEM row.
                        ListBean<AppMeta> bean = new ListBean<>();
                        bean.setList(classicsMetas);
                        bean.setType(CLASSICS_SET_ITEM);
                        return bean;
                    });




            Observable<Visible> appObservable = Observable.merge(shutFigure, recommend);

            if (remindInstall != null) {
                appObservable = Observable.merge(appObservable,remindInstall);
            }
            // Because toList follows the merge, the view gets one onNext with all page-one rows
            // only after every source completes. Merge passes items on as each source emits them,
            // so row order follows emission order rather than this listing.
            appObservable=Observable.merge(appObservable,everyDay,video,classics);
            // The requests are subscribed on the io scheduler, and results are delivered on the
            // main thread, where the view is updated.
            mSub = appObservable
                    .subscribeOn(Schedulers.io())
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BusinessUtil.createLoadMoreObserver(mView.getCallback(), this));
        } else {
            //其余页每页四个应用
            mSub = mApiService.getNewAppCategory(Constants.RECOMMEND_APP_LIST, page, 4)
                    .map(BusinessUtil.result2List(AppMeta.class))
                    .flatMap(BusinessUtil.listToOneByOne(AppMeta.class))
                    .filter(BusinessUtil.filterChargeApp())
                    .filter(BusinessUtil.filterInstalled())
                    .subscribeOn(Schedulers.io())
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BusinessUtil.createLoadMoreObserver(mView.getCallback(), this));
        }
        // True means a request was started in either branch. Later pages ask for four items and
        // may deliver fewer after the charge and installed filters.
        return true;
    }

    @Override
    public void onCompleted() {
        //数据加载完毕
        mView.setLoadingIndicator(false);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // Both errors and completion hide the refresh spinner.
        mView.setLoadingIndicator(false);
    }

    @Override
    public void onNext(List<? extends Visible> visibleMetas) {

        // lastIndex is where the new rows start. When the list was empty, the whole list goes out
        // through showResults; otherwise only the added range is announced, so 10 rows plus 3 new
        // ones gives notifyDataAdded(10, 3).
        int lastIndex = mVisibleMetas.size();
        mVisibleMetas.addAll(visibleMetas);

        if (lastIndex == 0) {
            mView.showResults(mVisibleMetas);
        } else if (!Utils.isEmpty(visibleMetas)) {
            mView.notifyDataAdded(lastIndex, visibleMetas.size());
        }
    }
}
