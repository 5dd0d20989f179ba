/*
 * Supplies the main screen's four pages (mine, rank, category and a web home page) and inflates a
 * bottom-navigation tab view, icon plus title, for each. Tab views are remembered by hash code, so
 * the tab strip's select and unselect callbacks can find their holder and toggle the selected
 * state of its icon and text.
 */
package com.lorrelix.softcenter.adapter;

import com.lorrelix.baselibrary.utils.ServerAddress;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.PagerFragment;
import com.lorrelix.softcenter.category.CategoryFragment;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.mine.MineFragment;
import com.lorrelix.softcenter.ui.rank.RankFragment;
import com.lorrelix.softcenter.ui.webhome.WebBrowseFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {


    private final List<PagerFragment> mFragments;
    private final String[] mTitles;
    private final int[] mBottomNavIconRes;
    private final SparseArray<TabViewHolder> mTabViewHolders;

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // The page count comes from this array, while fragments and icons are indexed by the same
        // position, so it must list exactly four titles in the order of the fragments below.
        mTitles = context.getResources().getStringArray(R.array.tab_titles);
        mFragments = new ArrayList<>();
        mTabViewHolders = new SparseArray<>();
        mFragments.add(MineFragment.newInstance());
        mFragments.add(RankFragment.newInstance());
        mFragments.add(CategoryFragment.newInstance());
        // The web home page is built from an address passed through ServerAddress.of, with
        // setHasJsClose and setEnablePullRefresh turned on.
        PagerFragment fragment = new WebBrowseFragment.Builder(Pages.WEB_HOME_PAGE, ServerAddress.of("https://h5.apps.example/")).setHasJsClose(true).setEnablePullRefresh(true).create();
        mFragments.add(fragment);
        mBottomNavIconRes = new int[]{R.drawable.mine, R.drawable.rank, R.drawable.better, R.drawable.home};
    }

    @Override
    public PagerFragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public View getCustomTabView(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tab_bottom_nav, viewGroup, false);
        TabViewHolder holder = new TabViewHolder(view);
        // The key is the view's hash code; tabSelected and tabUnselected look the holder up with
        // the same view, so they only work for views created by this method.
        mTabViewHolders.put(view.hashCode(), holder);
        holder.setUpView(getPageTitle(i), mBottomNavIconRes[i]);
        return view;
    }

    /**
     * Returns the adapter's own array, not a copy, so a caller's changes also change the page
     * titles.
     */
    public String[] getTitles() {
        return mTitles;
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

    /**
     * Wraps one inflated tab view; its look on selection depends on the selected state of the icon
     * and text, which are always set together.
     */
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
            mImageView.setSelected(true);
        }

        public void unSelected() {
            mTextView.setSelected(false);
            mImageView.setSelected(false);
        }
    }

}
