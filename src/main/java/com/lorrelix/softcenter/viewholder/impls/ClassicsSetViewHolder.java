/*
 * Shows a list of apps as a horizontal, reversed scrolling strip nested inside one row. The
 * constructor builds an inner adapter whose factory maps AppMeta to the horizontal app item and
 * tags each created downloadable holder with the CLISSSICS form. setUpView swaps the adapter's
 * data, and onItemClick opens the app detail screen with a shared-element pair taken from the
 * clicked holder.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.ListBean;
import com.lorrelix.softcenter.bean.SharePair;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.factories.VisibleItemTypeFactory;
import com.lorrelix.softcenter.recycler.BaseRecyclerAdapter;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.statistics.enums.Forms;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.viewholder.DownloadableViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;

import java.util.List;

public class ClassicsSetViewHolder extends BaseViewHolder<ListBean<AppMeta>> implements
        BaseRecyclerAdapter.OnItemClickListener<Visible> {
    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter mAdapter;
    private Pages mPages;

    public ClassicsSetViewHolder(@NonNull Pages pages, View itemView) {
        super(itemView);
        mPages = pages;
        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        // horizontal orientation, reversed layout
        mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                0, true));
        VisibleItemTypeFactory factory = new VisibleItemTypeFactory.Builder(mRecyclerView, pages)
                .addBind(VisibleItemTypeFactory.HORIZON_APP_ITEM, AppMeta.class)
                .addCreatedListener((type, holder) -> {
                    // tagging the form here lets item holders that read getForm add the clisssics
                    // suffix to their statistics position
                    if (type == VisibleItemTypeFactory.HORIZON_APP_ITEM && holder instanceof
                            DownloadableViewHolder) {
                        ((DownloadableViewHolder) holder).setForm(Forms.CLISSSICS);
                    }
                })
                .build();
        // starts with null data; items arrive only through setUpView
        mAdapter = new BaseRecyclerAdapter(itemView.getContext(), null, factory);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setUpView(ListBean<AppMeta> om, int position, View lastContainer) {
        // double cast through the raw List because List<AppMeta> is not assignable to
        // List<Visible>; the same list object is passed on
        mAdapter.setVisibles((List<Visible>) (List) om.getList());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, Visible data, BaseViewHolder<? extends Visible> holder) {
        if (data instanceof AppMeta) {
            SharePair pair = holder.getShareElement();
            AppMeta appMeta = (AppMeta) data;
            // the source string joins page and form, e.g. page HOME gives "home-clisssics"
            DetailActivity.startDetail((Activity) itemView.getContext(), appMeta,
                    mPages.name().toLowerCase() + "-" + Forms.CLISSSICS.name().toLowerCase(), appMeta.getAppId(), pair, -1);
        }
    }
}
