/*
 * Hosts an auto-scrolling pager of figure banners inside a list row. The constructor creates the
 * adapter, registers this holder for its item clicks, starts the pager and binds it to the
 * AutoViewPagerManager obtained for the row's context. setUpView hands the model's list to the
 * adapter and keeps it so that onItemClick can map a pager position back to its metadata. Only
 * entries with ad type 0, clicked while the row's context is an Activity, open the detail screen
 * and send a click report.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lorrelix.baselibrary.widgets.AutoViewPager;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.adapter.ShutFigureAdapter;
import com.lorrelix.softcenter.bean.ListBean;
import com.lorrelix.softcenter.bean.meta.ShutFigureMeta;
import com.lorrelix.softcenter.manager.AutoViewPagerManager;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;

import java.util.List;

public class ShutFigureViewHolder extends BaseViewHolder<ListBean<ShutFigureMeta>> implements ShutFigureAdapter.OnItemClickListener{


    /**
     * The same list handed to the adapter, so adapter positions index into it directly.
     */
    private List<ShutFigureMeta> mFigureMetas;
    private AutoViewPager mAutoViewPager;
    private ShutFigureAdapter mAdapter;

    public ShutFigureViewHolder(View itemView) {
        super(itemView);
        mAutoViewPager = itemView.findViewById(R.id.auto_view_pager);
        mAdapter = new ShutFigureAdapter();
        mAdapter.setItemClickListener(this);
        mAutoViewPager.setPagerAdapter(mAdapter);
        mAutoViewPager.enableShadow(false);
        // The pager starts before any data is bound.
        mAutoViewPager.start();
        AutoViewPagerManager manager = AutoViewPagerManager.with(itemView.getContext());
        manager.bindViewPager(mAutoViewPager,itemView);
    }

    @Override
    public void setUpView(ListBean<ShutFigureMeta> model, int position, View container) {
        mFigureMetas = model.getList();
        mAdapter.setUpView(mFigureMetas);

    }

    @Override
    public void onItemClick(int position) {
        // Ignores clicks with a negative or too-large position and clicks before the first bind.
        if (position < 0 || mFigureMetas == null || position >= mFigureMetas.size()) {
            return;
        }
        ShutFigureMeta meta = mFigureMetas.get(position);
        Context context = itemView.getContext();
        // Entries with any other ad type, or a context that is not an Activity, do nothing on
        // click.
        if (meta.getAdType() == 0 && context instanceof Activity) {
            int appId = meta.getAppId();
            // The source name passed to the detail screen is "shut_figure", the lower-cased enum
            // name.
            DetailActivity.startDetail((Activity) context, null, Pages.SHUT_FIGURE.name().toLowerCase(), appId, null, -1);
            CompatStatics.shutFigureClickReport(position,appId,meta.getImageUrl());
        }
    }

    /**
     * Exposes the pager so the owner can work with it outside this holder.
     */
    public AutoViewPager getAutoViewPager() {
        return mAutoViewPager;
    }
}
