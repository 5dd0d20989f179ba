/*
 * Exercises the main screen against the replacement servers, which are started once for the class.
 * Tab clicks move the pager and load the rank, category and web pages; the search bar's three
 * buttons each open their own screen; and the back key exits only on a second press that comes
 * soon after the first. Each test opens a fresh screen through main().
 */
package com.lorrelix.softcenter.ui.main;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.ui.dm.DMActivity;
import com.lorrelix.softcenter.ui.feedback.MsgBoardActivity;
import com.lorrelix.softcenter.ui.search.SearchActivity;
import com.lorrelix.softcenter.ui.webhome.WebBrowseFragment;
import com.lorrelix.stubs.ReplacementServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorrelix.softcenter.Ui2Screens.open;
import static com.lorrelix.softcenter.Ui2Screens.openNext;
import static com.lorrelix.softcenter.Ui2Screens.string;
import static com.lorrelix.softcenter.Ui2Screens.texts;
import static com.lorrelix.softcenter.Ui2Screens.toast;
import static com.lorrelix.softcenter.Ui2Screens.waitText;
import static com.lorrelix.softcenter.Ui2Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** S2: the main screen's tabs with their pages from the store server, the search bar, back twice. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Starts the servers once before any test, since every test here loads pages from them.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ReplacementServers.start();
    }

    /**
     * Opens the main screen with EXTRA_SHOW_PACKAGE_DIALOG set to false, so no launch package
     * dialog is requested.
     */
    private static MainActivity main() throws Exception {
        return open(new Intent(BaseApp.sContext, MainActivity.class).putExtra(MainActivity.EXTRA_SHOW_PACKAGE_DIALOG, false));
    }

    @Test
    public void tabsShowTheirPages() throws Exception {
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The tab container's first child holds the tab buttons, so child n is the button for tab
        // n.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_container)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // Tab 1 moves the pager to page 1 at once, while the rank titles load asynchronously and
        // are waited for.
        assertEquals(1, pager.getCurrentItem());
        waitText(main, "Street Racer");   // game rank, the rank tab's last page
        waitText(main, "Bright Torch");   // app rank
        tabs.getChildAt(2).performClick();
        waitText(main, "Reading");        // the server's categories
        tabs.getChildAt(0).performClick();
        // The APK manager entry is checked without a wait, so it is present as soon as tab 0 is
        // shown.
        assertTrue(texts(main).contains(string(R.string.apk_manager)));
        // Takes the fragment at pager position 3 and waits until its web view's URL points to the
        // h5 host; String.valueOf turns a URL that is still null into "null", so the check does
        // not throw.
        WebBrowseFragment web = (WebBrowseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3);
        waitUntil(() -> String.valueOf(web.getWebView().getUrl()).contains("/h5.apps.example/"));
    }

    @Test
    public void searchBarOpensScreens() throws Exception {
        MainActivity main = main();
        // Each click should start one screen, and openNext checks it by type before the next
        // click.
        main.findViewById(R.id.input_text).performClick();
        assertTrue(openNext() instanceof SearchActivity);
        main.findViewById(R.id.feed_msg).performClick();
        assertTrue(openNext() instanceof MsgBoardActivity);
        main.findViewById(R.id.download_manager).performClick();
        assertTrue(openNext() instanceof DMActivity);
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity main = main();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit toast and does not finish the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(string(R.string.exit_toast), toast());
        // After 1.1 s the earlier press no longer counts, so the next press acts as a new first
        // press.
        Thread.sleep(1100);   // the screen measures the gap by the wall clock
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // This press comes right after the previous one, inside the window, so the screen
        // finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
