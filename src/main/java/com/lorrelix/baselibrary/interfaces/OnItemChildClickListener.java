/*
 * Callback given the view holder, the item and its position.
 */
package com.lorrelix.baselibrary.interfaces;

import com.lorrelix.baselibrary.ViewHolder;

public interface OnItemChildClickListener<T> {
    void onItemChildClick(ViewHolder viewHolder, T s, int position);
}
