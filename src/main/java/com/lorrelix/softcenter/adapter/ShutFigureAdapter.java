/*
 * Builds one centre-cropped ImageView per figure for the banner ViewPager. setUpView replaces the
 * list and notifies the pager. Because getItemPosition always returns POSITION_NONE, every page is
 * then rebuilt from the new list. A tap on a page passes its position to the optional click
 * listener.
 */
package com.lorrelix.softcenter.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrelix.softcenter.bean.meta.ShutFigureMeta;
import com.lorrelix.softcenter.manager.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the banner carousel: one image per figure; a tap reports the figure's position.
 */
public class ShutFigureAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private List<ShutFigureMeta> mMetas = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setUpView(List<ShutFigureMeta> metas) {
        // A null list becomes an empty one, so getCount returns 0 and no page is built. A non-null
        // list is kept as given, not copied.
        mMetas = metas == null ? new ArrayList<>() : metas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMetas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the ImageView itself, so a view matches only
        // its own key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.loadShutFigure(image, mMetas.get(position).getImageUrl());
        // The listener captures the position the page was built for. After setUpView, the rebuilt
        // pages capture the new positions.
        image.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(position);
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so a new list is always shown.
        return POSITION_NONE;
    }
}
