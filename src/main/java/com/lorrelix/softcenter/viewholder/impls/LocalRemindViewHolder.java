/*
 * Shows local APKs awaiting installation as a horizontal, reversed strip on the home page. The
 * constructor builds an inner adapter that maps LocalAppMeta to the horizontal local app item.
 * Each bind replaces the adapter's items, redraws the strip and reports a reminder impression.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.ListBean;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.factories.VisibleItemTypeFactory;
import com.lorrelix.softcenter.recycler.BaseRecyclerAdapter;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;

import java.util.List;

public class LocalRemindViewHolder extends BaseViewHolder<ListBean<LocalAppMeta>> {
    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter mAdapter;

    public LocalRemindViewHolder(View itemView) {
        super(itemView);
        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        // horizontal orientation, reversed layout
        mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), 0, true));
        // the factory is built for the HOME page whatever screen hosts this row
        VisibleItemTypeFactory factory = new VisibleItemTypeFactory.Builder(mRecyclerView, Pages.HOME)
                .addBind(VisibleItemTypeFactory.HORIZON_LOCAL_APP_ITEM, LocalAppMeta.class)
                .build();
        mAdapter = new BaseRecyclerAdapter(itemView.getContext(), null, factory);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setUpView(ListBean<LocalAppMeta> om, int position, View lastContainer) {
        // double cast through the raw List because List<LocalAppMeta> is not assignable to
        // List<Visible>
        mAdapter.setVisibles((List<Visible>) (List) om.getList());
        mAdapter.notifyDataSetChanged();
        // reported on every bind, so a row rebound after scrolling is counted again
        CompatStatics.reportHomeRemindInstallShow();
    }
}
