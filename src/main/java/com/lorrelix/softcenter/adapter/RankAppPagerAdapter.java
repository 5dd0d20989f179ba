/*
 * Drives a five-tab ranking category strip whose pages are empty placeholder ImageViews; the tabs
 * carry the meaning. The first tab is a "more" entry with id -1, followed by the first four titles
 * and ids from resource arrays, so callers map a selected position to a category through
 * getItemId. Tab views are kept by hash code, so the select and unselect callbacks can tint the
 * icon with the accent color or clear the tint.
 */
package com.lorrelix.softcenter.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.lorrelix.softcenter.R;

public class RankAppPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

    private final String[] mTitles;
    private final int[] mIds;
    private final int[] mIcons;
    private final SparseArray<TabViewHolder> mTabViewHolders;

    private final Context mContext;

    public RankAppPagerAdapter(Context context) {
        mContext = context;
        mTabViewHolders = new SparseArray<>();
        // Five icons, matching the five titles and ids built below; getCount uses this length.
        mIcons = new int[]{R.drawable.more, R.drawable.social, R.drawable.music, R.drawable.video, R.drawable.all};
        Resources resources = context.getResources();
        String[] titles = resources.getStringArray(R.array.rank_app_category_title);
        int[] ids = resources.getIntArray(R.array.ran_app_category_id);
        String more = resources.getString(R.string.more_category);
        // Both resource arrays need at least four entries, or indexing throws here; any extra
        // entries are ignored.
        mTitles = new String[]{more, titles[0], titles[1], titles[2], titles[3]};
        mIds = new int[]{-1, ids[0], ids[1], ids[2], ids[3]};
    }

    @Override
    public int getCount() {
        return mIcons.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Each page is a fresh blank ImageView, and the view itself is the page key. This is why
     * isViewFromObject compares identity and destroyItem casts the key back to View.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public View getCustomTabView(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tab_top_nav, viewGroup, false);
        TabViewHolder holder = new TabViewHolder(view);
        mTabViewHolders.put(view.hashCode(), holder);
        holder.setUpView(getPageTitle(i), mIcons[i]);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Unlike the detail adapter, an out-of-range position throws here rather than returning
        // null.
        if (position < 0 || position >= mTitles.length) {
            throw new IndexOutOfBoundsException("Tab nav adapter.");
        }
        return mTitles[position];
    }

    @Override
    public void tabSelected(View view) {
        TabViewHolder viewHolder = mTabViewHolders.get(view.hashCode());
        viewHolder.selected();
    }

    @Override
    public void tabUnselected(View view) {
        TabViewHolder viewHolder = mTabViewHolders.get(view.hashCode());
        viewHolder.unSelected();
    }

    private class TabViewHolder {

        private ImageView mImageView;
        private TextView mTextView;

        public TabViewHolder(View view) {
            mImageView = (ImageView) view.findViewById(R.id.icon);
            mTextView = (TextView) view.findViewById(R.id.text);
        }

        public void setUpView(CharSequence charSequence, int resId) {
            mImageView.setImageResource(resId);
            mTextView.setText(charSequence);
        }

        public void selected() {
            mTextView.setSelected(true);
            // Selection also tints the icon with colorAccent through a color filter; passing null
            // removes the tint.
            mImageView.setColorFilter(mContext.getResources().getColor(R.color.colorAccent));
        }

        public void unSelected() {
            mTextView.setSelected(false);
            mImageView.setColorFilter(null);
        }
    }

    /**
     * Position 0 yields -1 for the "more" tab; positions 1 to 4 yield ids[0] to ids[3].
     */
    public int getItemId(int position) {
        return mIds[position];
    }
}
