/*
 * Hosts a tabbed ViewPager of child fragments from RankPagerAdapter, with a PagerSlidingTabStrip
 * bound to it, and reports itself as the RANK page. onCreate constructs a RankPresenter with this
 * view, and onDestroy unsubscribes the presenter received through setPresenter. Page changes are
 * observed so that the selected child can be inspected when it implements IPager and this fragment
 * is visible.
 */
package com.lorrelix.softcenter.ui.rank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.adapter.RankPagerAdapter;
import com.lorrelix.softcenter.base.PagerFragment;
import com.lorrelix.softcenter.statistics.IPager;
import com.lorrelix.softcenter.statistics.enums.Pages;

public class RankFragment extends PagerFragment implements RankContract.View, ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabNavBar;
    private RankPagerAdapter mAdapter;
    private RankContract.Presenter mPresenter;

    public RankFragment() {
    }

    public static RankFragment newInstance() {
        return new RankFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not kept here; mPresenter is filled only by setPresenter, and onDestroy
        // calls it without a null check.
        new RankPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rank, container, false);
        mViewPager = (ViewPager) root.findViewById(R.id.view_pager);
        mTabNavBar = (PagerSlidingTabStrip) root.findViewById(R.id.tab_nav_bar);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        mAdapter = new RankPagerAdapter(getActivity(), getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mTabNavBar.setViewPager(mViewPager);
        // A limit equal to the page count keeps every page's fragment alive while swiping, so none
        // is rebuilt when revisited.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        mViewPager.addOnPageChangeListener(this);
        // Opens on the last tab; the listener is added first so that this selection reaches
        // onPageSelected when it differs from the default first page.
        mViewPager.setCurrentItem(mAdapter.getCount() - 1);
        return root;
    }

    @Override
    public void setPresenter(RankContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Pages getPage() {
        return Pages.RANK;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unSubscribe();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Fragment item = mAdapter.getItem(position);
        if (item instanceof IPager && isRealVisible()) {
            IPager pager = (IPager) item;

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
