/*
 * Installed apps load asynchronously into mApps, the same list the adapter draws, leaving out null
 * entries and this app itself. Each kept entry is flagged installed. A row tap toggles that
 * entry's check mark, and the uninstall button sends each checked package to PackageManager.
 * Install and uninstall broadcasts from PackageReceiver both trigger a fresh load that refills
 * mApps, while updates are ignored. The progress bar, list and empty view are switched once a
 * result arrives.
 */
package com.lorrelix.softcenter.ui.uninstall;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lorrelix.apkmanager.core.PackageListener;
import com.lorrelix.apkmanager.manager.PackageReceiver;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.NavbarActivity;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.factories.VisibleItemTypeFactory;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.recycler.BaseRecyclerAdapter;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.utils.BusinessUtil;
import com.lorrelix.softcenter.utils.SoftUtil;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;
import com.lorrelix.softcenter.widgets.RecyclerDivider;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The user's installed apps: tap rows to check them, then uninstall the checked ones. The list is
 * read again whenever a package is removed.
 */
public class UninstallActivity extends NavbarActivity implements PackageListener,
        BaseRecyclerAdapter.OnItemClickListener<Visible>, View.OnClickListener {

    /**
     * The adapter holds this same instance. load refills it in place and then notifies, so the
     * field must never be reassigned.
     */
    private final List<Visible> mApps = new ArrayList<>();
    private BaseRecyclerAdapter mAdapter;
    private View mProgressBar;
    private View mEmptyView;
    private RecyclerView mRecyclerView;
    /**
     * This is the current load. It is released before each new load and in onDestroy.
     */
    private Subscription mSub;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall);
        setTitle(R.string.uninstall_manager);
        mProgressBar = findViewById(R.id.progress_bar);
        mEmptyView = findViewById(R.id.empty_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        findViewById(R.id.uninstall).setOnClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new RecyclerDivider(this, 1, R.drawable.padding_recycler_divier));
        VisibleItemTypeFactory factory = new VisibleItemTypeFactory.Builder(mRecyclerView, getPage()).build();
        mAdapter = new BaseRecyclerAdapter(this, mApps, factory);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Registration is keyed by hashCode(), and onDestroy must unregister with the same key.
        PackageReceiver.register(hashCode(), this);
        load();
    }

    private void load() {
        // A package event can start a load while another is still running, so the earlier
        // subscription is handed to release first.
        BusinessUtil.release(mSub);
        mSub = BusinessUtil.getLocalAppObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(metas -> {
                    // Each result replaces the whole list rather than merging into it.
                    mApps.clear();
                    for (LocalAppMeta meta : metas) {
                        // Skipping this app's own package keeps it from being offered for
                        // uninstall.
                        if (meta != null && !TextUtils.equals(meta.getPackageName(), getPackageName())) {
                            meta.setInstall(true);
                            mApps.add(meta);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // The progress bar is hidden on the first result and is never shown again on
                    // later reloads.
                    SoftUtil.goneView(mProgressBar);
                    if (mApps.isEmpty()) {
                        SoftUtil.goneView(mRecyclerView);
                        SoftUtil.visibleView(mEmptyView);
                    } else {
                        SoftUtil.goneView(mEmptyView);
                        SoftUtil.visibleView(mRecyclerView);
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    public void onItemClick(int position, Visible data, BaseViewHolder<? extends Visible> holder) {
        // Only LocalAppMeta rows toggle. notifyItemChanged redraws just that row.
        if (data instanceof LocalAppMeta) {
            LocalAppMeta meta = (LocalAppMeta) data;
            meta.setChecked(!meta.isChecked());
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onClick(View v) {
        // The cast holds because load adds only LocalAppMeta entries. If nothing is checked, no
        // request is made.
        for (Visible visible : mApps) {
            LocalAppMeta meta = (LocalAppMeta) visible;
            if (meta.isChecked()) {
                // Every checked package is requested with the position "uninstall". The list
                // itself changes only when onUninstalled reloads.
                PackageManager.get().uninstall(meta.getPackageName(), "uninstall");
            }
        }
    }

    @Override
    public void onUninstalled(String packageName) {
        // The reload refreshes the list after a removal.
        load();
    }

    @Override
    public void onInstalled(String packageName) {
        // A newly installed package also becomes a new row.
        load();
    }

    @Override
    public void onUpdated(String packageName) {
    }

    @Override
    public Pages getPage() {
        return Pages.MINE;
    }

    /**
     * Unregistering and releasing here keep late broadcasts and results from reaching a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PackageReceiver.unregister(hashCode());
        BusinessUtil.release(mSub);
    }
}
