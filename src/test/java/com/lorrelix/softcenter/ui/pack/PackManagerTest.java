/*
 * Checks the two launch dialogs on the main screen. getSoftCenterDialog returns null on the first
 * call, then a recommendation dialog, and null again on a third call the same day. That dialog's
 * install button closes it and opens the detail screen. A key-app dialog, once the server's app
 * has loaded into it, does the same when its image is tapped.
 */
package com.lorrelix.softcenter.ui.pack;

import android.app.Dialog;
import android.content.Intent;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.ui.main.MainActivity;
import com.lorrelix.stubs.ReplacementServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorrelix.softcenter.Ui2Screens.open;
import static com.lorrelix.softcenter.Ui2Screens.openNext;
import static com.lorrelix.softcenter.Ui2Screens.texts;
import static com.lorrelix.softcenter.Ui2Screens.waitUntil;
import static com.lorrelix.softcenter.Ui2Screens.wifi;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** S23: the launch dialogs: the store recommendation (not on the first launch, once a day) and the key app. */
@RunWith(RobolectricTestRunner.class)
public class PackManagerTest {

    /**
     * Starts the servers once for the class; both dialogs read their apps from them.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ReplacementServers.start();
    }

    @Test
    public void launchDialogs() throws Exception {
        wifi();
        MainActivity main = open(new Intent(BaseApp.sContext, MainActivity.class).putExtra(MainActivity.EXTRA_SHOW_PACKAGE_DIALOG, false));
        // The order of calls matters: the first call counts as the first launch and returns null,
        // and only the second gives the recommendation.
        assertNull(PackManager.getSoftCenterDialog(main));
        Dialog rec = PackManager.getSoftCenterDialog(main);
        assertTrue(rec instanceof RecSoftCenterDialog);
        rec.show();
        rec.findViewById(R.id.install).performClick();
        assertFalse(rec.isShowing());
        assertTrue(openNext() instanceof DetailActivity);
        // A third call on the same day returns null, keeping the once-a-day rule.
        assertNull(PackManager.getSoftCenterDialog(main));

        // The key dialog is built and shown directly; its content loads asynchronously, so the
        // test waits for the app name.
        KeyDialog key = new KeyDialog(main, Pages.KEY_DIALOG);
        key.show();
        waitUntil(() -> texts(key.getWindow().getDecorView()).contains("Pocket Notes"));
        key.findViewById(R.id.image).performClick();
        // Tapping the image dismisses the dialog and starts the detail screen.
        assertFalse(key.isShowing());
        assertTrue(openNext() instanceof DetailActivity);
    }
}
