/*
 * Renders the Mine tab: the signed-in user's profile, badges counting updatable apps, unfinished
 * downloads and valid APK files, and entries that open the settings, download, uninstall, APK,
 * purchase and update screens. onCreate builds a MinePresenter, which registers itself through
 * setPresenter. onCreateView binds the widgets, and onActivityCreated attaches click listeners,
 * fills the profile from AccountManager and subscribes the presenter. The presenter then calls the
 * show and fill methods on the main thread, and setVisible, driven by the hosting pager, refreshes
 * the counts each time the tab is shown.
 */
package com.lorrelix.softcenter.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.PagerFragment;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.apk.ApkActivity;
import com.lorrelix.softcenter.ui.bought.BoughtActivity;
import com.lorrelix.softcenter.ui.dm.DMActivity;
import com.lorrelix.softcenter.ui.settings.SettingActivity;
import com.lorrelix.softcenter.ui.uninstall.UninstallActivity;
import com.lorrelix.softcenter.ui.updatable.UpdatableActivity;
import com.lorrelix.softcenter.utils.SoftUtil;

import java.util.List;

public class MineFragment extends PagerFragment implements MineContract.View, View.OnClickListener {
    private TextView mSettings;
    private ImageView mUserIcon;
    private TextView mUserName;
    private TextView mUserAccount;
    private TextView mDownloadManager;
    private TextView mUninstallManager;
    private TextView mApkManager;
    private TextView mSwitchAccount;
    private TextView mBoughtApp;
    private TextView mConnectService;
    /**
     * Service contact popup, created on the first tap of the service entry and reused after that;
     * null until then.
     */
    private PopupWindow mService;
    private TextView mUpdatableCount;
    private TextView mSampleLabel;
    private ImageView mSample3;
    private ImageView mSample2;
    private ImageView mSample1;
    private TextView mDmCount;
    private TextView mApkCount;
    private MineContract.Presenter mPresenter;
    private View mUpdateApp;

