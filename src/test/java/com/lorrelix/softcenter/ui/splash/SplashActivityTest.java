/*
 * Drives the app start through SplashActivity. A launcher start finishes the splash, passes
 * through the brand splash and lands on the main screen's web-home page. Push bundles route to the
 * detail, main, download manager or web screens. The stored entrance together with the server
 * config then decides which splash variant shows. Tests share the preference file
 * app_center_splash_config: they write splash_entrance, wait for the launch to overwrite it, and
 * use changes in the online params or in limitTimes as the sign that a config fetch has finished.
 */
package com.lorrelix.softcenter.ui.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.manager.OnlineParams;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.ui.dm.DMActivity;
import com.lorrelix.softcenter.ui.main.MainActivity;
import com.lorrelix.softcenter.ui.splash.subs.BrandSplashActivity;
import com.lorrelix.softcenter.ui.splash.subs.EmpSpreadActivity;
import com.lorrelix.softcenter.ui.splash.subs.LinkActivity;
import com.lorrelix.softcenter.ui.splash.subs.RemindActivity;
import com.lorrelix.softcenter.ui.webview.WebBrowseActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;
import com.lorrelix.stubs.ReplacementServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.lorrelix.softcenter.Ui2Screens.open;
import static com.lorrelix.softcenter.Ui2Screens.openNext;
import static com.lorrelix.softcenter.Ui2Screens.texts;
import static com.lorrelix.softcenter.Ui2Screens.waitText;
import static com.lorrelix.softcenter.Ui2Screens.waitUntil;
import static com.lorrelix.softcenter.Ui2Screens.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1: the start, SplashActivity's routes and the splash variants chosen from the server's config. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Base URL of the started servers, used for the welcome page and the sample APK.
     */
    private static String sServer;

    @BeforeClass
    public static void servers() throws Exception {
        sServer = ReplacementServers.start();
    }

    @Test
    public void launchGoesThroughBrandSplashToMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Opens the launcher intent resolved by the package manager, the same intent a home-screen
        // tap sends.
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The splash has already started the next screen and is finishing itself.
        assertTrue(splash instanceof SplashActivity && splash.isFinishing());
        Activity brand = openNext();
        assertTrue(brand instanceof BrandSplashActivity);
        // The brand splash closes on its own, so the test waits for that before taking the main
        // screen.
        waitUntil(brand::isFinishing);
        MainActivity main = openNext();
        String tabs = texts(main.findViewById(R.id.tab_container));
        // The four tab titles must appear in this order.
        assertTrue(tabs, tabs.contains("Mine\nRank\nCategory\nWeb home"));
        assertEquals(4, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_container)).getChildAt(0)).getChildCount());
        // The main screen starts on page 3, the web home.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        // The opened main screen must be recorded as the app's top activity.
        assertSame(main, BaseApp.sTopActivity);
    }

    @Test
    public void entriesReachTheirScreens() throws Exception {
        // Each push bundle below should send SplashActivity to a different screen: app 1004's
        // detail, the main screen, the download manager for an id array, and a web page for a URL.
        wifi();
        Constants.ENTRANCE push = Constants.ENTRANCE.PUSH_EVENT;
        // The detail flag with an app id leads to that app's detail, which must load its title.
        assertTrue(launch(new SplashActivity.BundleBuilder(push).appId(1004)
                .addFlag(SplashActivity.FLAG_ACTION_TO_DETAIL).build()) instanceof SplashActivity);
        DetailActivity detail = openNext();
        waitText(detail, "Block Drop");
        launch(new SplashActivity.BundleBuilder(push).appId(1004).addFlag(SplashActivity.FLAG_ACTION_TO_MAIN).build());
        assertTrue(openNext() instanceof MainActivity);
        // An id array with no flag goes to the download manager.
        launch(new SplashActivity.BundleBuilder(push).setAppIdArray(new int[]{1001, 1002}).build());
        assertTrue(openNext() instanceof DMActivity);
        // A URL with no flag opens the web browse screen.
        launch(new SplashActivity.BundleBuilder(push).url(sServer + "/api.apps.example/h5/welcome.html").build());
        assertTrue(openNext() instanceof WebBrowseActivity);
    }

    /** The entrance is read back by its constant name (SplashActivity:341): "push back" rates no splash. */
    @Test
    public void entranceAndConfigChooseTheSplash() throws Exception {
        wifi();
        OnlineParams params = OnlineParams.get(BaseApp.sContext);
        // Waits until the online params carry the server's limitTimes of 3, so the config is
        // fetched before any splash choice is made.
        waitUntil(() -> params.getInt("limitTimes", 0) == 3);
        PrefUtil prefs = PrefUtil.getInstance(BaseApp.sContext, "app_center_splash_config");
        // Writes a marker value so the test can tell when the launch has stored its choice: it
        // waits for the value to change.
        prefs.putString("splash_entrance", "pending");
        launch(new SplashActivity.BundleBuilder(Constants.ENTRANCE.PUSH_BACK).build());
        waitUntil(() -> !"pending".equals(prefs.getString("splash_entrance")));
        // A push-back entrance stores an empty choice, and the brand splash still opens next.
        assertEquals("", prefs.getString("splash_entrance"));
        assertTrue(openNext() instanceof BrandSplashActivity);

        // With LinkActivity stored as the choice, a home launch shows the link splash, and its
        // image opens the web screen.
        LinkActivity link = plainLaunch(prefs, LinkActivity.class.getName());
        link.findViewById(R.id.image).performClick();
        assertTrue(openNext() instanceof WebBrowseActivity);

        // The default splash: the recommended app's brand image, which opens its detail.
        BrandSplashActivity brand = plainLaunch(prefs, EmpSpreadActivity.class.getName());
        // Storing EmpSpreadActivity still yields the brand splash while the config carries a brand
        // image; tapping it opens the detail.
        brand.findViewById(R.id.image).performClick();
        assertTrue(openNext() instanceof DetailActivity);

        // Without a brand image the default is the key app's spread, whose button downloads it.
        JsonObject config = new JsonParser().parse(prefs.getString("config_json2")).getAsJsonObject();
        // Removes the brand button URL from the stored config JSON and writes it back, so the next
        // launch finds no brand image.
        config.getAsJsonObject("recommend").remove("brand_button_url");
        prefs.putString("config_json2", config.toString());
        // Without the brand image, the same choice shows the spread screen, whose button finishes
        // it and opens the main screen.
        EmpSpreadActivity emp = plainLaunch(prefs, EmpSpreadActivity.class.getName());
        emp.findViewById(R.id.button).performClick();
        assertTrue(emp.isFinishing());
        assertTrue(openNext() instanceof MainActivity);

        // Copies the sample APK into the download folder so the remind splash has a file to list.
        File apk = new File(BusinessUtil.DOWNLAOD_DIR, "notes.apk");
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(sServer + "/api.apps.example/files/apk/com.lorrelix.demo.notes.apk").openStream()) {
            Files.copy(in, apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // The remind splash lists the APKs in the download folder; clicking the first row should
        // start two activities.
        RemindActivity remind = plainLaunch(prefs, RemindActivity.class.getName());
        ViewGroup list = remind.findViewById(R.id.apk_list);
        apk.deleteOnExit();
        waitUntil(() -> list.getChildCount() >= 1);
        list.getChildAt(0).performClick();
        // Started intents are collected while polling because they arrive over time, and the wait
        // ends once there are exactly two.
        List<Intent> started = new ArrayList<>();
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) started.add(next);
            return started.size() == 2;
        });
        // The first is the main screen, and the second is an installer intent typed as an Android
        // package archive.
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("application/vnd.android.package-archive", started.get(1).getType());
        apk.delete();
    }

    /** The daily count starts again on a new day: yesterday's full count (limit 1) does not block today's first splash. */
    @Test
    public void newDayStartsTheDailyCountAgain() throws Exception {
        // Waits until the online params report a daily limit of 1 before rewriting the stored
        // counters.
        wifi();
        OnlineParams params = OnlineParams.get(BaseApp.sContext);
        waitUntil(() -> params.getInt("limitTimesForDay", 0) == 1);
        PrefUtil prefs = PrefUtil.getInstance(BaseApp.sContext, "app_center_splash_config");
        // Sets the stored daily count at its limit of 1, as if yesterday's splash had used it up.
        prefs.putInt("limitTimesForDay", 1);
        // Dates the last reset 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms (two days) back, so the
        // launch should treat today as a new day.
        prefs.putLong("clean_date", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        prefs.putString("splash_entrance", "pending");
        // A keyboard-icon entrance with the count reset must pick the remind splash, which the
        // stored entrance then records.
        launch(new SplashActivity.BundleBuilder(Constants.ENTRANCE.KEY_BOARD_ICON).build());
        waitUntil(() -> !"pending".equals(prefs.getString("splash_entrance")));
        assertEquals(RemindActivity.class.getName(), prefs.getString("splash_entrance"));
    }

    /**
     * Opens SplashActivity's intent with the given bundle added as extras and returns the activity
     * that was opened.
     */
    private static Activity launch(Bundle extras) throws Exception {
        return open(SplashActivity.getSplashIntent(BaseApp.sContext).putExtras(extras));
    }

    /** A launch from the home icon after the config chose this splash; waits for its config refresh. */
    private static <T extends Activity> T plainLaunch(PrefUtil prefs, String splash) throws Exception {
        // Stores the chosen splash before the launch, so the launch reads that choice.
        prefs.putString("splash_entrance", splash);
        // Records the fetch counter before launching; the wait below ends once the launch has
        // refreshed the config.
        int fetches = prefs.getInt("limitTimes");
        Application app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitUntil(() -> prefs.getInt("limitTimes") > fetches);
        // Returns the screen the splash started, cast to the caller's expected type.
        return openNext();
    }
}
