/*
 * Pairs the presenter and view interfaces of the category screen. The view triggers refresh and
 * paged loadMore; the presenter answers with loading state, full results, or ranges of inserted or
 * removed rows. The interfaces have no modifier, so they are visible only inside this package.
 */
package com.lorrelix.softcenter.category;

import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;
import com.lorrelix.softcenter.recycler.GetLoadMoreCallback;
import com.lorrelix.softcenter.recycler.Visible;

import java.util.List;

public class CategoryContract {
    interface Presenter extends BasePresenter {
        void refresh();

        /**
         * Returns false when no load was started, which the load-more machinery receives through
         * the view.
         */
        boolean loadMore(int page);
    }

    interface View extends BaseView<Presenter>, GetLoadMoreCallback {
        void initView();

        void setLoadingIndicator(boolean active);

        void showResults(List<Visible> metas);
        void notifyDataAdded(int position,int count);
        void notifyDataRemove(int position,int count);
        /**
         * Resets the page counter kept by the load-more callback, so paging starts again from 0.
         */
        void resetPage();
    }

}
