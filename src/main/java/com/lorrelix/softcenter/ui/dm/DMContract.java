/*
 * Defines how the download manager screen and its presenter talk. The view can switch to a loading
 * state, an empty state or two task sections, and the presenter adds nothing beyond BasePresenter.
 */
package com.lorrelix.softcenter.ui.dm;

import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;

import java.util.List;

public interface DMContract {

    interface View extends BaseView<Presenter> {

        void showLoadingView();

        void showEmptyView();

        void updateUninstalledTask(List<AppMeta> appMetas);

        void updateRunningTask(List<AppMeta> appMetas);
    }

    interface Presenter extends BasePresenter {
    }
}