    public MineFragment() {
    }

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not kept here. MinePresenter's constructor passes itself to
        // setPresenter, and that is how mPresenter is set before onActivityCreated uses it.
        new MinePresenter(this);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_mine, container, false);
        mSettings = (TextView) view.findViewById(R.id.settings);
        mUpdatableCount = (TextView) view.findViewById(R.id.updatable_count);
        mSampleLabel = (TextView) view.findViewById(R.id.sample_label);
        mDmCount = (TextView) view.findViewById(R.id.dm_count);
        mApkCount = (TextView) view.findViewById(R.id.apk_count);
        mSample1 = (ImageView) view.findViewById(R.id.sample1);
        mSample2 = (ImageView) view.findViewById(R.id.sample2);
        mSample3 = (ImageView) view.findViewById(R.id.sample3);
        mUserIcon = (ImageView) view.findViewById(R.id.user_icon);
        mUserName = (TextView) view.findViewById(R.id.user_name);
        mUserAccount = (TextView) view.findViewById(R.id.user_account);
        mDownloadManager = (TextView) view.findViewById(R.id.download_manager);
        mUninstallManager = (TextView) view.findViewById(R.id.uninstall_manager);
        mApkManager = (TextView) view.findViewById(R.id.apk_manager);
        mSwitchAccount = (TextView) view.findViewById(R.id.switch_account);
        mBoughtApp = (TextView) view.findViewById(R.id.bought_app);
        mConnectService = (TextView) view.findViewById(R.id.service);
        mUpdateApp = view.findViewById(R.id.app_update);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // The profile is filled only when AccountManager already has a host account. Otherwise the
        // layout's default text stays until a login result arrives through fillProfile.
        AccountManager.UserProfile user = AccountManager.get().getHostUserAccount();
        if (user != null) {
            fillProfile(user);
        }
        // Subscribing starts the updatable-apps and installed-apps loads and registers for package
        // events. It runs again each time the tab becomes visible.
        mPresenter.subscribe();
    }

    private void initView() {
        mSettings.setOnClickListener(this);
        mDownloadManager.setOnClickListener(this);
        mUninstallManager.setOnClickListener(this);
        mApkManager.setOnClickListener(this);
        mSwitchAccount.setOnClickListener(this);
        mBoughtApp.setOnClickListener(this);
        mConnectService.setOnClickListener(this);
        mUpdateApp.setOnClickListener(this);
    }

    @Override
    public void fillProfile(AccountManager.UserProfile usr) {
        // A known user hides the switch/login entry; a null user shows it with the login label.
        // Empty avatar or account fields leave the current icon and text unchanged, while an empty
        // nickname falls back to a placeholder string.
        if (usr != null) {
            mSwitchAccount.setVisibility(View.GONE);
            mSwitchAccount.setText(R.string.switch_account_label);
            if (!TextUtils.isEmpty(usr.avatar)) {
                ImageLoader.loadItemIcon(mUserIcon, usr.avatar);
            }
            if (!TextUtils.isEmpty(usr.account)) {
                mUserAccount.setText(usr.account);
            }
            if (!TextUtils.isEmpty(usr.nickName)) {
                mUserName.setText(usr.nickName);
            } else {
                mUserName.setText(R.string.not_have_name);
            }
        } else {
            mSwitchAccount.setVisibility(View.VISIBLE);
            mSwitchAccount.setText(R.string.logging_label);
        }
    }

    @Override
    public void setPresenter(MineContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Pages getPage() {
        return Pages.MINE;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible the presenter subscribes again and reloads updatable
        // apps. When the tab is hidden, an open service popup is dismissed.
        if (isVisibleToUser) {
            mPresenter.subscribe();
        }
        if (!isVisibleToUser) {
            if (mService != null && mService.isShowing()) {
                mService.dismiss();
            }
        }
    }

    @Override
    public void showUpdatableCount(List<String> icons) {
        // A null or empty list hides the badge, the label and all three sample icons.
        if (icons != null && icons.size() > 0) {
            SoftUtil.visibleView(mUpdatableCount, mSample1, mSample2, mSample3, mSampleLabel);
            int count = icons.size();
            // Counts up to 98 are shown as they are, and 99 or more become "99+". For example, 5
            // gives "5" and 120 gives "99+".
            String text = count < 99 ? "" + count : "99+";
            mUpdatableCount.setText(text);
            // All samples were made visible above, so loadImage only has to hide the slots that
            // have no icon. sample3 takes icon 0, sample2 icon 1 and sample1 icon 2, so with two
            // icons sample1 is hidden.
            loadImage(icons, mSample3, 0);
            loadImage(icons, mSample2, 1);
            loadImage(icons, mSample1, 2);
        } else {
            SoftUtil.goneView(mUpdatableCount, mSample1, mSample2, mSample3, mSampleLabel);
        }
    }

    /**
     * Loads icons[index] into sample, or hides sample when the list is too short for that index.
     */
    private void loadImage(List<String> icons, ImageView sample, int index) {
        if (index < icons.size()) {
            ImageLoader.loadSmallIcon(sample, icons.get(index));
        } else {
            sample.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(android.view.View v) {
        int id = v.getId();
        if (id == R.id.settings) {
            Intent settings = new Intent(getActivity(), SettingActivity.class);
            startActivity(settings);
        } else if (id == R.id.download_manager) {
            Intent intent = new Intent(getActivity(), DMActivity.class);
            startActivity(intent);
        } else if (id == R.id.uninstall_manager) {
            Intent intent = new Intent(getActivity(), UninstallActivity.class);
            startActivity(intent);
        } else if (id == R.id.apk_manager) {
            Intent intent = new Intent(getActivity(), ApkActivity.class);
            startActivity(intent);
        } else if (id == R.id.switch_account) {
            mPresenter.switchAccount();
        } else if (id == R.id.bought_app) {
            Intent intent = new Intent(getActivity(), BoughtActivity.class);
            startActivity(intent);
        } else if (id == R.id.service) {
            // The first tap inflates a full-width, non-focusable popup and shows it 100 pixels
            // below the entry. Later taps toggle the same popup between shown and dismissed.
            if (mService == null) {
                android.view.View contentView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.popup_window_service, null, false);

                mService = new PopupWindow(contentView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                mService.showAsDropDown(v, 0, 100);
            } else {
                if (mService.isShowing()) {
                    mService.dismiss();
                } else {
                    mService.showAsDropDown(v, 0, 100);
                }
            }
        } else if (id == R.id.app_update) {
            Intent updatable = new Intent(getActivity(), UpdatableActivity.class);
            startActivity(updatable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An open service popup is dismissed, and the presenter then drops its subscriptions and
        // package listeners.
        if (mService != null && mService.isShowing()) {
            mService.dismiss();
        }
        mPresenter.unSubscribe();
    }

    @Override
    public void setVisible(Boolean visible) {
        // The hosting activity calls this when the tab is selected or left. The floating window
        // follows the tab's visibility, and showing the tab refreshes the download and APK badges.
        AccountManager.get().enableFloatWindow(getActivity(), visible);
        if (visible) {
            mPresenter.updateUnFinishTask();
        }
    }

    @Override
    public void showApkCount(int apkCount) {
        // Zero or negative counts hide the badge instead of showing 0.
        if (apkCount > 0) {
            mApkCount.setVisibility(View.VISIBLE);
            mApkCount.setText("" + apkCount);
        } else {
            mApkCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDmCount(int dmCount) {
        // Same rule as the APK badge: the count is shown only when it is positive.
        if (dmCount > 0) {
            mDmCount.setVisibility(View.VISIBLE);
            mDmCount.setText("" + dmCount);
        } else {
            mDmCount.setVisibility(View.GONE);
        }
    }
}
