/*
 * Item click callback that also passes a type for the clicked item.
 */
package com.lorrelix.baselibrary.interfaces;

import com.lorrelix.baselibrary.ViewHolder;

public interface OnMultiItemClickListeners<T> {
    void onItemClick(ViewHolder holder, T s, int position, int type);
}
