/*
 * Shows a list of image URLs in a ViewPager. startBrowsingImage puts the URLs and a start index
 * into the intent, and onCreate reads them back. The pager's adapter creates one ImageView per
 * page on demand and removes it when the pager drops it. Every page change, and the first page
 * shown, goes through onPageSelected, which keeps the "current/total" label up to date.
 */
package com.lorrelix.softcenter.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.PagerActivity;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.statistics.enums.Pages;

import java.util.ArrayList;
import java.util.List;

/**
 * The screenshots of an app, full screen, one per page from the tapped one; a tap closes it.
 */
public class ImageBrowseActivity extends PagerActivity implements ViewPager.OnPageChangeListener {
    private static final String EXTRA_IMAGE_URLS = "extra_image_urls";
    private static final String EXTRA_POSITION = "extra_position";

    private List<String> mUrls;
    private TextView mIndicator;

    public static void startBrowsingImage(Context context, List<String> imageUrls, int position) {
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        // The list is copied because the extra needs an ArrayList. A null list throws here.
        intent.putStringArrayListExtra(EXTRA_IMAGE_URLS, new ArrayList<>(imageUrls));
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        mUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        // Without the extra the pager is simply empty instead of crashing.
        if (mUrls == null) {
            mUrls = new ArrayList<>();
        }
        mIndicator = (TextView) findViewById(R.id.indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its own ImageView, so identity is the whole test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                // Pages are built lazily, so only the current page and its neighbours load images
                // at any time.
                ImageLoader.loadPoster(image, mUrls.get(position));
                image.setOnClickListener(v -> finish());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A page that comes back into range is rebuilt, and its image loaded again, by
                // instantiateItem.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(this);
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // setCurrentItem does not report a change when the index is already selected, for example
        // 0 on a fresh pager. The explicit call below makes sure the label is set. Position 2 of
        // five URLs reads "3/5".
        pager.setCurrentItem(position);
        onPageSelected(position);
    }

    @Override
    public void onPageSelected(int position) {
        mIndicator.setText((position + 1) + "/" + mUrls.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public Pages getPage() {
        // Reports under the detail page, the screen these screenshots are opened from.
        return Pages.DETAIL;
    }
}
