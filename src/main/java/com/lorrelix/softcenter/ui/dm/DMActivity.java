/*
 * Shows the download manager screen. It has two sections, one for apps that finished downloading
 * but are not installed and one for tasks still running, and a progress bar or an empty view can
 * take the place of the task container. The activity builds a DMPresenter, which registers itself
 * back through setPresenter, and from then on the screen changes only through the DMContract.View
 * calls. Each section update rebuilds that section's rows from the list it is given, and tapping a
 * row opens that app's detail page. When started with the go-back flag, finishing also opens the
 * main screen or an IME settings tab.
 */
package com.lorrelix.softcenter.ui.dm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.NavbarActivity;
import com.lorrelix.softcenter.bean.SharePair;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.manager.GlobalInterface;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.ui.main.MainActivity;
import com.lorrelix.softcenter.utils.SoftUtil;
import com.lorrelix.softcenter.viewholder.impls.PlainAppViewHolder;

import java.util.List;

public class DMActivity extends NavbarActivity implements DMContract.View {
    private static final String GO_BACK_MAIN = "go_back_main";
    private static final String POS = "pos";
    private DMContract.Presenter mPresenter;
    private View mRunningLabel;
    private View mUninstallLabel;
    private LinearLayout mUninstalledTask;
    private LinearLayout mRunningTask;
    private View mTaskContainer;
    /**
     * Read from the launching intent. When true, finish first navigates to the main screen or IME
     * tab.
     */
    private boolean goBackMain;
    private ViewGroup mEmptyView;
    private ProgressBar mProgressBar;
    /**
     * Source tag handed to each row's view holder and to the detail page. It is null when the
     * intent had no pos extra, and getPos then supplies a default.
     */
    private String mPos;

    public static void startDm(Activity activity, boolean goBackMain, String pos) {
        Intent intent = new Intent(activity, DMActivity.class);
        intent.putExtra(GO_BACK_MAIN, goBackMain);
        // An empty pos is left out of the intent, so onCreate reads null and getPos falls back to
        // the page name.
        if (!TextUtils.isEmpty(pos)) {
            intent.putExtra(POS, pos);
        }
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dm);
        setTitle(R.string.download_manager);
        Intent intent = getIntent();
        goBackMain = intent.getBooleanExtra(GO_BACK_MAIN, false);
        mPos = intent.getStringExtra(POS);
        mEmptyView = findViewById(R.id.empty_view);
        mProgressBar = findViewById(R.id.progress_bar);
        mTaskContainer = findViewById(R.id.task_container);
        mUninstalledTask = findViewById(R.id.uninstall_task);
        mRunningTask = findViewById(R.id.running_task);
        mUninstallLabel = findViewById(R.id.uninstall_label);
        mRunningLabel = findViewById(R.id.running_label);

        // The presenter's constructor calls setPresenter on this view, which fills mPresenter, so
        // subscribe must come after it. The views are looked up first because subscribe shows the
        // loading view at once.
        new DMPresenter(this);
        mPresenter.subscribe();
    }

    @Override
    public void showLoadingView() {
        SoftUtil.visibleView(mProgressBar);
        SoftUtil.goneView(mEmptyView, mTaskContainer);
    }

    @Override
    public void showEmptyView() {
        SoftUtil.visibleView(mEmptyView);
        SoftUtil.goneView(mProgressBar, mTaskContainer);
    }

    /**
     * An empty section shows the empty view only when the other section has no rows either.
     */
    @Override
    public void updateUninstalledTask(List<AppMeta> appMetas) {
        if (appMetas != null && appMetas.size() > 0) {
            SoftUtil.goneView(mProgressBar, mEmptyView);
            SoftUtil.visibleView(mTaskContainer);
        } else {
            if (mRunningTask.getChildCount() == 0) {
                showEmptyView();
            }
        }
        addTasks(mUninstalledTask, mUninstallLabel, appMetas);
    }

    /**
     * Does the same for the running section as updateUninstalledTask does for the other one. A
     * non-empty list reveals the task container, and an empty one shows the empty view only when
     * the uninstalled section has no rows.
     */
    @Override
    public void updateRunningTask(List<AppMeta> appMetas) {
        if (appMetas != null && appMetas.size() > 0) {
            SoftUtil.goneView(mProgressBar, mEmptyView);
            SoftUtil.visibleView(mTaskContainer);
        } else {
            if (mUninstalledTask.getChildCount() == 0) {
                showEmptyView();
            }
        }
        addTasks(mRunningTask, mRunningLabel, appMetas);
    }

    /**
     * Rebuilds one section from scratch: it removes all existing rows, then inflates one row per
     * meta, so passing the full list each time keeps the section in step with it. A null or empty
     * list hides the section label and clears its rows.
     */
    private void addTasks(LinearLayout parent, View label,  List<AppMeta> appMetas) {
        if (appMetas == null || appMetas.size() <= 0) {
            label.setVisibility(View.GONE);
            parent.removeAllViews();
            return;
        }
        label.setVisibility(View.VISIBLE);
        parent.removeAllViews();
        int pos = 0;
        // Every row and its detail launch share the same source tag, for example "dm" when no pos
        // extra was given.
        String page = getPos();
        for (; pos < appMetas.size(); pos++) {
            AppMeta meta = appMetas.get(pos);
            View view = LayoutInflater.from(this).inflate(R.layout.item_cross_white_divider, parent, false);
            final PlainAppViewHolder viewHolder = new PlainAppViewHolder(getPage(), page, view);
            viewHolder.setUpView(meta, pos, parent);
            parent.addView(viewHolder.itemView);
            // The lambda captures this row's meta and view holder, so each row opens its own app's
            // detail page with that holder's shared element pair.
            viewHolder.itemView.setOnClickListener(v -> {
                SharePair sharePair = viewHolder.getShareElement();
                final int appId = meta.getAppId();
                DetailActivity.startDetail(DMActivity.this, meta, page, appId, sharePair, -1);

            });
        }
    }

    @Override
    public Pages getPage() {
        return Pages.DM;
    }

    private String getPos() {
        // Pages.DM.name() is "DM", so with no pos extra this returns "dm".
        return TextUtils.isEmpty(mPos) ? getPage().name().toLowerCase() : mPos;
    }

    @Override
    public void setPresenter(DMContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending loads and unregisters the presenter's global listener, so no updates
        // reach this view after it is destroyed.
        mPresenter.unSubscribe();
    }

    @Override
    public void finish() {
        // The navigation is launched before super.finish, on every finish call, whenever the flag
        // was set at start.
        if (goBackMain) {
            toMain();
        }
        super.finish();
    }

    private void toMain() {
        // When SoftUtil.isIme reports true, the screen returns to the IME_TAB_MINI_GAME_CENTER
        // settings tab instead of starting MainActivity.
        if (SoftUtil.isIme()) {
            GlobalInterface.enterImeSettingTab(Constants.IME_TAB_MINI_GAME_CENTER);
        } else {
            MainActivity.startMainActivity(DMActivity.this, false);
        }

    }

}
