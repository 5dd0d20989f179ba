/*
 * Maps a position and item to a view type, builds a holder for each type, and supplies the list
 * view.
 */
package com.lorrelix.softcenter.recycler;

import android.view.View;

import com.lorrelix.softcenter.viewholder.BaseViewHolder;

public interface TypeFactory<T> {

    int type(int pos, T visible);

    BaseViewHolder<? extends T> createViewHolder(int type, View view);

    View getListContainer();
}
