/*
 * Pairs the detail screen with its presenter: the view supplies the app id and then receives
 * either data through fillData or a close request.
 */
package com.lorrelix.softcenter.ui.detail;

import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;

public interface DetailContract {
    interface View extends BaseView<Presenter> {

        int getAppId();

        void fillData(AppMeta data);

        void initView();

        void close();

    }

    interface Presenter extends BasePresenter {

    }
}
