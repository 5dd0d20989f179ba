/*
 * Hosts the home feed list: it builds a load-more RecyclerView adapter, creates a HomePresenter
 * that registers itself through setPresenter, and forwards swipe-to-refresh and load-more events
 * to it. The presenter pushes rows back through showResults, notifyDataAdded and notifyDataRemove,
 * which only update the adapter. The Pages value travels in the arguments and the saved state, and
 * it feeds both the item factory and the detail screen launch. initView must run before the
 * presenter subscribes, because loading reads the adapter's callback through getCallback and the
 * adapter does not exist until initView builds it.
 */
package com.lorrelix.softcenter.ui.home;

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
import com.lorrelix.softcenter.statistics.enums.Forms;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.viewholder.DownloadableViewHolder;
import com.lorrelix.softcenter.viewholder.impls.ShutFigureViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;
import com.lorrelix.softcenter.widgets.RecyclerDivider;

import java.util.List;

import static com.lorrelix.softcenter.factories.VisibleItemTypeFactory.CARD_APP_ITEM;
import static com.lorrelix.softcenter.factories.VisibleItemTypeFactory.CARD_TOP_ITEM;
import static com.lorrelix.softcenter.factories.VisibleItemTypeFactory.CLASSICS_SET_ITEM;
import static com.lorrelix.softcenter.factories.VisibleItemTypeFactory.EVEY_DAY_ITEM;
import static com.lorrelix.softcenter.factories.VisibleItemTypeFactory.MARGIN_CROSS_ITEM;
import static com.lorrelix.softcenter.factories.VisibleItemTypeFactory.POSTER_APP_ITEM;
import static com.lorrelix.softcenter.factories.VisibleItemTypeFactory.SHUT_FIGURE_ITEM;
import static com.lorrelix.softcenter.factories.VisibleItemTypeFactory.VIDEO_APP_ITEM;

