/*
 * Adapts a list of Visible items to a RecyclerView and leaves view types and holder creation to a
 * TypeFactory, whose type values double as the layout resources to inflate. Items are looked up by
 * position, with null past the end, and an optional click listener is attached to each holder's
 * root view when the holder is created.
 */
package com.lorrelix.softcenter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;

import java.util.List;

public class BaseRecyclerAdapter<T extends BaseViewHolder>
        extends RecyclerView.Adapter<T> {

    LayoutInflater mInflater;
    private List<Visible> mVisibles;
    private OnItemClickListener<Visible> mOnItemClickListener;
    TypeFactory mTypeFactory;
    RecyclerView mRecyclerView;

    public BaseRecyclerAdapter(Context context, List<Visible> visibles,
                               TypeFactory typeFactory) {
        mVisibles = visibles;
        mTypeFactory = typeFactory;
        mRecyclerView = (RecyclerView) mTypeFactory.getListContainer();
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns null when Utils.isEmpty reports the list empty, and for any position at or past the
     * size, e.g. position 3 of a three-item list.
     */
    protected Visible getItem(int position) {
        return !Utils.isEmpty(mVisibles) && position < mVisibles.size() ?
                mVisibles.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        return mTypeFactory.type(position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return !Utils.isEmpty(mVisibles) ? mVisibles.size() : 0;
    }

    @Override
    public T onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        // The view type is inflated directly as a layout resource, so factory types must be layout
        // ids.
        final View view = mInflater.inflate(itemType, viewGroup, false);
        BaseViewHolder<? extends Visible> holder = mTypeFactory.createViewHolder(itemType, view);
        // The listener is only attached here, so it must be set before holders are created;
        // holders made earlier never report clicks.
        if (mOnItemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time so moved rows report their current index;
                    // NO_POSITION means the holder no longer maps to a row.
                    int position = holder.getPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mOnItemClickListener.onItemClick(position, getItem(position), holder);
                }
            });
        }
        return (T) holder;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        Visible mode = getItem(position);
        // Null items, such as positions beyond the list, are not bound.
        if (mode != null) {
            holder.setUpView(mode, position, mRecyclerView);
        }
    }

    public void setVisibles(List<Visible> visibles) {
        mVisibles = visibles;
    }

    public List<Visible> getVisibles() {
        return mVisibles;
    }

    public void setOnItemClickListener(OnItemClickListener<Visible> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T item, BaseViewHolder<? extends T> holder);
    }
}
