/*
 * Opens each of two activities by action only, resolving the intent against the manifest as the
 * system would. It then checks that the assist screen finishes on a touch and that the test web
 * page loads its URL and runs log searches, one of them with an unbalanced bracket.
 */
package com.lorrelix.softcenter.ui.assist;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lantarex.badamtest.TestWebBrowseActivity;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.ui.webhome.WebBrowseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S31: the two screens reached through their manifest intent filters. */
@RunWith(RobolectricTestRunner.class)
public class OpenAssistActivityTest {

    private static Intent resolved(Intent intent) {
        // resolveActivity picks the component that declares a matching intent filter, so a broken
        // filter fails the test instead of being bypassed by an explicit class.
        intent.setComponent(intent.resolveActivity(BaseApp.sContext.getPackageManager()));
        return intent;
    }

    @Test
    public void assistClosesOnTouch() throws Exception {
        OpenAssistActivity assist = open(resolved(new Intent("com.lorrelix.softcenter.ACTION_OPEN_ASSIST")));
        // A single ACTION_DOWN at (10, 10) is enough; no up event is sent.
        assist.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(assist.isFinishing());
    }

    @Test
    public void testWebPageWithLogViewer() throws Exception {
        String server = servers();
        TestWebBrowseActivity page = open(resolved(new Intent("com.lantarex.badamtest.ACTION_TEST_WEB",
                Uri.parse(server + "/api.apps.example/files/h5/welcome.html"))));
        WebBrowseFragment web = (WebBrowseFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment);
        android.webkit.WebView view = (android.webkit.WebView) web.getWebView().getView();
        // The WebView loads after the fragment is set up, so the last loaded URL is polled until
        // it is present.
        waitUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        assertEquals(server + "/api.apps.example/files/h5/welcome.html", shadowOf(view).getLastLoadedUrl());
        ((EditText) page.findViewById(R.id.filter)).setText("softcenter");
        page.findViewById(R.id.search).performClick();
        // A search leaves an adapter set on the log list.
        assertTrue(((RecyclerView) page.findViewById(R.id.log_container)).getAdapter() != null);
    }

    /** A filter with an unbalanced bracket, as in "onCreate(", is told to the user; the page stays. */
    @Test
    public void logFilterWithOpenBracket() throws Exception {
        TestWebBrowseActivity page = open(resolved(new Intent("com.lantarex.badamtest.ACTION_TEST_WEB",
                Uri.parse(servers() + "/api.apps.example/files/h5/welcome.html"))));
        ((EditText) page.findViewById(R.id.filter)).setText("onCreate(");
        // The click must not finish the page; isFinishing is the only sign checked that the bad
        // filter was handled.
        page.findViewById(R.id.search).performClick();
        assertFalse(page.isFinishing());
    }
}
