/*
 * Robolectric tests that call the web page's JavaScript bridge object directly, as the page would,
 * and check what each call does on the Android side and what it sends back to the page. setUp
 * opens the web activity, takes the system WebView under its fragment and pulls out the object
 * registered as "js_bind_object". Tests then drain the main looper through next(), waitSent or
 * waitUntil before they inspect started intents, broadcasts, views or the last script evaluated on
 * the page. The pay SDK's user store persists across tests, so the account test clears it both
 * before and after it runs.
 */
package com.lorrelix.softcenter.manager.web;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.google.gson.JsonObject;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.ServerAddress;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.inner.PayWayDialog;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.utils.BusinessUtil;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.ui.dm.DMActivity;
import com.lorrelix.softcenter.ui.feedback.MsgBoardActivity;
import com.lorrelix.softcenter.ui.search.SearchActivity;
import com.lorrelix.softcenter.ui.settings.SettingActivity;
import com.lorrelix.softcenter.ui.unique.CategoryActivity;
import com.lorrelix.softcenter.ui.unique.RankActivity;
import com.lorrelix.softcenter.ui.webhome.WebBrowseFragment;
import com.lorrelix.softcenter.ui.webview.WebBrowseActivity;
import com.lorrelix.stubs.AccountServer;
import com.lorrelix.stubs.PayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** S21: the page's js_bind_object, called as the page calls it, and the lantarex.* callbacks it gets back. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * Robolectric records activity starts and broadcasts on this application, and the tests read
     * them back from its shadow.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    private WebBrowseActivity mActivity;
    private WebBrowseFragment mFragment;
    /** The system view X5 falls back to: it holds the page's objects and the scripts sent to the page. */
    private android.webkit.WebView mPage;
    /**
     * Cast to JsInterfaceImpl so the tests can call the bridge's Java methods directly instead of
     * going through page script.
     */
    private JsInterfaceImpl mJs;

    @Before
    public void setUp() throws Exception {
        // servers() and wifi() are statically imported screen helpers, and both run before the
        // activity is opened.
        servers();
        wifi();
        mActivity = open(new WebBrowseActivity.Builder(mApp, "https://h5.apps.example/").builder(WebBrowseActivity.class));
        // The fragment is looked up by its container id, so a different layout id leaves it null
        // and the next line throws.
        mFragment = (WebBrowseFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        mPage = (android.webkit.WebView) mFragment.getWebView().getView();
        // The shadow returns the object registered under this exact name, or null if none was
        // registered, in which case every test fails on its first bridge call.
        mJs = (JsInterfaceImpl) shadowOf(mPage).getJavascriptInterface("js_bind_object");
    }

    private String sent() {
        // String.valueOf turns "nothing evaluated yet" (null) into the text "null", so contains()
        // checks never throw before the first script is sent.
        return String.valueOf(shadowOf(mPage).getLastEvaluatedJavascript());
    }

    /**
     * Waits until the page was sent a script holding the text. The main looper runs one task at a time, so a later
     * script can't replace the awaited one before it is seen.
     */
    private void waitSent(String text) throws Exception {
        // 30-second limit, after which the failure message shows the last script the page actually
        // received.
        long end = System.currentTimeMillis() + 30000;
        while (!sent().contains(text)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("page never got " + text + "; last: " + sent());
            // Runs one queued main-looper task per pass, and the 1 ms sleep gives background
            // threads time to post their results.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
    }

    /**
     * Depth-first search of the view tree that returns the first SwipeRefreshLayout it finds, or
     * null if there is none.
     */
    private static SwipeRefreshLayout refresh(View view) {
        if (view instanceof SwipeRefreshLayout) return (SwipeRefreshLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SwipeRefreshLayout found = refresh(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private Intent next() {
        // Runs all pending main-looper work so activities started from posted tasks are recorded.
        // getNextStartedActivity removes the oldest recorded start, so each call consumes exactly
        // one intent.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen) {
        Intent next = next();
        assertNotNull(screen.getSimpleName() + " not started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pageOpensScreens() throws Exception {
        // The order below matters: each bridge call is followed by exactly one next(), so a call
        // that started two activities would shift every later check.
        mJs.startupSettingPage();
        assertOpens(SettingActivity.class);
        mJs.startupTaskPage();
        assertOpens(DMActivity.class);
        mJs.startDmPage("{\"pos\":\"web\"}");
        assertOpens(DMActivity.class);
        mJs.startupRankPage("web");
        assertOpens(RankActivity.class);
        mJs.startupCategoryPage("web");
        assertOpens(CategoryActivity.class);
        mJs.startSearchPage("");
        assertOpens(SearchActivity.class);
        mJs.startFeedPage("");
        assertOpens(MsgBoardActivity.class);
        // The JSON fields must reach the extras: appId 1004 becomes extra_app_id 1004, and
        // skipGift becomes true. The default values passed to the getters make a missing extra
        // fail.
        mJs.startDetailPage("{\"appId\":1004,\"skipGift\":true}", "web");
        Intent detail = next();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1004, detail.getIntExtra("extra_app_id", 0));
        assertTrue(detail.getBooleanExtra("extra_skip_gift", false));
        mJs.startNewWebView("{\"url\":\"https://h5.apps.example/news\",\"title\":\"News\"}");
        assertOpens(WebBrowseActivity.class);
        mJs.startGamePage("{\"url\":\"https://h5.apps.example/game\"}");
        assertTrue(next().getBooleanExtra("extra_is_game", false));
        mJs.open(mApp.getPackageName(), "web");
        assertEquals(mApp.getPackageName(), next().getComponent().getPackageName());
        // String arguments are accepted here, and "1006" must arrive as the int extra 1006.
        mJs.startupDetailPage("1006", "false", "web");
        assertEquals(1006, next().getIntExtra("extra_app_id", 0));
        mJs.toMainPage(2);
        Intent tab = next();
        // The class is named as a string because it is not imported, and the tab index 2 passes
        // through unchanged.
        assertEquals("com.lorrelix.MainActivity", tab.getComponent().getClassName());
        assertEquals(2, tab.getIntExtra("tab", 0));
        // reloadPage reloads the current WebView instead of starting an activity, so it is checked
        // through the last loaded URL.
        mJs.reloadPage("https://h5.apps.example/again");
        assertEquals("https://h5.apps.example/again", shadowOf(mPage).getLastLoadedUrl());
        mJs.createShortCut(ServerAddress.of("https://api.apps.example/files/img/icon-1004.png"), "Blocks",
                "{\"url\":\"https://h5.apps.example/game\"}");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The shortcut broadcast is awaited rather than checked at once, and only the most recent
        // broadcast is inspected.
        waitUntil(() -> !sent.isEmpty() && "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.get(sent.size() - 1).getAction()));
        Intent shortcut = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(WebBrowseActivity.class.getName(), shortcut.getComponent().getClassName());
        // Runs last because it finishes the activity that every earlier call depends on.
        mJs.finishActivity();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void deviceValuesAndStorage() throws Exception {
        assertEquals(AppUtils.getUUID(mApp), mJs.getUUID());
        assertEquals(AppUtils.getChannel(mApp), mJs.getChannel());
        assertEquals(AppUtils.getVersionCode(mApp), mJs.getVersionCode());
        // Expected to be "wifi" because setUp called wifi().
        assertEquals("wifi", mJs.getNetworkType());
        assertTrue(mJs.isInstalled(mApp.getPackageName()));
        assertFalse(mJs.isInstalled("no.such.app"));
        assertEquals(Utils.MD5("abc"), mJs.md5("abc"));
        mJs.saveValue("level", "7");
        assertEquals("7", mJs.getValue("level"));
        mJs.clipboard("code", "GIFT-1");
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        mJs.setBackDisabled();
        assertFalse(mFragment.getJsBindManager().isCanBackFinished());
        mJs.setBackEnabled();
        assertTrue(mFragment.getJsBindManager().isCanBackFinished());
        View overlay = mActivity.findViewById(R.id.game_load_progress);
        mJs.hideProgress();
        assertEquals(View.GONE, overlay.getVisibility());
        mJs.showProgress();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // With progress display turned off, showProgress must do nothing. Hiding first makes GONE
        // the baseline, so an honoured show would turn it VISIBLE and fail the check.
        mJs.enableShowProgress(false);
        mJs.hideProgress();
        mJs.showProgress();
        assertEquals(View.GONE, overlay.getVisibility());
        // The flag is passed as the string "false", not as a boolean.
        mJs.allowPullRefresh("false");
        assertFalse(refresh(mActivity.getWindow().getDecorView()).isEnabled());
        // The apk path points at a file that does not exist in the cache directory, and the test
        // expects the package_delete_waring toast.
        mJs.install(new File(mApp.getCacheDir(), "gone.apk").getPath(), "web");
        assertEquals(string(R.string.package_delete_waring), toast());
    }

    @Test
    public void callbacksReachPageOnlyAfterSetJsLoadOk() throws Exception {
        // A JSON array with one installed package (this app) and one missing package, so the
        // answer "[true,false]" also checks that order is kept.
        String query = "[\"" + mApp.getPackageName() + "\",\"no.such.app\"]";
        mJs.queryPackagesInstalled(query);
        // Before setJsLoadOk, results must be held back. The pause and a waitUntil that succeeds
        // at once give the first query a chance to answer before the check that no lantarex script
        // was sent.
        Thread.sleep(300);
        waitUntil(() -> true);
        assertFalse(sent().contains("lantarex"));
        mJs.setJsLoadOk();
        mJs.queryPackagesInstalled(query);
        waitSent("lantarex.onQueryPackageResult(\"[true,false]\")");
        mJs.getUnfinishedTaskCount("{}", "cb1");
        // Callbacks arrive as lantarex._actions(id, jsonString). Only the prefix is checked, so
        // the count value itself is not fixed.
        waitSent("lantarex._actions(\"cb1\",\"{\\\"count\\\":");
        mJs.requestInstalledApps("{}", "cb2");
        waitSent("lantarex._actions(\"cb2\",\"[");
        // requestNotInstalled must report an apk lying in the download directory. The test places
        // one there, copied from the stub file server, and expects its package name in
        // setLocalUninstalledApp.
        File apk = new File(BusinessUtil.DOWNLAOD_DIR, "0123456789abcdef.apk");
        apk.getParentFile().mkdirs();
        String url = ServerAddress.of("https://api.apps.example/files/apk/com.lorrelix.demo.notes.apk");
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        mJs.requestNotInstalled();
        waitSent("com.lorrelix.demo.notes");
        assertTrue(sent().contains("lantarex.setLocalUninstalledApp("));
        // A bare connectivity broadcast must be forwarded to the page as onNetworkChanged with the
        // current type.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitSent("lantarex.onNetworkChanged(\"wifi\")");
        mFragment.getJsBindManager().setVisible(false);
        // This callback uses single quotes, unlike the double-quoted callbacks above.
        waitSent("lantarex.onHomePage('1')");
    }

    @Test
    public void unfinishedCountAnswersEveryAsker() throws Exception {
        mJs.setJsLoadOk();
        mJs.getUnfinishedTaskCount("{}", "cb1");
        // The second request is made before the first can be answered, so the wait checks that the
        // later callback id still gets its own answer.
        mJs.getUnfinishedTaskCount("{}", "cb2");
        waitSent("lantarex._actions(\"cb2\",\"{\\\"count\\\":");
    }

    @Test
    public void downloadFromPageReportsStatus() throws Exception {
        mJs.setJsLoadOk();
        mJs.query("1001");
        mJs.autoAction("1001", "web");
        // Either callback for app 1001 passes, because which one arrives first is not fixed.
        waitUntil(() -> sent().contains("lantarex.onDownloading('1001'") || sent().contains("lantarex.onStatusChanged('1001'"));
    }

    @Test
    public void h5ProjectCachedOnlyOnWifi() throws Exception {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // Mobile becomes the active network and Wi-Fi info is removed, so the first project runs
        // while off Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        String zip = ServerAddress.of("https://api.apps.example/files/h5/1004.zip");
        String offWifi = "{\"prefixUrl\":\"https://h5.apps.example/a/\",\"zipUrl\":\"" + zip + "\"}";
        mJs.cacheH5Project(offWifi);
        // Off Wi-Fi the project must be registered but not yet usable: created is true while ready
        // stays false.
        assertTrue(mJs.isH5ProjectCreate(offWifi));
        assertFalse(mJs.isH5ProjectReady(offWifi));
        wifi();
        // A different prefixUrl makes this a separate project from the off-Wi-Fi one, even though
        // both use the same zip.
        String onWifi = "{\"prefixUrl\":\"https://h5.apps.example/b/\",\"zipUrl\":\"" + zip + "\"}";
        mJs.cacheH5Project(onWifi);
        waitUntil(() -> mJs.isH5ProjectReady(onWifi));
    }

    @Test
    public void hostAccountAndRole() throws Exception {
        // Logout runs both before and in the finally block, so a stored user cannot leak into
        // other tests even when an assertion fails.
        AccountManager.get().init(mActivity); // as the launcher does
        logout();
        try {
            account();
        } finally {
            logout();
        }
    }

    /** No user saved in the pay SDK's store, which outlives a test. */
    private static void logout() {
        // An empty list under the pay SDK's user-list key leaves no user saved.
        SharedPreferencesUtil.putListData("pref_user_list_key", new ArrayList<User>());
    }

    private void account() throws Exception {
        assertFalse(mJs.isHostLogin());
        mJs.hostAccountLogin("cb");
        assertTrue(loginShown(mActivity));
        AccountServer.Account account = login(true);
        assertTrue(mJs.isHostLogin());
        assertEquals(account.openId, mJs.getHostOpenId());
        assertEquals(account.token, mJs.getHostToken());
        assertTrue(mJs.isHostBindPhone());
        assertTrue(mJs.getHostUserInfo().contains(account.openId));
        PayServer.APPS.put("game-9", "game-secret");
        // The sign is the upper-case MD5 of "appid=…&ts=…&key=…", with ts in seconds; for ts 1000
        // the signed text is "appid=game-9&ts=1000&key=game-secret".
        int ts = (int) (System.currentTimeMillis() / 1000);
        String sign = Utils.MD5("appid=game-9&ts=" + ts + "&key=game-secret").toUpperCase();
        // setJsLoadOk comes before subAppLogin so its callback is delivered to the page.
        mJs.setJsLoadOk();
        mJs.subAppLogin("{\"type\":0,\"appId\":\"game-9\",\"ts\":" + ts + ",\"sign\":\"" + sign + "\"}", "cb3");
        waitSent("lantarex._actions(\"cb3\"");
        // The answer must name the sub-app, must not expose the host's openId and must contain no
        // error.
        assertTrue(sent(), sent().contains("game-9") && !sent().contains(account.openId) && !sent().contains("error"));
        assertEquals(account.openId, mJs.getHostOpenId()); // the sub-app's own user stands beside the store's
        mJs.hostPay("{\"order\":\"order-9\",\"money\":600,\"goodName\":\"Gems\",\"userData\":\"u\"}", "cb4");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PayWayDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        // close_btn is found by resource name; if it is missing, getIdentifier returns 0,
        // findViewById returns null and the click throws. Closing the picker must still answer cb4
        // with a resultCode.
        picker.findViewById(mApp.getResources().getIdentifier("close_btn", "id", mApp.getPackageName())).performClick();
        waitSent("lantarex._actions(\"cb4\"");
        assertTrue(sent(), sent().contains("resultCode"));
        mJs.updateRole("{\"openId\":\"open-7\",\"appId\":\"app-7\",\"name\":\"Hero\",\"area\":\"s1\",\"roleId\":\"r1\",\"level\":3}");
        waitUntil(() -> {
            // The stub server records events on its own thread, so the list is read under its
            // lock. The role's appId and openId must arrive as appid and openid inside "events".
            synchronized (PayServer.EVENTS) {
                for (JsonObject e : PayServer.EVENTS) {
                    if (e.toString().contains("add_role") && e.toString().contains("Hero")) {
                        JsonObject items = e.getAsJsonObject("events");
                        assertEquals("app-7", items.get("appid").getAsString());
                        assertEquals("open-7", items.get("openid").getAsString());
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
