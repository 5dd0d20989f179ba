/*
 * Fragment that shows game categories in a RecyclerView with pull-to-refresh and paged loading as
 * the list scrolls. Its presenter is created in onCreate and registers itself through
 * setPresenter. The presenter is subscribed once the activity exists and released in onDestroy.
 * Swipe and load-more events go to the presenter, which calls back showResults, notifyDataAdded
 * and notifyDataRemove to update the adapter. Tapping a category row opens its detail screen.
 */
package com.lorrelix.softcenter.category;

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
import com.lorrelix.softcenter.bean.meta.CategoryMeta;
import com.lorrelix.softcenter.factories.VisibleItemTypeFactory;
import com.lorrelix.softcenter.recycler.BaseRecyclerAdapter;
import com.lorrelix.softcenter.recycler.LoadMoreCallback;
import com.lorrelix.softcenter.recycler.LoadMoreListener;
import com.lorrelix.softcenter.recycler.LoadMoreRecyclerAdapter;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.category.CategoryDetailActivity;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;

import java.util.List;

public class CategoryFragment extends PagerFragment implements CategoryContract.View, LoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, BaseRecyclerAdapter.OnItemClickListener<Visible> {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerAdapter mAdapter;
    private CategoryContract.Presenter mPresenter;

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    public Pages getPage() {
        return Pages.GAME_CATEGORY;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is not stored; the presenter's constructor calls setPresenter, which is how
        // mPresenter gets set.
        new CategoryPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        // Both views must be found before this call, because initView uses them directly.
        initView();
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subscribing here rather than in onCreate means the view and adapter already exist when
        // the presenter starts calling back into them.
        mPresenter.subscribe();
    }

    @Override
    public void setPresenter(CategoryContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public LoadMoreCallback getCallback() {
        // mAdapter exists only after initView, so this must not run before onCreateView.
        return mAdapter.getCallback();
    }

    @Override
    public void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        VisibleItemTypeFactory factory = new VisibleItemTypeFactory.Builder(mRecyclerView, getPage()).build();
        // The adapter starts with no data; rows arrive later through showResults. This fragment is
        // passed as the LoadMoreListener that receives onLoadMore.
        mAdapter = new LoadMoreRecyclerAdapter(getActivity(), null, factory, this);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, range insertions and removals take effect without animation.
        mRecyclerView.setItemAnimator(null);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        mRefreshLayout.setRefreshing(active);
    }

    @Override
    public void showResults(List<Visible> metas) {
        // An empty or null list leaves the adapter's current rows untouched.
        if (!Utils.isEmpty(metas)) {
            mAdapter.setVisibles(metas);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataAdded(int position, int count) {
        // A count of 0 or less sends no notification.
        if (count > 0) {
            mAdapter.notifyItemRangeInserted(position, count);
        }
    }

    @Override
    public void notifyDataRemove(int position, int count) {
        if (count > 0) {
            mAdapter.notifyItemRangeRemoved(position, count);
        }
    }

    @Override
    public void resetPage() {
        getCallback().resetPage();
    }

    @Override
    public void onRefresh() {
        mPresenter.refresh();
    }

    @Override
    public boolean onLoadMore(int page) {
        // Passes on the presenter's answer, which is false while an earlier request is still
        // running.
        return mPresenter.loadMore(page);
    }

    @Override
    public void onItemClick(int position, Visible data, BaseViewHolder<? extends Visible> holder) {
        // Only CategoryMeta rows open the detail screen; other row types, such as the grouped list
        // row, ignore taps.
        if (data instanceof CategoryMeta) {
            CategoryMeta meta = (CategoryMeta) data;
            CategoryDetailActivity.startCategoryDetail(getActivity(), meta);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases any running request so no callback reaches this fragment after it is destroyed.
        mPresenter.unSubscribe();
    }
}
