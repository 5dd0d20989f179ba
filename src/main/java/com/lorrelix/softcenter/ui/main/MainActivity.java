/*
 * Hosts the main tabbed screen: a toolbar search bar above a ViewPager whose tabs come from
 * MainPagerAdapter, wired to a MainPresenter that is subscribed in onCreate and unsubscribed in
 * onDestroy. On start it may show a package dialog followed by a self-update check. It tells each
 * PagerFragment when it becomes or stops being the visible tab. The Back key has to be pressed
 * twice within one second to leave.
 */
package com.lorrelix.softcenter.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import com.astuetz.PagerSlidingTabStrip;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.adapter.MainPagerAdapter;
import com.lorrelix.softcenter.base.PagerActivity;
import com.lorrelix.softcenter.base.PagerFragment;
import com.lorrelix.softcenter.manager.AutoUpdatable;
import com.lorrelix.softcenter.manager.NewBuddyManager;
import com.lorrelix.softcenter.searchbar.SearchBar;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.pack.PackManager;
import com.lorrelix.softcenter.utils.SoftUtil;

public class MainActivity extends PagerActivity implements MainContract.View, ViewPager.OnPageChangeListener {
    /**
     * Boolean extra read in onCreate; when it is absent it counts as true, so a plain launch still
     * offers the package dialog.
     */
    public static final String EXTRA_SHOW_PACKAGE_DIALOG = "extra_show_package_dialog";
    private MainPagerAdapter mPagerAdapter;
    private int mLastPage;
    private SearchBar mSearchBar;
    private MainContract.Presenter mPresenter;

    public static void startMainActivity(Activity context, boolean showPackageDialog) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_SHOW_PACKAGE_DIALOG, showPackageDialog);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        mPresenter = new MainPresenter(this);
        mPresenter.subscribe();


        boolean showPackageDialog = getIntent().getBooleanExtra(EXTRA_SHOW_PACKAGE_DIALOG, true);
        // 初始化下载数
        mSearchBar.updateUnfinishedTask();
        // When SoftUtil.isIme() is true, both the dialog and the update check are skipped.
        // Otherwise the update check runs right away, or, if a dialog is shown, only after it is
        // dismissed.
        if (showPackageDialog && !SoftUtil.isIme()) {
            Dialog dialog = PackManager.getSoftCenterDialog(this);
            if (dialog != null) {
                dialog.setOnDismissListener(dialog1 -> checkUpdatable());
                dialog.show();
            }
        } else {
            if (!SoftUtil.isIme()) {
                checkUpdatable();
            }
        }

        //自动上报启动行为
        NewBuddyManager.get().reportUserAction("startup", "soft_center_page");


    }

    private void checkUpdatable() {
        // 检查自身更新
        AutoUpdatable.getInst().checkUpdate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.unSubscribe();
        mSearchBar.onDestroy();
    }

    @Override
    public void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        mSearchBar = new SearchBar(this, toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        PagerSlidingTabStrip container = (PagerSlidingTabStrip) findViewById(R.id.tab_container);
        mPagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(mPagerAdapter);
        container.setViewPager(pager);
        SoftUtil.shakeoutTabWidth(this, null, container, mPagerAdapter.getCount(), mPagerAdapter.getTitles());
        // Keeping every page offscreen means tab fragments stay alive while the user swipes
        // between them.
        pager.setOffscreenPageLimit(mPagerAdapter.getCount());
        pager.addOnPageChangeListener(this);
        // Opens on the last tab, e.g. index 2 of three. mLastPage is set before setCurrentItem, so
        // an onPageSelected for this first selection finds no previous page to hide.
        mLastPage = mPagerAdapter.getCount() - 1;
        pager.setCurrentItem(mLastPage);
    }

    @Override
    public void setPresenter(MainContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Pages getPage() {
        return Pages.MAIN;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Marks the newly selected fragment visible and the previous one hidden. For example, going
     * from tab 2 to tab 0 shows fragment 0, hides fragment 2 and stores 0. Reselecting the same
     * tab only shows it again. Any exception from the adapter or the fragments is printed and
     * swallowed.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            PagerFragment fragment = mPagerAdapter.getItem(position);
            fragment.getMeta();
            fragment.getPage();
            fragment.setVisible(true);
            if (mLastPage != position) {
                PagerFragment lastFragment = mPagerAdapter.getItem(mLastPage);
                lastFragment.setVisible(false);
            }
            mLastPage = position;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Time of the last Back press that showed the exit toast; zero until the first press.
     */
    private long mFirstTimestamp;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long current = System.currentTimeMillis();
            // Exits only when an earlier press is recorded and is less than 1000 ms old. Presses
            // at 5000 and 5600 ms finish the activity, while presses at 5000 and 6200 ms show the
            // toast again and restart the window.
            if (mFirstTimestamp != 0 && current - mFirstTimestamp < 1000) {
                finish();
            } else {
                AppUtils.showShortToast(this, R.string.exit_toast);
                mFirstTimestamp = current;
            }
        }
        // Returns true for every key, so no key event, Back included, reaches the default Activity
        // handling.
        return true;
    }

}
