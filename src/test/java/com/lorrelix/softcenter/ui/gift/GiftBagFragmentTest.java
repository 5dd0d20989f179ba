/*
 * Follows a gift that needs login through the detail screen of app 1004. Signed out, tapping Get
 * shows a prompt whose confirm button opens the login screen. Signed in, the same tap brings up a
 * dialog with a code, and that code is also placed on the clipboard. Before and after the claim,
 * the server's gift list is read over plain HTTP to check that the claim used up the one remaining
 * gift.
 */
package com.lorrelix.softcenter.ui.gift;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.ui.detail.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GiftBagFragmentTest {

    /** S10: a gift needing login (no download) asks a signed-out user to log in and claims nothing; signed in, the claim gets a code, copied. */
    @Test
    public void loginGiftClaim() throws Exception {
        // Keeps the servers' base URL so the gift list can be read directly, bypassing the app.
        String server = servers();
        logout();
        DetailActivity.startDetail(BaseApp.sContext, "splash", 1004, true, false);
        DetailActivity detail = openNext();
        launched(detail);
        waitText(detail, "Starter pack");
        // Picks the gift fragment from the detail screen's fragments; get() throws and fails the
        // test if it is absent.
        GiftBagFragment gifts = (GiftBagFragment) detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GiftBagFragment).findFirst().get();
        ((RecyclerView) gifts.getView().findViewById(R.id.recycler_view)).scrollToPosition(1);
        // Scrolling to position 1 makes the recycler view bind the second row, so its title can be
        // found.
        waitText(detail, "Weekend pack");
        // Climbs up the parents from the title view until it reaches a view that holds a Get
        // button, which is the row.
        View row = find(detail.getWindow().getDecorView(), "Weekend pack");
        while (row.findViewById(R.id.get) == null) row = (View) row.getParent();
        View get = row.findViewById(R.id.get);
        get.performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(texts(gate.getWindow().getDecorView()).contains(string(R.string.request_login_for_gift)));
        gate.findViewById(R.id.sure).performClick();
        assertTrue(loginShown(detail));
        String list = server + "/api.apps.example/api/gift/list/?appid=1004";
        // The \A delimiter reads the whole response as one token; a count still at 1 shows that
        // the signed-out tap claimed nothing.
        assertTrue(new Scanner(new URL(list).openStream()).useDelimiter("\\A").next().contains("\"days\":7,\"count\":1"));

        login(true);
        get.performClick();
        // Waits for a dialog other than the login prompt that has a code field, because the
        // claim's answer arrives asynchronously.
        waitUntil(() -> ShadowDialog.getLatestDialog() != gate && ShadowDialog.getLatestDialog().findViewById(R.id.gift_code) != null);
        String code = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.gift_code)).getText().toString();
        assertTrue(code, code.startsWith("G502-"));
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A count of 0 afterwards shows that the server recorded this claim.
        assertTrue(new Scanner(new URL(list).openStream()).useDelimiter("\\A").next().contains("\"days\":7,\"count\":0"));
    }
}
