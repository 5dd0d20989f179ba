/*
 * Opens the rank screen against the replacement servers and checks what its app and game ranks
 * list. Only free apps appear, and picking a category in the app rank's picker swaps the list to
 * that category. A second test holds the store server's monitor while the screen starts, so the
 * first page cannot be answered. It lets the footer's load-more run in that window and checks that
 * the first page still shows once the server is released.
 */
package com.lorrelix.softcenter.ui.rank;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.ui.rank_app.RankAppFragment;
import com.lorrelix.softcenter.ui.unique.RankActivity;
import com.lorrelix.stubs.ReplacementServers;
import com.lorrelix.stubs.StoreServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.lorrelix.softcenter.Ui2Screens.find;
import static com.lorrelix.softcenter.Ui2Screens.openNext;
import static com.lorrelix.softcenter.Ui2Screens.servers;
import static com.lorrelix.softcenter.Ui2Screens.texts;
import static com.lorrelix.softcenter.Ui2Screens.waitText;
import static com.lorrelix.softcenter.Ui2Screens.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S3: the rank screen's app rank (with its category picker) and game rank, free apps only. */
@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {

    /**
     * Starts the servers once for the class; as a member method, this servers() shadows the
     * statically imported one, so the bare call in the second test runs this method.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ReplacementServers.start();
    }

    @Test
    public void ranksAndCategoryPicker() throws Exception {
        // Starts the rank activity from the application context, and openNext picks it up.
        RankActivity.startupRank(BaseApp.sContext);
        Activity rank = openNext();
        // Waits for two titles so that the pages have loaded before their text is read.
        waitText(rank, "Block Drop");
        waitText(rank, "Word Finder");
        View pages = rank.findViewById(R.id.view_pager);
        String all = texts(pages);
        assertTrue(all, all.contains("Street Racer") && all.contains("Bright Torch") && all.contains("Pocket Notes"));
        // These titles must be absent, as the screen lists free apps only.
        assertFalse(all, all.contains("Pixel Ninja") || all.contains("Paper Reader"));

        // The app rank's first tab opens the picker; "Reading" is not among the strip's tabs.
        Fragment rankTab = ((AppCompatActivity) rank).getSupportFragmentManager().getFragments().get(0);
        // Takes the rank screen's first fragment and picks the app rank page out of its child
        // fragments, leaving the game rank page aside.
        View appRankPage = rankTab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RankAppFragment).findFirst().get().getView();
        RecyclerView appRank = appRankPage.findViewById(R.id.recycler_view);
        // The tab bar's first child holds the strip of tabs, and its tab 0 opens the category
        // picker.
        ViewGroup strip = (ViewGroup) ((ViewGroup) appRankPage.findViewById(R.id.tab_nav_bar)).getChildAt(0);
        strip.getChildAt(0).performClick();
        // The picker is a PopupWindow outside the activity's view tree, so it is fetched from the
        // application's shadow.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        // Categories load into the picker asynchronously; the click below goes to the parent of
        // the text, which is the clickable row.
        waitUntil(() -> find(picker.getContentView(), "Reading") != null);
        ((View) find(picker.getContentView(), "Reading").getParent()).performClick();
        assertFalse(picker.isShowing());
        // The earlier list's title disappearing marks the switch to Reading, whose list must
        // include Pocket Notes and Word Finder.
        waitUntil(() -> !texts(appRank).contains("Bright Torch"));
        waitText(rank, "Pocket Notes");
        assertTrue(texts(appRank).contains("Word Finder"));
    }

    /** The footer asks for ranks 21-40 while ranks 1-20 are still loading: it is refused, and ranks 1-20 show. */
    @Test
    public void footerWaitsForTheFirstPage() throws Exception {
        // Calls this class's own servers(), not the imported helper.
        servers();
        Activity rank;
        synchronized (StoreServer.get()) { // the store answers nothing while the test holds it
            RankActivity.startupRank(BaseApp.sContext);
            rank = openNext();
            // Two seconds of main-looper time pass while the first page request is still
            // unanswered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the footer's load-more runs
        }
        // Once the monitor is released, the first page must still arrive and show despite the
        // early footer request.
        waitText(rank, "Bright Torch");
    }
}