public class HomeFragment extends PagerFragment implements HomeContract.View,
        LoadMoreListener, SwipeRefreshLayout.OnRefreshListener, BaseRecyclerAdapter.OnItemClickListener<Visible> {
    /**
     * Key under which the Pages value is kept, both in the fragment arguments and in the saved
     * instance state.
     */
    private static final String EXTRA_PAGES = "extra_pages";
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    private LoadMoreRecyclerAdapter mAdapter;
    private Pages mPages;
    private HomeContract.Presenter mPresenter;

    /**
     * Puts the page in the arguments so it survives recreation, and also sets the field directly
     * so the value is there before onCreate runs.
     */
    public static HomeFragment newInstance(Pages pages) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_PAGES, pages);
        fragment.setArguments(args);
        fragment.mPages = pages;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Saved state takes priority over the arguments; both use the same key, and if neither
        // exists mPages keeps whatever value it already had.
        if (savedInstanceState != null) {
            mPages = (Pages) savedInstanceState.getSerializable(EXTRA_PAGES);
        } else if (bundle != null) {
            mPages = (Pages) bundle.getSerializable(EXTRA_PAGES);
        }
        // The presenter's constructor calls setPresenter(this), so this line fills mPresenter even
        // though the new object is not stored here.
        new HomePresenter(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(EXTRA_PAGES, mPages);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_home, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        return view;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAdapter != null) {
            // The view was recreated: the old presenter holds rows the new adapter never saw.
            mPresenter.unSubscribe();
            new HomePresenter(this);
        }
        // A fresh adapter is built each time; subscribe then asks for the first page through
        // loadMore(0).
        initView();
        mPresenter.subscribe();

    }

    @Override
    public void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerDivider decor = new RecyclerDivider(getActivity(),
                1,R.drawable.hide_padding_recycler_divier);
        decor.addForbidItemType(SHUT_FIGURE_ITEM,CARD_APP_ITEM,EVEY_DAY_ITEM,
                POSTER_APP_ITEM,CLASSICS_SET_ITEM);
        mRecyclerView.addItemDecoration(decor);

        // Created with a null list; rows arrive later through showResults. The fragment is the
        // load-more listener, and onLoadMore routes those requests to the presenter.
        mAdapter = new LoadMoreRecyclerAdapter<>(getActivity(), null, createVisibleItemFactory(), this);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(null);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        mRefreshLayout.setRefreshing(active);
    }

    @Override
    public void showResults(List<Visible> appMetas) {
        // An empty result is ignored, so a page-one load with no rows leaves the list as it was.
        if (!Utils.isEmpty(appMetas)) {
            // Receives the presenter's own list. Later pages are appended to that same list by the
            // presenter and are only announced here through notifyDataAdded.
            mAdapter.setVisibles(appMetas);
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean onLoadMore(int page) {
        // Returns false when the presenter refuses because its previous request has not been
        // released yet.
        return mPresenter.loadMore(page);
    }

    @Override
    public void notifyDataRemove(int start, int count) {
        // A zero count sends no notification; the same guard applies to notifyDataAdded.
        if (count > 0) {
            mAdapter.notifyItemRangeRemoved(start, count);
        }
    }

    @Override
    public void notifyDataAdded(int start, int count) {
        if (count > 0) {
            mAdapter.notifyItemRangeInserted(start, count);
        }
    }


    @Override
    public LoadMoreCallback getCallback() {
        return mAdapter.getCallback();
    }


    @Override
    public void resetPage() {
        // Resets paging on the adapter's callback. The presenter's refresh calls this after
        // clearing rows and before requesting page one again.
        getCallback().resetPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroyView();
        mPresenter.unSubscribe();

    }

    @Override
    public Pages getPage() {
        return mPages;
    }



    @Override
    public void onRefresh() {
        mPresenter.refresh();
    }

    @Override
    public void onItemClick(int position, Visible data, BaseViewHolder<? extends Visible> holder) {
        // Only AppMeta rows open the detail screen; clicks on any other row type do nothing.
        if (data instanceof AppMeta) {
            SharePair share = holder.getShareElement();
            AppMeta meta = (AppMeta) data;
            // The lowercased enum name of the current page is passed together with the app id and
            // the clicked holder's shared element.
            DetailActivity.startDetail(getActivity(), meta, getPage().name().toLowerCase(), meta.getAppId(), share, -1);
        }
    }

    private VisibleItemTypeFactory createVisibleItemFactory() {
        // Reads mRecyclerView and getPage(), so it must be called only after onCreateView has run;
        // initView is where that happens.
        return new VisibleItemTypeFactory.Builder(mRecyclerView, getPage())
                .dynamic((pos, visible) -> {
                    // Positions 0 through 6 map to CARD_TOP_ITEM and position 7 onward maps to
                    // MARGIN_CROSS_ITEM. For example, position 6 gives a top card and position 7 a
                    // margin-cross row.
                    if (pos <= 6) {
                        return CARD_TOP_ITEM;
                    }
                    return MARGIN_CROSS_ITEM;
                })
                .addCreatedListener((type, holder) -> {
                    // Banner holders get the refresh layout handed to their auto pager as it is
                    // created.
                    if (holder instanceof ShutFigureViewHolder) {
                        ShutFigureViewHolder h = (ShutFigureViewHolder) holder;
                        h.getAutoViewPager().setRelateSwipe(mRefreshLayout);
                    }
                    if (holder instanceof DownloadableViewHolder) {
                        // Downloadable holders are tagged by item type: CARD_APP_ITEM gets
                        // CHOICENESS and VIDEO_APP_ITEM gets VIDEO; other types get no form here.
                        if (type == CARD_APP_ITEM) {
                            ((DownloadableViewHolder) holder).setForm(Forms.CHOICENESS);
                        } else if(type==VIDEO_APP_ITEM){
                            ((DownloadableViewHolder) holder).setForm(Forms.VIDEO);
                        }
                    }

                })
                .build();
    }


}
