/*
 * Checks the app's entry points for a host, its self-update check and its online parameters
 * against the replacement servers. Before each test, Ui2Screens.servers restarts the servers and
 * drops the ApiManager instance, and Wi-Fi is made the active network. The entry-point test calls
 * GlobalInterface methods one by one and reads the resulting activity starts or broadcasts from
 * the shadowed Application, with next letting the main looper run first. The other two tests start
 * background work and then poll with waitUntil until its effect appears.
 */
package com.lorrelix.softcenter.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrelix.baselibrary.utils.ServerAddress;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.ui.spread.GameHallGuideHelper;
import com.lorrelix.softcenter.ui.splash.SplashActivity;
import com.lorrelix.softcenter.ui.webview.WebBrowseActivity;
import com.lorrelix.softcenter.bean.meta.jsbean.WebMeta;
import com.lorrelix.softcenter.utils.BusinessUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** S24 host entry points, S26 self-update and S27 online params, each against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class ManagerJobsTest {
    /**
     * The Robolectric Application whose started activities and broadcasts the shadow records.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        servers();
        wifi();
    }

    /**
     * waitUntil with a condition that already holds still idles the main looper once, so starts
     * posted there are recorded; the result is null when nothing was started.
     */
    private Intent next() throws Exception {
        waitUntil(() -> true);
        return shadowOf(mApp).getNextStartedActivity();
    }

    /**
     * The key names are not checked; any extra equal to value is enough.
     */
    private static boolean carries(Bundle extras, Object value) {
        for (String key : extras.keySet()) {
            if (value.equals(extras.get(key))) return true;
        }
        return false;
    }

    @Test
    public void hostEntryPoints() throws Exception {
        // The entrance reaches SplashActivity as the string "SETTING_DIALOG" in one of the extras.
        GlobalInterface.enterAppStore(Constants.ENTRANCE.SETTING_DIALOG);
        Intent store = next();
        assertEquals(SplashActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(carries(store.getExtras(), "SETTING_DIALOG"));

        GlobalInterface.installShutCut(mApp, "Store", R.drawable.ic_app_center_launcher);
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // The shortcut request is the most recent broadcast the Application sent.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        // The intent the shortcut will launch is carried inside the broadcast under
        // EXTRA_SHORTCUT_INTENT.
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(carries(target.getExtras(), "SHORTCUT"));

        GlobalInterface.recharge(mApp);
        // recharge opens a web page described by the WebMeta in this extra; its URL must end with
        // the recharge path.
        WebMeta page = next().getParcelableExtra("extra_web_meta");
        assertTrue(page.url, page.url.endsWith("recharge.example/wy"));

        GlobalInterface.enterImeSettingTab(2, "web", "https://h5.apps.example/");
        Intent tab = next();
        assertEquals("com.lorrelix.MainActivity", tab.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so a missing extra fails rather than passing by
        // default.
        assertEquals(2, tab.getIntExtra("tab", 0));

        ImageView icon = new ImageView(mApp);
        // assertSame below checks that this exact drawable object is set on the icon, not a copy.
        ColorDrawable keyboard = new ColorDrawable(0xff2e9e4f);
        GlobalInterface.getIconManager(icon).updateCenterIconAction(keyboard, new FrameLayout(mApp), true, true, false);
        assertSame(keyboard, icon.getDrawable());
        // Tapping the icon opens MainActivity at tab 3.
        icon.performClick();
        assertEquals(3, next().getIntExtra("tab", 0));

        GameHallGuideHelper.get().preLoad(mApp);
        // preLoad works in the background, so the test polls isLoaded; the loaded app must be 1004
        // from the server.
        waitUntil(() -> GameHallGuideHelper.get().isLoaded());
        assertEquals(1004, GameHallGuideHelper.get().getAppMeta().getAppId());
    }

    @Test
    public void selfUpdateFetchesNewVersionButRefusesForeignSigner() throws Exception {
        // The server offers version 2 of this package. A damaged copy is where its download goes; the check
        // fetches the archive over it, and as the archive is not signed like this app, deletes it.
        String url = ServerAddress.of("http://ver.updates.example/files/apk/" + mApp.getPackageName() + ".apk");
        // The check looks for an existing download at this path: the MD5 of the update URL plus
        // ".apk" in the store's download folder.
        File apk = new File(BusinessUtil.DOWNLAOD_DIR, Utils.MD5(url) + ".apk");
        apk.getParentFile().mkdirs();
        // The file holds junk bytes, so it cannot pass as the archive the update would bring.
        Files.write(apk.toPath(), "damaged".getBytes());
        AutoUpdatable.getInst().checkUpdate(Robolectric.buildActivity(Activity.class).setup().get());
        // The deletion of the file that the comment above describes is what ends this wait.
        waitUntil(() -> !apk.exists());
        // No update prompt was shown for the archive that was refused.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void onlineParamsComeFromServer() throws Exception {
        OnlineParams params = OnlineParams.get(mApp);
        // This first read's result is ignored; the wait below polls until the server's value "3"
        // is seen.
        params.getString("limitTimes", "none");
        waitUntil(() -> "3".equals(params.getString("limitTimes", "none")));
        assertEquals(50, params.getInt("ov_download_weight", 0));
        // A key the server does not send gives back the caller's default, for strings and booleans
        // alike.
        assertEquals("kept", params.getString("no_such_key", "kept"));
        assertTrue(params.getBoolean("no_such_key", true));
        assertTrue(params.grayTest("mini_game_center_gray_test"));
        // A gray test set up for a different channel counts as off here, just like an unknown test
        // name.
        assertFalse("other channel", params.grayTest("oppo_install_optimize"));
        assertFalse(params.grayTest("no_such_test"));
    }
}
