package com.lorrelix.softcenter.ui.detail;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.adapter.DetailPagerAdapter;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.utils.BusinessUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Before
    public void setUp() throws Exception {
        servers();
    }

    /** S8: the detail screen opened by id shows the app, its screenshots, description, sample comments and related apps (page 1). */
    @Test
    public void detailById() throws Exception {
        DetailActivity.startDetail(BaseApp.sContext, "test", 1001, false, false);
        DetailActivity detail = openNext();
        waitText(detail, "Quick notes and check lists that stay on the phone.");
        waitText(detail, "Bright Torch"); // related apps: the first page is asked for
        String texts = texts(detail);
        assertTrue(texts, texts.contains("Pocket Notes") && texts.contains("Simple and fast, exactly what I needed for shopping lists."));
        LinearLayout shots = detail.findViewById(R.id.sample_image_container);
        assertEquals(3, shots.getChildCount());
        shots.getChildAt(1).performClick();
        waitText(openNext(), "2/3");
    }

    /** S10 and the gift-tab faults: "skip to gift" opens the gift tab with the app's gifts and no download or comment button (a claim needing the game asks to install it); each detail screen keeps its own tab indices. */
    @Test
    public void skipToGiftAndOwnTabs() throws Exception {
        DetailActivity.startDetail(BaseApp.sContext, "splash", 1004, true, false);
        DetailActivity withGift = openNext();
        waitText(withGift, "Block Drop");
        ViewPager pager = withGift.getViewPager();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, withGift.getLargeButton().getVisibility()); // the gift tab shows neither button
        assertEquals(View.GONE, withGift.findViewById(R.id.comment_button).getVisibility());
        waitText(withGift, "Starter pack");
        login(true); // the pack needs the game installed first
        View row = find(withGift.getWindow().getDecorView(), "Starter pack");
        while (row.findViewById(R.id.get) == null) row = (View) row.getParent();
        row.findViewById(R.id.get).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(string(R.string.request_download_for_gift)));
        DetailActivity.startDetail(BaseApp.sContext, "test", 1001, false, false);
        waitText(openNext(), "Pocket Notes");
        assertEquals(1, ((DetailPagerAdapter) pager.getAdapter()).COMMENT);
        pager.setCurrentItem(2);
        TextView all = withGift.findViewById(R.id.all_comments);
        waitUntil(all::hasOnClickListeners);
        all.performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    /** An app with a video but no landscape poster still shows and plays its video. */
    @Test
    public void videoWithoutPoster() throws Exception {
        DetailActivity.startDetail(BaseApp.sContext, "test", 1003, false, false);
        DetailActivity withPoster = openNext();
        waitUntil(() -> withPoster.getAppMeta() != null);
        JsonObject json = BusinessUtil.GSON.toJsonTree(withPoster.getAppMeta()).getAsJsonObject();
        json.remove("landscape_img_url");
        AppMeta meta = BusinessUtil.GSON.fromJson(json, AppMeta.class);
        DetailActivity.startDetail(BaseApp.sContext, meta, null, "test", meta.getAppId(), 0, false, false);
        DetailActivity detail = openNext();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.video_view).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.poster).getVisibility());
    }
}
