/*
 * BaseAdapter backed by its own ArrayList: counts, items and ids come from that list, and clear()
 * and addAll() change it and notify observers.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items; subclasses make the views.
 */
public abstract class LorrelixBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    private final List<T> items = new ArrayList<>();

    public LorrelixBaseAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it names a slot rather than an item.
        return position;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        // Observers are notified even when list is null and nothing changed.
        notifyDataSetChanged();
    }
}
