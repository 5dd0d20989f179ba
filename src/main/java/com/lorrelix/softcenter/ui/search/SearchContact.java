/*
 * Defines the contract between the search screen and its presenter. The View side also acts as a
 * load-more listener and exposes the paging callback, so the presenter can reset paging and wrap
 * its observers with that callback.
 */
package com.lorrelix.softcenter.ui.search;

import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;
import com.lorrelix.softcenter.recycler.GetLoadMoreCallback;
import com.lorrelix.softcenter.recycler.LoadMoreListener;

import java.util.List;

/**
 * 搜索页面的Contract
 */

public interface SearchContact {

    interface Presenter extends BasePresenter {
        /**
         * 是否有改变
         */
        void onTextChanged(String changed);

        /**
         * 加载更多
         */
        boolean onLoadMore(int page);

        /**
         * 搜索
         */
        void search();

        /**
         * 加载推荐词
         */
        void loadSearchKeyRec();
    }

    interface View extends BaseView<Presenter>, LoadMoreListener, GetLoadMoreCallback {

        void enableDelete(boolean enable);

        void showResult(List<AppMeta> metas);

        /**
         * start and count index into the list last given to showResult.
         */
        void notifyAdded(int start, int count);

        /**
         * The presenter calls this with start 0 and the full old size when it clears its results.
         */
        void notifyRemove(int start, int count);

        void setSearchKeyRecVisible(boolean visible);

        void setSearchKeyRec(List<String> keyList);
    }
}
