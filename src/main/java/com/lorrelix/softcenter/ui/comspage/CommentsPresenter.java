/*
 * Loads an app's comments ten per page and feeds them to the view. subscribe clears the held list
 * and asks for the first page. onLoadMore refuses while the previous subscription is not released,
 * otherwise it requests the next page, maps the reply to a list and delivers it on the main thread
 * through an observer that also reports to the view's load-more callback. onNext shows the first
 * list whole and appends later ones.
 */
package com.lorrelix.softcenter.ui.comspage;

import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.CommentMeta;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 评论列表P
 */

public class CommentsPresenter implements CommentsContract.Presenter, Observer<List<CommentMeta>> {
    private CommentsContract.View mView;

    private Subscription mSub;
    private List<CommentMeta> mData;

    public CommentsPresenter(CommentsContract.View mView) {
        this.mView = mView;
        this.mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        mData = null;
        onLoadMore(0);
    }

    @Override
    public boolean onLoadMore(int page) {
        // a request is still running
        if (!BusinessUtil.isRelease(mSub)) {
            return false;
        }
        // The adapter's page numbers start at 0 and are sent as page + 1, so page 0 requests
        // server page 1, with 10 items per page.
        mSub = ApiManager.getApiService(BaseApp.sContext)
                .getUserComments(mView.getAppId(), page + 1, 10)
                .subscribeOn(Schedulers.io())
                .map(BusinessUtil.result2List(CommentMeta.class))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BusinessUtil.createLoadMoreObserver(mView.getCallback(), this));
        return true;
    }

    @Override
    public void unSubscribe() {
        BusinessUtil.release(mSub);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Errors only show a toast; mData and the shown list stay as they were.
        AppUtils.showShortToast(BaseApp.sContext, R.string.please_connect_work);
    }

    @Override
    public void onNext(List<CommentMeta> result) {
        if (mData == null) {
            // mData is the same list the adapter shows, so addAll and notifyAdded keep them in
            // step. For example, 10 shown items plus a 10-item page gives notifyAdded(10, 10); an
            // empty later page changes nothing.
            mData = result;
            mView.showResult(mData);
        } else {
            if (result.size() > 0) {
                int size = mData.size();
                mData.addAll(result);
                mView.notifyAdded(size, result.size());
            }
        }
    }
}
