/*
 * Pairs the home screen's view, which shows, patches and pages the row list, with the presenter
 * that refreshes it and loads pages.
 */
package com.lorrelix.softcenter.ui.home;

import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;
import com.lorrelix.softcenter.recycler.GetLoadMoreCallback;
import com.lorrelix.softcenter.recycler.Visible;

import java.util.List;

public interface HomeContract {
    interface View extends BaseView<Presenter>, GetLoadMoreCallback {
        void initView();

        void setLoadingIndicator(boolean active);

        void showResults(List<Visible> visibles);

        void notifyDataRemove(int start, int count);

        void notifyDataAdded(int start, int count);

        void resetPage();
    }

    interface Presenter extends BasePresenter {
        void refresh();

        /**
         * Implementations answer whether a load actually started; HomePresenter declines while its
         * previous request is still held.
         */
        boolean loadMore(int page);
    }
}
