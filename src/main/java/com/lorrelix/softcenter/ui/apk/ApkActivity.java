/*
 * Shows the APK files found in the download directory as a checkable list and lets the user delete
 * the checked ones. The activity is a passive view. It creates an ApkPresenter in onCreate, whose
 * constructor hands itself back through setPresenter, and the presenter then drives the loading,
 * empty and list states through the ApkContract.View calls. Item clicks and the select-all box
 * change the check flags on the list items and ask the presenter to recompute the clean-all state.
 * The clean-all button asks the presenter to delete, and files that are not installed go through a
 * confirmation dialog first.
 */
package com.lorrelix.softcenter.ui.apk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.NavbarActivity;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.factories.VisibleItemTypeFactory;
import com.lorrelix.softcenter.recycler.BaseRecyclerAdapter;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.utils.SoftUtil;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;
import com.lorrelix.softcenter.widgets.RecyclerDivider;

import java.util.List;

public class ApkActivity extends NavbarActivity implements ApkContract.View,
        BaseRecyclerAdapter.OnItemClickListener<Visible>, View.OnClickListener, CompoundButton
                .OnCheckedChangeListener {

    /**
     * Set by the presenter's constructor through setPresenter, not from the local variable in
     * onCreate.
     */
    private ApkContract.Presenter mPresenter;
    /**
     * Stays null until the first non-empty list arrives; onCheckedChanged relies on that to ignore
     * events before there is data.
     */
    private BaseRecyclerAdapter mAdapter;
    private View mEmptyView;
    private View mLoadingView;
    private RecyclerView mRecyclerView;
    private TextView mCleanAll;
    private CheckBox mSelectAll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk);
        setTitle(R.string.apk_manager);
        mEmptyView = findViewById(R.id.empty_view);
        mLoadingView = findViewById(R.id.progress_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mCleanAll = (TextView) findViewById(R.id.clean_all);
        mSelectAll = (CheckBox) findViewById(R.id.select_all);
        mCleanAll.setOnClickListener(this);
        mSelectAll.setOnCheckedChangeListener(this);
        // The views must be looked up before this point, because subscribe calls showLoading
        // synchronously.
        ApkPresenter presenter = new ApkPresenter(this);
        presenter.subscribe();
    }

    @Override
    public Pages getPage() {
        return Pages.APK_MANAGER;
    }

    @Override
    public void setPresenter(ApkContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        SoftUtil.goneView(mEmptyView, mRecyclerView);
        SoftUtil.visibleView(mLoadingView);
    }

    @Override
    public void showEmpty() {
        SoftUtil.goneView(mLoadingView, mRecyclerView);
        SoftUtil.visibleView(mEmptyView);
        enableCleanAll(false, false);
        // Passing null only disables the select-all box; the list itself was already hidden above.
        updateAppMetas(null);
    }

    /**
     * Builds the list once; the type factory binds LocalAppMeta rows to the local-item view type.
     */
    private void init(List<LocalAppMeta> metas) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new RecyclerDivider(this, 1,
                R.drawable.padding_recycler_divier));

        VisibleItemTypeFactory factory = new VisibleItemTypeFactory.Builder(mRecyclerView,
                getPage()).addBind(VisibleItemTypeFactory
                .OPT_LOCAL_ITEM, LocalAppMeta.class).build();

        mAdapter = new BaseRecyclerAdapter(this, metas, factory);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public void updateAppMetas(List<LocalAppMeta> metas) {
        if (metas != null && metas.size() > 0) {
            SoftUtil.goneView(mLoadingView, mEmptyView);
            SoftUtil.visibleView(mRecyclerView);
            // Only the first non-empty list creates the adapter. After that only
            // notifyDataSetChanged is called and the new list object is not handed to the adapter,
            // while the presenter refills its first list in place.
            if (mAdapter == null) {
                init(metas);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            mSelectAll.setEnabled(true);
        } else {
            mSelectAll.setEnabled(false);
        }
    }

    @Override
    public void enableCleanAll(boolean has, boolean all) {
        mCleanAll.setSelected(has);
        // setChecked fires onCheckedChanged when the state flips, so this call goes back into
        // checkAll and onItemCheckStateChanged with the new value.
        mSelectAll.setChecked(all);
        // Clean-all shows the primary color when something is checked and gray otherwise.
        int colorId = has ? R.color.colorPrimary : R.color.lightGrayFont;
        mCleanAll.setTextColor(getResources().getColor(colorId));
    }

    @Override
    public void onItemClick(int position, Visible data, BaseViewHolder<? extends Visible>
            holder) {
        if (data instanceof LocalAppMeta) {
            LocalAppMeta meta = (LocalAppMeta) data;
            // Toggles the flag on the item itself, then lets the presenter recount the checked
            // items before the row is redrawn.
            meta.setChecked(!meta.isChecked());
            mPresenter.onItemCheckStateChanged();
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the clean-all view registers this listener, so the view id is not checked.
        mPresenter.cleanAll();
    }

    @Override
    public void confirmDeleteNotInstalledApk(final List<LocalAppMeta> metas) {
        ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(this, metas);
        // Only a confirm press deletes; on cancel the dialog just dismisses itself.
        dialog.setListener(confirm -> {
            if (confirm) {
                mPresenter.confirmDelete(metas);
            }
        });
        dialog.show();
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
        // The null-adapter check drops events raised before any list is shown, such as the one
        // from the enableCleanAll call in showEmpty.
        if (compoundButton.getId() == R.id.select_all && mAdapter != null) {
            mPresenter.checkAll(check);
            mPresenter.onItemCheckStateChanged();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending scans and removes the presenter's global listener when the screen goes
        // away.
        mPresenter.unSubscribe();
    }
}
