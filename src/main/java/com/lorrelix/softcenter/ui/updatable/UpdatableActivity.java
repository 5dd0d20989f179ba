/*
 * Shows the apps that can be updated, as the view side of a presenter pair. onCreate builds the
 * list with a divider and an adapter bound to AppMeta items. It then creates an
 * UpdatablePresenter, which registers itself through setPresenter before subscribe runs. The
 * presenter then calls showLoading, showResult or showEmptyView, and each of these leaves exactly
 * one of the progress bar, empty view and list visible. onDestroy hands cleanup back to the
 * presenter.
 */
package com.lorrelix.softcenter.ui.updatable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.NavbarActivity;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.factories.VisibleItemTypeFactory;
import com.lorrelix.softcenter.recycler.BaseRecyclerAdapter;
import com.lorrelix.softcenter.recycler.TypeFactory;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;
import com.lorrelix.softcenter.widgets.RecyclerDivider;

import java.util.List;

public class UpdatableActivity extends NavbarActivity implements UpdatableContract.View {

    private UpdatableContract.Presenter mPresenter;
    private ProgressBar mProgressBar;
    private View mEmptyView;
    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter mAdapter;

    @Override
    public Pages getPage() {
        return Pages.UPDATABLE;
    }

    @Override
    public void setPresenter(UpdatableContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatable);
        setTitle(R.string.updatable);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mEmptyView = findViewById(R.id.empty_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerDivider divider = new RecyclerDivider(this, 1, R.drawable.cross_recycler_divier);
        mRecyclerView.addItemDecoration(divider);
        TypeFactory typeFactory = new VisibleItemTypeFactory.Builder(mRecyclerView, getPage())
                .addBind(VisibleItemTypeFactory.CROSS_WHITE_APP_ITEM, AppMeta.class)
                .build();
        // No items are given here; showResult supplies them later through setVisibles.
        mAdapter = new BaseRecyclerAdapter(this, null, typeFactory);
        mRecyclerView.setAdapter(mAdapter);
        // The constructor calls setPresenter, so mPresenter is already set when subscribe runs on
        // the next line; the instance is reachable only through that field.
        new UpdatablePresenter(this);
        mPresenter.subscribe();
    }

    @Override
    public void showResult(List<AppMeta> models) {
        // A null or empty list is ignored and the current views stay as they are; the presenter
        // routes that case to showEmptyView instead.
        if (models == null || models.size() <= 0) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        //noinspection unchecked
        mAdapter.setVisibles(models);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        mProgressBar.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the subscription the presenter stored when subscribe ran.
        mPresenter.unSubscribe();
    }
}
