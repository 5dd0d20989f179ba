/*
 * Gives the rank pager its two pages, the app rank and the game rank, with titles from a string
 * array.
 */
package com.lorrelix.softcenter.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.PagerFragment;
import com.lorrelix.softcenter.ui.rank_app.RankAppFragment;
import com.lorrelix.softcenter.ui.rank_game.RankGameFragment;

import java.util.Arrays;
import java.util.List;

/**
 * The rank tab's pages: the app rank and the game rank.
 */
public class RankPagerAdapter extends FragmentPagerAdapter {

    /**
     * Both fragments are created once, together with the adapter. getItem returns these same
     * instances, with position 0 for apps and 1 for games.
     */
    private final List<PagerFragment> mFragments = Arrays.asList(new RankAppFragment(), new RankGameFragment());
    private final String[] mTitles;

    public RankPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // The array needs at least as many titles as there are fragments: with only one title,
        // getPageTitle(1) throws ArrayIndexOutOfBoundsException.
        mTitles = context.getResources().getStringArray(R.array.rank_titles);
    }

    @Override
    public PagerFragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only for a position whose fragment is not already in
        // the FragmentManager.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
