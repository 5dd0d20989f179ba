/*
 * Pairs the updatable-apps view, with its loading, result and empty states, with a presenter that
 * adds no methods to BasePresenter.
 */
package com.lorrelix.softcenter.ui.updatable;

import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;

import java.util.List;

public interface UpdatableContract {

    interface View extends BaseView<Presenter> {
        void showResult(List<AppMeta> appMetas);
        void showLoading();
        void showEmptyView();
    }

    interface Presenter extends BasePresenter {
    }
}
