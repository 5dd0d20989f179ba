/*
 * Defines the MVP pair for a paged comment list: the View renders lists, is told of inserted or
 * removed ranges and supplies the app id and load-more callback, while the Presenter loads pages
 * on request.
 */
package com.lorrelix.softcenter.ui.comspage;

import com.lorrelix.softcenter.bean.meta.CommentMeta;
import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;
import com.lorrelix.softcenter.recycler.GetLoadMoreCallback;

import java.util.List;

/**
 * 评论列表MVP
 */

public interface CommentsContract {

    interface View extends BaseView<Presenter>, GetLoadMoreCallback {
        void showResult(List<CommentMeta> sResult);

        void notifyAdded(int postionStart, int itemCount);

        void notifyRemoved(int positionStart, int itemCount);

        int getAppId();
    }

    interface Presenter extends BasePresenter {
        boolean onLoadMore(int page);
    }
}
