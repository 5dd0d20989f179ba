/*
 * Pairs a view that only displays the four switch states with a presenter that receives the user's
 * toggles; each side reaches the other through setPresenter and the presenter's constructor.
 */
package com.lorrelix.softcenter.ui.settings;

import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;

public interface SettingContract {

    interface View extends BaseView<Presenter> {
        void setAutoInstall(boolean auto);
        void setAutoDeleteApk(boolean enable);
        void setAutoOpen(boolean enable);
        void setRootInstall(boolean enable);
    }

    interface Presenter extends BasePresenter {
        void onAutoInstallCheck(boolean check);
        void onAutoOpenCheck(boolean check);
        void onDeleteApkAfterInstalledCheck(boolean check);
        void onRootInstallCheck(boolean check);
    }


}
