package com.lorrelix.softcenter.factories;

import android.view.View;

import com.lorrelix.softcenter.viewholder.impls.HorizonLocalViewHolder;

/**
 * A downloaded or installed app in a grid cell (layout item_grid_local): icon, name and an
 * install/open button, bound like the horizontal row.
 */
public class GridLocalViewHolder extends HorizonLocalViewHolder {

    public GridLocalViewHolder(View itemView) {
        super(itemView);
    }
}
