/*
 * Checks the Mine tab from signed out to signed in. Each of its six entries opens its screen, and
 * the switch-account label opens the pay SDK login. After logging in and copying a sample APK into
 * the download folder, a newly opened Mine tab hides that button, shows the no-name text and
 * badges the APK count. The servers start once per class, and their URL is kept for downloading
 * the APK.
 */
package com.lorrelix.softcenter.ui.mine;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.ui.apk.ApkActivity;
import com.lorrelix.softcenter.ui.bought.BoughtActivity;
import com.lorrelix.softcenter.ui.dm.DMActivity;
import com.lorrelix.softcenter.ui.main.MainActivity;
import com.lorrelix.softcenter.ui.settings.SettingActivity;
import com.lorrelix.softcenter.ui.uninstall.UninstallActivity;
import com.lorrelix.softcenter.ui.updatable.UpdatableActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;
import com.lorrelix.stubs.ReplacementServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.lorrelix.softcenter.Ui2Screens.login;
import static com.lorrelix.softcenter.Ui2Screens.loginShown;
import static com.lorrelix.softcenter.Ui2Screens.open;
import static com.lorrelix.softcenter.Ui2Screens.openNext;
import static com.lorrelix.softcenter.Ui2Screens.string;
import static com.lorrelix.softcenter.Ui2Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** S17: the Mine tab's entries, its login through the pay SDK, then the profile and the APK badge. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Base URL returned when the servers start, used to download the sample APK.
     */
    private static String sServer;

    @BeforeClass
    public static void servers() throws Exception {
        sServer = ReplacementServers.start();
    }

    /**
     * Opens the main screen without the package dialog and clicks tab 0; calling it again gives a
     * fresh screen, so changes since the last call are shown.
     */
    private static MainActivity mineTab() throws Exception {
        MainActivity main = open(new Intent(BaseApp.sContext, MainActivity.class).putExtra(MainActivity.EXTRA_SHOW_PACKAGE_DIALOG, false));
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_container)).getChildAt(0)).getChildAt(0).performClick();
        return main;
    }

    @Test
    public void entriesLoginAndBadge() throws Exception {
        SharedPreferencesUtil.putListData("pref_user_list_key", new ArrayList<>());   // logged out
        MainActivity main = mineTab();
        // The two arrays are parallel: the view id at index i must open the screen class at index
        // i.
        Class<?>[] screens = {SettingActivity.class, DMActivity.class, UninstallActivity.class, ApkActivity.class,
                BoughtActivity.class, UpdatableActivity.class};
        int[] ids = {R.id.settings, R.id.download_manager, R.id.uninstall_manager, R.id.apk_manager, R.id.bought_app, R.id.app_update};
        for (int i = 0; i < ids.length; i++) {
            // the Mine page's own view: the search bar has a download_manager too
            main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment)
                    .findFirst().get().getView().findViewById(ids[i]).performClick();
            // Each entry must open exactly its own screen; openNext takes that started activity,
            // so the next click is checked on its own.
            assertEquals(screens[i], openNext().getClass());
        }
        TextView switchAccount = main.findViewById(R.id.switch_account);
        // Signed out, the button reads the logging label, and clicking it must bring up the login.
        assertEquals(string(R.string.logging_label), switchAccount.getText().toString());
        switchAccount.performClick();
        assertTrue(loginShown(main));

        // Signs in, then copies the sample APK from the server into the download folder so that
        // the APK count has a file to find.
        login(true);
        File apk = new File(BusinessUtil.DOWNLAOD_DIR, "notes.apk");
        apk.getParentFile().mkdirs();
        // Try-with-resources closes the download stream, and REPLACE_EXISTING overwrites a file
        // left over from an earlier run.
        try (InputStream in = new URL(sServer + "/api.apps.example/files/apk/com.lorrelix.demo.notes.apk").openStream()) {
            Files.copy(in, apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // Also marks the file for deletion at JVM exit, in case an assertion fails before the
        // delete at the end.
        apk.deleteOnExit();
        main = mineTab();
        // Signed in, the switch button is gone, and a profile without a name shows the
        // not-have-name text.
        assertEquals(View.GONE, main.findViewById(R.id.switch_account).getVisibility());
        assertEquals(string(R.string.not_have_name), ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        TextView apkCount = main.findViewById(R.id.apk_count);
        // The badge is filled asynchronously, so the test waits for it; the check is at least 1
        // because other APKs may already be in the folder.
        waitUntil(() -> apkCount.getVisibility() == View.VISIBLE);
        assertTrue(Integer.parseInt(apkCount.getText().toString()) >= 1);
        apk.delete();
    }
}
