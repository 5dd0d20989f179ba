package com.lorrelix.softcenter.ui.apk;

import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;

import java.util.List;

/**
 * Defines the calls between the APK manager screen and its presenter: the view shows loading,
 * empty and list states and asks for confirmation, while the presenter scans, checks and deletes.
 */
public interface ApkContract {

    interface View extends BaseView<Presenter> {

        void showLoading();

        void showEmpty();

        void updateAppMetas(List<LocalAppMeta> metas);

        /**
         * has highlights clean-all; all sets the select-all box.
         */
        void enableCleanAll(boolean has, boolean all);

        void confirmDeleteNotInstalledApk(List<LocalAppMeta> metas);

    }

    interface Presenter extends BasePresenter {

        void cleanAll();

        void checkAll(boolean check);

        void confirmDelete(List<LocalAppMeta> metas);

        void onItemCheckStateChanged();

    }
}
