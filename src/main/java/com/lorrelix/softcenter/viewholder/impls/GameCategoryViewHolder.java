/*
 * Binds one game category as a title plus a horizontal strip of its featured apps. For each
 * feature, setUpView inflates a plain app row, binds it through a new PlainAppViewHolder and
 * stores that holder as the view's tag. onClick reads the tag back to get the app and the shared
 * element, then opens the detail screen.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.SharePair;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.CategoryMeta;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;

public class GameCategoryViewHolder extends BaseViewHolder<CategoryMeta> implements View.OnClickListener {
    private TextView mName;
    private LinearLayout mContainer;
    private CategoryMeta mCategoryMeta;

    public GameCategoryViewHolder(View itemView) {
        super(itemView);
        mName = (TextView) itemView.findViewById(R.id.name);
        mContainer = (LinearLayout) itemView.findViewById(R.id.container);
    }

    @Override
    public void setUpView(CategoryMeta om, int position, View lastContainer) {
        mCategoryMeta = om;
        mName.setText(om.getCategoryName());
        // the strip is rebuilt on every bind because a recycled holder keeps the previous
        // category's views
        mContainer.removeAllViews();
        // the inflater comes from lastContainer's context, so callers must pass a non-null view
        LayoutInflater inflater = LayoutInflater.from(lastContainer.getContext());
        int pos = 0;
        for (AppMeta appMeta : om.getFeatures()) {
            View view = inflater.inflate(R.layout.item_of_horizon_category, mContainer, false);
            PlainAppViewHolder plainAppViewHolder = new PlainAppViewHolder(Pages.GAME_CATEGORY, view);
            plainAppViewHolder.setUpView(appMeta, pos++, mContainer);
            mContainer.addView(plainAppViewHolder.itemView);
            // the tag keeps the holder reachable from the click, since no other reference to it
            // outlives the loop
            plainAppViewHolder.itemView.setTag(plainAppViewHolder);
            plainAppViewHolder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // clicks on views without a holder tag are ignored
        if (tag != null && tag instanceof PlainAppViewHolder) {
            PlainAppViewHolder plainAppViewHolder = (PlainAppViewHolder) tag;
            SharePair pair = plainAppViewHolder.getShareElement();
            AppMeta appMeta = plainAppViewHolder.mAppMeta;
            if (appMeta != null) {
                int appId = appMeta.getAppId();
                Context context = v.getContext();
                if (context instanceof Activity) {
                    // the source string is the page name alone, "game_category", with no form
                    // suffix
                    DetailActivity.startDetail((Activity) context, appMeta,
                            Pages.GAME_CATEGORY.name().toLowerCase(), appId, pair, -1);
                }
            }
        }
    }
}
