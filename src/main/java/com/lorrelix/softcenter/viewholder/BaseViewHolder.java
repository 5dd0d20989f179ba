/*
 * Base for list-row holders: subclasses bind one item of type T through setUpView, and may
 * override getShareElement, which returns null here.
 */
package com.lorrelix.softcenter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrelix.softcenter.bean.SharePair;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setUpView(T t, int position, View lastContainer);

    public SharePair getShareElement() {
        return null;
    }
}
