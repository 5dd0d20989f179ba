package com.lorrelix.softcenter.ui.rank;

import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;

/**
 * Pairs the rank tab's view with its presenter; the rank pages load their own lists.
 */
public interface RankContract {

    interface Presenter extends BasePresenter {
    }

    interface View extends BaseView<Presenter> {
    }
}
