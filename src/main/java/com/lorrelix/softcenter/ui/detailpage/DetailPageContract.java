/*
 * Pairs the detail page view and presenter: the presenter reads the app id from the view, then
 * pushes detail data and recommendation pages back to it, while the view forwards load-more
 * requests to loadMoreRecommends.
 */
package com.lorrelix.softcenter.ui.detailpage;

import com.lorrelix.softcenter.bean.meta.AppDetailMeta;
import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;
import com.lorrelix.softcenter.recycler.GetLoadMoreCallback;
import com.lorrelix.softcenter.recycler.Visible;

import java.util.List;

public interface DetailPageContract {

    interface View extends BaseView<Presenter>, GetLoadMoreCallback{

        int getAppId();

        void setupDetailInfos(AppDetailMeta data);

        void showRecommends(List<Visible> data);

        /**
         * Start is the list size before the batch was appended and itemNum is the batch size.
         */
        void notifyRecDataAdded(int start, int itemNum);
    }

    interface Presenter extends BasePresenter{

        boolean loadMoreRecommends(int nextPage);
    }

}
