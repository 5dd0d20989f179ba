/*
 * Shows ranked apps in a pull-to-refresh list that loads more pages on scroll, filtered by a
 * category picked from a row of tabs or from a grid popup. onCreate builds the presenter, and
 * onViewCreated wires the list, adapters and tabs in initView before calling subscribe. The
 * presenter then reads getCurrentCategoryId and pushes rows back through showResults,
 * notifyDataAdded and notifyDataRemove. Selecting a tab or a grid entry changes mCurrentCategoryId
 * and leads to a refresh, and reaching the end of the list asks the presenter for the next page
 * through onLoadMore. Tapping the first tab toggles the popup, which highlights the current
 * category.
 */
package com.lorrelix.softcenter.ui.rank_app;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.adapter.RankAppPagerAdapter;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RankAppFragment extends PagerFragment implements RankAppContract.View,
        LoadMoreListener,
        BaseRecyclerAdapter.OnItemClickListener<Visible>,
        SwipeRefreshLayout.OnRefreshListener,
        ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = RankAppFragment.class.getSimpleName();
    private RankAppPagerAdapter mPagerAdapter;
    private RankAppContract.Presenter mPresenter;
    private RecyclerView mRecyclerView;
    private LoadMoreRecyclerAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * -1 means no category is chosen; onPageSelected and the popup only ever store other ids, and
     * the presenter requests -1 as category 0.
     */
    private int mCurrentCategoryId = -1;

    private PagerSlidingTabStrip mTabNavBar;
    private ViewPager mViewPager;
    /**
     * Built on the first tab click together with mCategoryAdapter and mMoreCatRecycler, then
     * reused; onDestroy dismisses it if it is still showing.
     */
    private PopupWindow mMoreCatPopWindow;
    private CategoryAdapter mCategoryAdapter;
    private RecyclerView mMoreCatRecycler;

    @Override
    public Pages getPage() {
        return Pages.RANK_APP;
    }

    @Override
    public void setPresenter(RankAppContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter's constructor hands itself to setPresenter, so mPresenter is set before
        // initView, onViewCreated and onDestroy use it.
        new RankAppPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rank_app, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        mTabNavBar = (PagerSlidingTabStrip) root.findViewById(R.id.tab_nav_bar);
        mViewPager = (ViewPager) root.findViewById(R.id.view_pager);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        mPresenter.subscribe();
    }

    @Override
    public void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new RecyclerDivider(getActivity(), 1, R.drawable.cross_recycler_divier));
        VisibleItemTypeFactory factory = new VisibleItemTypeFactory.Builder(mRecyclerView, getPage())
                .addBind(VisibleItemTypeFactory.RANK_ITEM, AppMeta.class)
                .build();
        // Starts with no rows; showResults supplies the first page, and the notify methods report
        // later inserts and removals made by the presenter.
        mAdapter = new LoadMoreRecyclerAdapter<>(getActivity(), null, factory, this);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is enabled only while the top edge of the first laid-out row is
                // at or below the top of the list, or the list is empty. For example, after
                // scrolling so that row's top is -40 the gesture is disabled, so dragging down
                // mid-list scrolls instead of refreshing.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 : recyclerView.getChildAt(0).getTop();
                mRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setItemAnimator(null);

        mPagerAdapter = new RankAppPagerAdapter(getActivity());
        mViewPager.setAdapter(mPagerAdapter);
        mTabNavBar.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(this);
        // Runs after mAdapter exists and the page listener is added, because selecting the last
        // tab fires onPageSelected, which can call mPresenter.refresh, and that reaches
        // getCallback on mAdapter.
        mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1);
        // The first tab opens the category picker
        ViewGroup tabContainer = (ViewGroup) mTabNavBar.getChildAt(0);
        // setViewPager above must already have run, so that the tab views exist inside the strip's
        // first child.
        View view = tabContainer.getChildAt(0);
        view.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int id = mPagerAdapter.getItemId(position);
        // Tabs whose id is -1 neither change the category nor reload the list.
        if (id != -1) {
            mCurrentCategoryId = id;
            mPresenter.refresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // The popup is anchored below the tab strip found in the activity's view tree.
        onMoreCategory(getActivity().findViewById(R.id.tab_nav_bar));
    }


    @Override
    public void setLoadingIndicator(boolean active) {
        mRefreshLayout.setRefreshing(active);
    }

    @Override
    public void showResults(List<Visible> appMetas) {
        // A result that Utils.isEmpty reports as empty is ignored, leaving the current rows in
        // place.
        if (!Utils.isEmpty(appMetas)) {
            mAdapter.setVisibles(appMetas);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataAdded(int start, int size) {
        // A zero-size insert is not forwarded to the adapter.
        if (size > 0) {
            mAdapter.notifyItemRangeInserted(start, size);
        }
    }

    @Override
    public void notifyDataRemove(int start, int size) {
        if (size > 0) {
            mAdapter.notifyItemRangeRemoved(start, size);
        }
    }

    @Override
    public int getCurrentCategoryId() {
        return mCurrentCategoryId;
    }

    @Override
    public void resetPage() {
        // Delegates to the adapter's load-more callback so that paging starts over; the presenter
        // calls this at the start of every refresh.
        getCallback().resetPage();
    }

    @Override
    public boolean onLoadMore(int page) {
        // Returns the presenter's answer, which is false while an earlier page request has not
        // been released.
        return mPresenter.loadMore(page);
    }

    @Override
    public void onItemClick(int position, Visible data, BaseViewHolder<? extends Visible> holder) {
        // Only AppMeta rows open the detail screen, passing the holder's shared element and the
        // lower-cased page name, here "rank_app".
        if (data instanceof AppMeta) {
            AppMeta meta = (AppMeta) data;
            SharePair sharePair = holder.getShareElement();
            int appId = meta.getAppId();
            DetailActivity.startDetail(getActivity(), meta, getPage().name().toLowerCase(), appId, sharePair, -1);
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.refresh();
    }

    @Override
    public LoadMoreCallback getCallback() {
        return mAdapter.getCallback();
    }

    /**
     * Moves the tab row to the category in mCurrentCategoryId. setCurrentItem on a matching tab
     * triggers onPageSelected, which refreshes when the page changes; if several tabs carry the
     * id, the last one wins. When no tab carries it, tab 0 is selected and refresh is called
     * directly, since onPageSelected fires only on a real page change and skips ids of -1.
     */
    private void updateNavTab() {
        int count = mPagerAdapter.getCount();
        boolean result = true;
        for (int i = 0; i < count; i++) {
            int id = mPagerAdapter.getItemId(i);
            if (mCurrentCategoryId == id) {
                mViewPager.setCurrentItem(i);
                result = false;
            }
        }
        if (result) {
            mViewPager.setCurrentItem(0);
            mPresenter.refresh();
        }
    }

    /**
     * The first call builds the popup with a five-column grid. Later calls toggle it: they dismiss
     * it if it is open, and otherwise re-mark the current category and show it below v.
     */
    private void onMoreCategory(View v) {
        if (mMoreCatPopWindow == null) {
            mMoreCatRecycler = new RecyclerView(getActivity());
            mMoreCatRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
            mCategoryAdapter = new CategoryAdapter(getActivity());
            mCategoryAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int id) {
                    // The leading entry (id -1) and the category that is already current only
                    // close the popup; any other id becomes current and updates the tabs.
                    if (id != -1 && mCurrentCategoryId != id) {
                        mCurrentCategoryId = id;
                        updateNavTab();
                    }
                    mMoreCatPopWindow.dismiss();
                }
            });
            mMoreCatRecycler.setAdapter(mCategoryAdapter);
            mMoreCatPopWindow = new PopupWindow(mMoreCatRecycler, ViewGroup.LayoutParams.MATCH_PARENT, 900, true);
            mMoreCatPopWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            mMoreCatPopWindow.setFocusable(true);
            mMoreCatPopWindow.setAnimationStyle(0);
        }
        if (mMoreCatPopWindow.isShowing()) {
            mMoreCatPopWindow.dismiss();
        } else {
            mCategoryAdapter.setCheckId(mCurrentCategoryId);
            mMoreCatPopWindow.showAsDropDown(v);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unSubscribe();
        // Dismissing here keeps the popup from staying on screen after the fragment is destroyed.
        if (mMoreCatPopWindow != null && mMoreCatPopWindow.isShowing())
            mMoreCatPopWindow.dismiss();
    }

    private interface OnItemClickListener {
        void onItemClick(int id);
    }

    /**
     * Grid adapter for the popup. Position 0 is the extra return entry, and later positions follow
     * the category id and title resource arrays.
     */
    private static class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        /**
         * Indexed by position alongside mIds and mTitles, so icon i belongs to the i-th id and
         * title; its length is the item count.
         */
        private static final int[] mIcons = new int[]{
                R.drawable.returns,
                R.drawable.social,
                R.drawable.music
                , R.drawable.video,
                R.drawable.all,
                R.drawable.photography,
                R.drawable.tools,
                R.drawable.beautify,
                R.drawable.pleasure,
                R.drawable.news,
                R.drawable.reading,
                R.drawable.shopping,
                R.drawable.life,
                R.drawable.trip,
                R.drawable.travel,
                R.drawable.children,
                R.drawable.worker,
                R.drawable.commun,
                R.drawable.manager_money,
                R.drawable.system,
                R.drawable.safe,
                R.drawable.education

        };
        private List<Integer> mIds;
        private List<String> mTitles;
        private OnItemClickListener mItemClickListener;
        private int mCheckId;

        /**
         * Rebinds every cell only when the checked id actually changes.
         */
        public void setCheckId(int checkId) {
            if (mCheckId != checkId) {
                mCheckId = checkId;
                notifyDataSetChanged();
            }
        }

        public void setItemClickListener(OnItemClickListener itemClickListener) {
            mItemClickListener = itemClickListener;
        }

        public CategoryAdapter(Context context) {
            mIds = new ArrayList<>();
            // For id resources [a, b] and titles [x, y], mIds becomes [-1, a, b] and mTitles
            // becomes [returns text, x, y], which keeps both aligned with mIcons.
            int[] id = context.getResources().getIntArray(R.array.ran_app_category_id);
            for (int anId : id) {
                mIds.add(anId);
            }
            // Leading "return" entry has no category
            mIds.add(0, -1);
            mTitles = new ArrayList<>();
            String[] titles = context.getResources().getStringArray(R.array.rank_app_category_title);
            Collections.addAll(mTitles, titles);
            mTitles.add(0, context.getResources().getString(R.string.returns));
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_category, parent, false);
            return new CategoryViewHolder(view, mItemClickListener);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            Integer id = mIds.get(position);
            // A cell is highlighted when its id equals mCheckId; the Integer from mIds is unboxed
            // for the comparison.
            holder.setUpView(position, id, mIcons[position], mTitles.get(position), mCheckId == id);
        }

        @Override
        public int getItemCount() {
            // The count comes from mIcons, so mIds and mTitles must hold at least mIcons.length
            // entries or binding throws IndexOutOfBoundsException.
            return mIcons.length;
        }
    }

    /**
     * Each cell remembers the id it was last bound to and reports that id to the fragment's
     * listener on tap.
     */
    private static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mIcon;
        private TextView mTitle;
        private int mTabId;
        private OnItemClickListener mClickListener;

        public CategoryViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            mClickListener = listener;
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mTitle = (TextView) itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        public void setUpView(int pos, int id, int icon, String title, boolean check) {
            mTabId = id;
            mIcon.setImageResource(icon);
            mTitle.setText(title);
            updateCheck(check);
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                mClickListener.onItemClick(mTabId);
                // Marks this cell checked straight away; other cells keep their look until the
                // adapter rebinds them.
                updateCheck(true);
            }
        }

        /**
         * An accent tint plus a selected title state marks the checked cell; clearing the filter
         * and the selection restores the plain look.
         */
        private void updateCheck(boolean check) {
            if (check) {
                mIcon.setColorFilter(itemView.getContext().getResources().getColor(R.color.colorAccent));
            } else {
                mIcon.setColorFilter(null);
            }
            mTitle.setSelected(check);
        }
    }

}
