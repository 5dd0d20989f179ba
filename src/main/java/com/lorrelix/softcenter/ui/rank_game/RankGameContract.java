/*
 * Pairs the game rank page's view with its presenter. The presenter refreshes the list or loads a
 * further page, and the view shows the items and reports ranges added or removed.
 */
package com.lorrelix.softcenter.ui.rank_game;

import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;
import com.lorrelix.softcenter.recycler.GetLoadMoreCallback;
import com.lorrelix.softcenter.recycler.Visible;

import java.util.List;

public interface RankGameContract {

    interface Presenter extends BasePresenter {

        void refresh();

        boolean loadMore(int currentPage);
    }

    /**
     * Unlike the app rank view, this view offers no category getter.
     */
    interface View extends BaseView<Presenter>, GetLoadMoreCallback {

        void initView();

        void setLoadingIndicator(boolean active);

        void showResults(List<Visible> metas);

        void notifyDataAdded(int start, int count);

        void notifyDataRemove(int start, int count);

        void resetPage();
    }
}
