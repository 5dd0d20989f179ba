/*
 * Shows the game ranking as a paged list of app rows with pull-to-refresh, driven by a
 * RankGamePresenter. onCreate builds the presenter, which registers itself through setPresenter.
 * onViewCreated builds the adapter and then calls subscribe to load the first page. The presenter
 * then reports changes back through showResults, notifyDataAdded and notifyDataRemove. The
 * adapter's load-more callback reaches the presenter through onLoadMore, and onDestroy releases
 * any running request.
 */
package com.lorrelix.softcenter.ui.rank_game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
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
import com.lorrelix.softcenter.widgets.RecyclerDivider;

import java.util.List;

/**
 * 排行榜的游戏页面
 */

public class RankGameFragment extends PagerFragment implements RankGameContract.View, LoadMoreListener,
        BaseRecyclerAdapter.OnItemClickListener<Visible>, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private RankGameContract.Presenter mPresenter;
    private LoadMoreRecyclerAdapter mAdapter;

    @Override
    public Pages getPage() {
        return Pages.RANK_GAME;
    }

    @Override
    public void setPresenter(RankGameContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constructor calls setPresenter(this), so the new presenter ends up in mPresenter
        // even though the returned object is not kept here.
        new RankGamePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rank_game, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAdapter is non-null only when initView already ran on this fragment instance, which
        // means the view is being built a second time.
        if (mAdapter != null) {
            // The view was recreated: the old presenter holds items the new adapter never saw.
            mPresenter.unSubscribe();
            new RankGamePresenter(this);
        }
        // initView must run before subscribe, because the presenter's callbacks use mAdapter and
        // its load-more callback.
        initView();
        mPresenter.subscribe();
    }

    @Override
    public void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerDivider divider = new RecyclerDivider(getActivity(), 1, R.drawable.cross_recycler_divier);
        mRecyclerView.addItemDecoration(divider);
        VisibleItemTypeFactory factory = new VisibleItemTypeFactory
                .Builder(mRecyclerView, getPage())
                .addBind(VisibleItemTypeFactory.RANK_ITEM, AppMeta.class)
                .build();
        // The adapter starts with no data, and rows arrive later through showResults. Passing this
        // as the load-more listener routes paging requests to onLoadMore.
        mAdapter = new LoadMoreRecyclerAdapter(getActivity(), null, factory, this);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setItemAnimator(null);
    }

    @Override
    public void setLoadingIndicator(boolean loading) {
        mRefreshLayout.setRefreshing(loading);
    }

    @Override
    public void showResults(List<Visible> appMetas) {
        // An empty first batch leaves the adapter as it was, so an empty ranking shows no rows and
        // gives no change notification.
        if (!Utils.isEmpty(appMetas)) {
            mAdapter.setVisibles(appMetas);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataAdded(int start, int addSize) {
        // Zero-size ranges are skipped, so a page that filtered down to nothing notifies nothing.
        if (addSize > 0) {
            mAdapter.notifyItemRangeInserted(start, addSize);
        }
    }

    @Override
    public void notifyDataRemove(int start, int size) {
        if (size > 0) {
            mAdapter.notifyItemRangeRemoved(start, size);
        }
    }

    @Override
    public void resetPage() {
        getCallback().resetPage();
    }

    @Override
    public boolean onLoadMore(int page) {
        // Returns true only when the presenter actually started a request; it returns false while
        // another request is still running.
        return mPresenter.loadMore(page);
    }

    @Override
    public void onItemClick(int position, Visible data, BaseViewHolder<? extends Visible> holder) {
        if (data instanceof AppMeta) {
            SharePair shareElement = holder.getShareElement();
            AppMeta appMeta = (AppMeta) data;
            int appId = appMeta.getAppId();
            // The lowercased enum name is passed as the page tag, so RANK_GAME is sent as
            // "rank_game"; the trailing -1 is passed through as is.
            DetailActivity.startDetail(getActivity(),appMeta,getPage().name().toLowerCase(),appId,shareElement,-1);
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.refresh();
    }

    @Override
    public LoadMoreCallback getCallback() {
        // This works only after initView, because mAdapter is null until then.
        return mAdapter.getCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter's current subscription so that no result arrives after the
        // fragment is gone.
        mPresenter.unSubscribe();
    }

}
