/*
 * Lists the apps of the category passed in the intent. mApps is shared with a
 * LoadMoreRecyclerAdapter, which calls onLoadMore with a page number as the list nears its end.
 * Each request runs on the io scheduler and is mapped to AppMeta objects. The result is observed
 * on the main thread through an observer built from the adapter's load-more callback and this
 * activity, so onNext appends the page to mApps and tells the adapter. Tapping an app row opens
 * its detail, and onDestroy hands the last request to BusinessUtil.release.
 */
package com.lorrelix.softcenter.ui.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.base.NavbarActivity;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.CategoryMeta;
import com.lorrelix.softcenter.factories.VisibleItemTypeFactory;
import com.lorrelix.softcenter.recycler.BaseRecyclerAdapter;
import com.lorrelix.softcenter.recycler.LoadMoreListener;
import com.lorrelix.softcenter.recycler.LoadMoreRecyclerAdapter;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;
import com.lorrelix.softcenter.widgets.RecyclerDivider;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The apps of one category, page by page as the list reaches its end.
 */
public class CategoryDetailActivity extends NavbarActivity implements LoadMoreListener,
        BaseRecyclerAdapter.OnItemClickListener<Visible>, Observer<List<AppMeta>> {
    private static final String EXTRA_CATEGORY = "extra_category";
    /**
     * Apps asked for per request.
     */
    private static final int PAGE_SIZE = 20;

    private CategoryMeta mCategory;
    /**
     * The adapter reads this same list, so every change to it must be followed by a notify call on
     * mAdapter.
     */
    private final List<Visible> mApps = new ArrayList<>();
    private LoadMoreRecyclerAdapter mAdapter;
    private Subscription mSub;

    public static void startCategoryDetail(Activity activity, CategoryMeta meta) {
        Intent intent = new Intent(activity, CategoryDetailActivity.class);
        intent.putExtra(EXTRA_CATEGORY, meta);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        mCategory = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        // Without a category nothing can be requested, so the screen closes before any view or
        // adapter is built.
        if (mCategory == null) {
            finish();
            return;
        }
        setTitle(mCategory.getCategoryName());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerDivider(this, 1, R.drawable.cross_recycler_divier));
        VisibleItemTypeFactory factory = new VisibleItemTypeFactory.Builder(recyclerView, getPage()).build();
        mAdapter = new LoadMoreRecyclerAdapter(this, mApps, factory, this);
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onLoadMore(int page) {
        // While BusinessUtil.isRelease says the previous request is not released, no second
        // request starts and the adapter is told false.
        if (!BusinessUtil.isRelease(mSub)) {
            return false;
        }
        // The category id, page size and page number go to the server. The network call and the
        // mapping run off the main thread, and the results arrive on it.
        mSub = ApiManager.getApiService(this).getAppCategory(mCategory.getCategoryId(), PAGE_SIZE, page)
                .subscribeOn(Schedulers.io())
                .map(BusinessUtil.result2List(AppMeta.class))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BusinessUtil.createLoadMoreObserver(mAdapter.getCallback(), this));
        return true;
    }

    @Override
    public void onNext(List<AppMeta> metas) {
        int start = mApps.size();
        for (AppMeta meta : metas) {
            // contains uses AppMeta.equals, so an app already shown by id is skipped. For example,
            // a second page of 20 with 3 apps already listed adds 17 rows.
            if (!mApps.contains(meta)) {
                mApps.add(meta);
            }
        }
        // Continuing the example, mApps grows from 20 to 37, giving start 20 and count 17. The
        // count may be 0 when every app was a repeat.
        mAdapter.notifyItemRangeInserted(start, mApps.size() - start);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // A failed page is only logged here; the list keeps what it has.
        e.printStackTrace();
    }

    @Override
    public void onItemClick(int position, Visible data, BaseViewHolder<? extends Visible> holder) {
        // Rows that are not AppMeta ignore the tap.
        if (data instanceof AppMeta) {
            AppMeta meta = (AppMeta) data;
            DetailActivity.startDetail(this, meta, "category_detail", meta.getAppId(), holder.getShareElement(), -1);
        }
    }

    @Override
    public Pages getPage() {
        return Pages.GAME_CATEGORY;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSub may still be null when no page was ever requested.
        BusinessUtil.release(mSub);
    }
}
