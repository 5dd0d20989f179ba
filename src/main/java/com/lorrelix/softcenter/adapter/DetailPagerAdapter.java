/*
 * Builds the detail screen's tab pages for one app: an optional gift page, then comments, then
 * detail, with title resources in the same order. The public GIFT, COMMENT and DETAIL fields hold
 * the resulting tab positions, so callers can switch tabs by role.
 */
package com.lorrelix.softcenter.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.ui.comspage.CommentsFragment;
import com.lorrelix.softcenter.ui.detailpage.DetailPageFragment;
import com.lorrelix.softcenter.ui.gift.GiftBagFragment;

import java.util.ArrayList;
import java.util.List;

public class DetailPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;
    private final int[] mTitles;
    private final Context mContext;

    /**
     * Tab indices of this adapter's own pages.
     */
    public int GIFT = 0;
    public int COMMENT = 1;
    public int DETAIL = 2;

    public DetailPagerAdapter(Context context, AppMeta appMeta, String currLocation, FragmentManager fm) {
        super(fm);
        mContext = context;
        mFragments = new ArrayList<>();

        // With gifts the positions are 0, 1, 2; without them GIFT becomes -1, and comments and
        // detail shift to 0 and 1.
        if (appMeta.isHaveGift()) {
            GIFT = 0;
            mFragments.add(GiftBagFragment.create(appMeta));
            mTitles = new int[]{R.string.tab_gift_bag, R.string.comments, R.string.detail};
        } else {
            GIFT = -1;
            mTitles = new int[]{R.string.comments, R.string.detail};
        }
        COMMENT = GIFT + 1;
        DETAIL = COMMENT + 1;


        // Added after the optional gift page, so the fragment list order matches mTitles.
        mFragments.add(CommentsFragment.create(appMeta));
        mFragments.add(DetailPageFragment.create(appMeta, currLocation));
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside the titles array give a null title instead of throwing.
        if (position >= 0 && position < mTitles.length) {
            return mContext.getString(mTitles[position]);
        }
        return null;
    }
}
