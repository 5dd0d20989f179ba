/*
 * Lays out a list of categories as rows of three inside one vertical container, rebuilding every
 * row on each bind. setUpView slices the list into full rows and a remainder, and setUpItem
 * inflates one horizontal row per slice. Each cell loads the category's icon and name and opens
 * the category detail screen on click.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.ListBean;
import com.lorrelix.softcenter.bean.meta.CategoryMeta;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.ui.category.CategoryDetailActivity;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryListViewHolder extends BaseViewHolder<ListBean<CategoryMeta>> {

    private final LinearLayout mContainer;

    public CategoryListViewHolder(View itemView) {
        super(itemView);
        mContainer = (LinearLayout) itemView.findViewById(R.id.container);
    }

    @Override
    public void setUpView(ListBean<CategoryMeta> om, int position, View lastContainer) {
        List<CategoryMeta> list = om.getList();
        // cleared first because a recycled holder still holds the rows from its previous bind
        mContainer.removeAllViews();
        int size = 3;
        // integer division counts only full rows, e.g. 7 categories give 2 full rows covering
        // indices 0 to 5
        int lines = list.size() / size;
        for (int i = 0; i < lines; i++) {
            // copied before reversing so the reversal does not reorder the bound list itself; each
            // full row is shown in reverse order
            List<CategoryMeta> item =
                    new ArrayList<>(list.subList(i * size, i * size + size));
            Collections.reverse(item);
            setUpItem(item, mContainer);
        }

        // remaining items that do not fill a whole row
        if (size * lines < list.size()) {
            // with 7 categories this is index 6 alone; it is passed as a view of the list and
            // keeps its original order
            setUpItem(list.subList(size * lines, list.size()), mContainer);
        }
    }

    private void setUpItem(List<CategoryMeta> item, LinearLayout mContainer) {
        Context context = mContainer.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        // weight sum equals the slice size, so 3 for a full row and fewer for the remainder row
        container.setWeightSum(item.size());
        for (final CategoryMeta m : item) {
            View view = inflater.inflate(R.layout.item_category, container, false);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView name = (TextView) view.findViewById(R.id.name);
            ImageLoader.loadItemIcon(icon, m.getIconUrl());
            name.setText(m.getCategoryName());
            view.setOnClickListener(v -> {
                // the detail screen starts only when the row's context is an Activity; otherwise
                // the click does nothing
                if (context instanceof Activity) {
                    CategoryDetailActivity.startCategoryDetail((Activity) context, m);
                }
            });
            container.addView(view);
        }
        mContainer.addView(container);
    }
}
