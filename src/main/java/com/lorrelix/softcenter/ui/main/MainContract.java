/*
 * Pairs the main screen's view and presenter types; the view must build its widgets in initView.
 */
package com.lorrelix.softcenter.ui.main;

import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;

public class MainContract {
    interface Presenter extends BasePresenter {
    }

    interface View extends BaseView<Presenter> {

        void initView();
    }
}
