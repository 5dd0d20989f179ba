/*
 * Defines how the Mine tab's view and presenter talk: the presenter loads account, update,
 * download and APK data and pushes the results back through the view's show and fill methods.
 */
package com.lorrelix.softcenter.ui.mine;

import android.app.Activity;

import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.mvp.BasePresenter;
import com.lorrelix.softcenter.mvp.BaseView;

import java.util.List;

public interface MineContract {
    interface Presenter extends BasePresenter{
        void fetchUpdatable();

        void updateUnFinishTask();

        void switchAccount();
    }
    interface View extends BaseView<Presenter>{
        void fillProfile(AccountManager.UserProfile profile);

        Activity getActivity();

        void showUpdatableCount(List<String> icons);

        void showApkCount(int count);

        void showDmCount(int count);
    }
}
