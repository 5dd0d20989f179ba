/*
 * Shows a vertical list of apps inside one row of an outer list, separated by a divider drawable.
 * The constructor wires an inner adapter whose factory maps AppMeta to the cross white app item
 * and marks each created downloadable holder with the EVERY_DAY form. setUpView replaces the
 * adapter's items, and onItemClick opens the detail screen for a clicked app with the holder's
 * shared element.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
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
import com.lorrelix.softcenter.widgets.RecyclerDivider;

public class EveryDayViewHolder extends BaseViewHolder<ListBean<Visible>>
        implements BaseRecyclerAdapter.OnItemClickListener<Visible> {

    private BaseRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private Pages mPages;

    public EveryDayViewHolder(@NonNull Pages pages, View itemView) {
        super(itemView);
        mPages = pages;
        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        // vertical divider orientation
        mRecyclerView.addItemDecoration(new RecyclerDivider(itemView.getContext(),
                1, R.drawable.cross_recycler_divier));
        VisibleItemTypeFactory factory = new VisibleItemTypeFactory.Builder(mRecyclerView, pages)
                .addBind(VisibleItemTypeFactory.CROSS_WHITE_APP_ITEM, AppMeta.class)
                .addCreatedListener(new VisibleItemTypeFactory.ViewHolderCreatedListener() {
                    @Override
                    public void onCreated(int type, BaseViewHolder vh) {
                        // the form tag lets item holders that read getForm report the every_day
                        // suffix in their statistics position
                        if (type == VisibleItemTypeFactory.CROSS_WHITE_APP_ITEM && vh instanceof
                                DownloadableViewHolder) {
                            ((DownloadableViewHolder) vh).setForm(Forms.EVERY_DAY);
                        }
                    }
                })
                .build();
        mAdapter = new BaseRecyclerAdapter(itemView.getContext(), null, factory);
        mRecyclerView.setAdapter(mAdapter);
        // no item animations run when the inner list is refreshed
        mRecyclerView.setItemAnimator(null);
        // nested scrolling is off so scroll gestures are left to the enclosing list rather than
        // consumed by this one
        mRecyclerView.setNestedScrollingEnabled(false);
        mAdapter.setOnItemClickListener(this);
        // a press on the row itself calls performClick on ACTION_DOWN; returning false lets the
        // event continue to normal touch handling
        itemView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.performClick();
            }
            return false;
        });

    }

    @Override
    public void setUpView(ListBean<Visible> om, int position, View lastContainer) {
        // the bound list is handed to the adapter as is, then the whole inner list is redrawn
        mAdapter.setVisibles(om.getList());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, Visible data, BaseViewHolder<? extends Visible> holder) {
        if (data instanceof AppMeta) {
            Context context = itemView.getContext();
            SharePair pair = holder.getShareElement();
            AppMeta appMeta = (AppMeta) data;
            // the source string joins page and form, e.g. page HOME gives "home-every_day"
            DetailActivity.startDetail((Activity) context, appMeta,
                    mPages.name().toLowerCase() + "-" + Forms.EVERY_DAY.name().toLowerCase(),
                    appMeta.getAppId(), pair,
                    -1);
        }
    }
}
