/*
 * Shows either six app items with one button that downloads them all, or three items that each
 * have their own download button. onCreate builds the item holders and sizes the root by page,
 * then creates a PackPresenter, which registers itself through setPresenter, and subscribes it.
 * The presenter's list reaches showResults, which binds one app to each holder in order. dismiss
 * stops the presenter and sends an ignore report unless an item's download was clicked.
 */
package com.lorrelix.softcenter.ui.pack;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.PagerDialog;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.viewholder.impls.HorizonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PackDialog extends PagerDialog implements PackContact.View, View.OnClickListener {

    private ViewGroup mRoot;
    private TextView mDivider;
    private ImageView mClose;
    private TextView mPackDownload;
    private LinearLayout mContainer1;
    private LinearLayout mContainer2;
    private List<HorizonViewHolder> mViewHolders;
    private PackContact.Presenter mPresenter;

    /**
     * Cleared by a download_button click forwarded from a holder, so dismiss then skips the ignore
     * report.
     */
    private boolean mIgnore = true;

    private Pages mPage;

    public PackDialog(@NonNull Context context, Pages page) {
        super(context, R.style.NoneTitleDialog);
        mPage = page;
    }

    @Override
    public void setPresenter(PackContact.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Pages getPage() {
        return mPage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pack_download);
        setCanceledOnTouchOutside(false);
        mRoot = findViewById(R.id.root);
        mDivider = findViewById(R.id.divider);
        mClose = findViewById(R.id.close);
        mPackDownload = findViewById(R.id.pack_download);
        mContainer1 = findViewById(R.id.container1);
        mContainer2 = findViewById(R.id.container2);

        mViewHolders = new ArrayList<>();

        mClose.setOnClickListener(this);
        mPackDownload.setOnClickListener(this);

        Resources res = getContext().getResources();

        ViewGroup.LayoutParams params = mRoot.getLayoutParams();
        // Six-item pages get two rows of three with per-item download disabled and the pack button
        // shown; every other page gets one row of three downloadable items and hides the first
        // row, the pack button and the divider.
        if (mPage == Pages.PACK_SIX || mPage == Pages.PUSH_SIX) {
            addItem(mContainer1, false);
            addItem(mContainer2, false);
            params.height = (int) res.getDimension(R.dimen.pack_six_height);
        } else {
            mContainer1.setVisibility(View.GONE);
            mPackDownload.setVisibility(View.GONE);
            addItem(mContainer2, true);
            mDivider.setVisibility(View.GONE);
            params.height = (int) res.getDimension(R.dimen.pack_three_height);
        }
        mRoot.setLayoutParams(params);
        mRoot.requestLayout();

        // The constructor calls setPresenter, so mPresenter is set before subscribe on the next
        // line; without this construction it would still be null there.
        new PackPresenter(this);
        mPresenter.subscribe();
    }

    private void addItem(LinearLayout container, boolean downloadable) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Always three holders per row, appended to mViewHolders in row order, so their indices
        // match the meta indices used in showResults.
        for (int i = 0; i < 3; i++) {
            View item = inflater.inflate(R.layout.item_horizon, container, false);
            HorizonViewHolder holder = new HorizonViewHolder(getPage(), item);
            holder.setCallback(this);
            if (!downloadable) {
                holder.disableDownload();
            }
            mViewHolders.add(holder);
            container.addView(item);
        }
    }

    @Override
    public void showResults(List<AppMeta> metas) {
        // Needs at least one meta per holder, six or three; extra metas are ignored and too few
        // throws, e.g. 4 metas on a six-item page give "need 6 data meta, but only 4".
        if (metas == null || metas.size() < mViewHolders.size()) {
            throw new RuntimeException("Pack-six page need " + mViewHolders.size() + " data meta, but only " + (metas == null ? 0 : metas.size()));
        }
        for (int i = 0; i < mViewHolders.size(); i++) {
            AppMeta model = metas.get(i);
            HorizonViewHolder holder = mViewHolders.get(i);
            // Each holder also receives its row container as the parent view.
            holder.setUpView(model, i, (View) holder.itemView.getParent());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.close) {
            // dismiss runs first, so with mIgnore still true the ignore report comes before the
            // close report here.
            dismiss();
            CompatStatics.packActionReport("关闭-icon", mPage);
        } else if (viewId == R.id.pack_download) {
            // The pack button drives every holder's own click handler with a null view, then
            // closes the dialog.
            for (HorizonViewHolder viewHolder : mViewHolders) {
                viewHolder.onClick(null);
            }
            dismiss();
        } else if (viewId == R.id.download_button) {
            mIgnore = false;
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void show() {
        super.show();
        CompatStatics.packActionReport("展示", mPage);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mPresenter.unSubscribe();
        if (mIgnore) {
            mIgnore = false;
            CompatStatics.packActionReport("忽略", mPage);
        }
    }
}
