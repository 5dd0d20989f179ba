/*
 * Contract between the pack dialog and its presenter: the presenter loads apps and hands the
 * filtered list to the view's showResults.
 */
package com.lorrelix.softcenter.ui.pack;

import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;

import java.util.List;

public interface PackContact {

    interface Presenter extends BasePresenter {
    }

    interface View extends BaseView<Presenter> {
        void showResults(List<AppMeta> metas);
    }
}
