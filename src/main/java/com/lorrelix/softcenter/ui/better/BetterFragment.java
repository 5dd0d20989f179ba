/*
 * Hosts a pull-to-refresh, load-more list of app entries and passes gestures to a presenter that
 * fetches the data. The presenter is created in onCreate and wires itself in through setPresenter.
 * The list, adapter and refresh listener are built in onActivityCreated before the presenter is
 * subscribed, because loading reads the adapter's load-more callback. The first batch of results
 * arrives as a full redraw and later batches as range notifications, and tapping an app opens its
 * detail screen.
 */
package com.lorrelix.softcenter.ui.better;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.PagerFragment;
import com.lorrelix.softcenter.bean.SharePair;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.factories.VisibleItemTypeFactory;
import com.lorrelix.softcenter.recycler.BaseRecyclerAdapter;
import com.lorrelix.softcenter.recycler.LoadMoreCallback;
import com.lorrelix.softcenter.recycler.LoadMoreListener;
import com.lorrelix.softcenter.recycler.LoadMoreRecyclerAdapter;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;

import java.util.List;

public class BetterFragment extends PagerFragment implements BetterContract.View, LoadMoreListener, SwipeRefreshLayout.OnRefreshListener, BaseRecyclerAdapter.OnItemClickListener<Visible> {

    private LoadMoreRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private BetterContract.Presenter mPresenter;

    public static BetterFragment newInstance() {
        return new BetterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter's constructor calls setPresenter, so mPresenter is set here without an
        // assignment.
        new BetterPresenter(this);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View root = inflater.inflate(R.layout.fragment_game, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because subscribe starts loading at once and loading reads
        // getCallback, which needs mAdapter.
        initView();
        mPresenter.subscribe();
    }

    @Override
    public void setPresenter(BetterContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Pages getPage() {
        return Pages.BETTER;
    }

    @Override
    public void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        VisibleItemTypeFactory factory = new VisibleItemTypeFactory.Builder(mRecyclerView, getPage())
                .addBind(VisibleItemTypeFactory.POSTER_APP_ITEM, AppMeta.class)
                .build();
        // The adapter starts with no list and showResults supplies one later; this fragment is the
        // load-more listener, so onLoadMore forwards page requests to the presenter.
        mAdapter = new LoadMoreRecyclerAdapter<>(getActivity(), null,  factory, this);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(null);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        mRefreshLayout.setRefreshing(active);
    }

    @Override
    public void showResults(List<Visible> metas) {
        if (!Utils.isEmpty(metas)) {
            // The list is handed to the adapter only while the adapter has none, and later calls
            // just redraw everything; an empty or null batch changes nothing.
            if (mAdapter.getVisibles() == null) {
                mAdapter.setVisibles(metas);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataAdded(int start, int count) {
        // Empty ranges are skipped, so an empty next page gives count 0 and no notification.
        if (count > 0)
            mAdapter.notifyItemRangeInserted(start, count);
    }

    @Override
    public void notifyDataRemove(int start, int count) {
        if (count > 0)
            mAdapter.notifyItemRangeRemoved(start, count);
    }

    @Override
    public LoadMoreCallback getCallback() {
        return mAdapter.getCallback();
    }

    @Override
    public void resetPage() {
        // Rewinds the adapter's load-more page count, so paging restarts after a refresh clears
        // the list.
        getCallback().resetPage();
    }

    @Override
    public void onRefresh() {
        mPresenter.refresh();
    }

    @Override
    public boolean onLoadMore(int page) {
        // The presenter's result tells the adapter whether a load started; false means one is
        // already in flight.
        return mPresenter.loadMore(page);
    }

    @Override
    public void onItemClick(int position, Visible item, BaseViewHolder<? extends Visible> holder) {
        if (item instanceof AppMeta) {
            SharePair pair = holder.getShareElement();
            AppMeta meta = (AppMeta) item;
            // Only app entries open details, and they pass the lower-case page name, the app id
            // and the holder's shared element.
            DetailActivity.startDetail(getActivity(), meta, getPage().name().toLowerCase(),
                    meta.getAppId(), pair, -1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases any pending request subscription, so no results arrive after the fragment is
        // gone.
        mPresenter.unSubscribe();
    }
}
