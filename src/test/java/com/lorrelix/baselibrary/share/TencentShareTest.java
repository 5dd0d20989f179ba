/*
 * The test opens WebBrowseActivity through its Builder from the application context, takes the
 * intent that was recorded as started, and builds the activity from it. It then gets the
 * JavaScript object the fragment's WebView registered as "js_bind_object". Share calls on that
 * object are checked against which packages the shadow package manager reports as installed, and
 * against the extras of the intent each share starts. The share helper's static instance is
 * cleared before each test.
 */
package com.lorrelix.baselibrary.share;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.manager.web.JsInterface;
import com.lorrelix.softcenter.ui.webhome.WebBrowseFragment;
import com.lorrelix.softcenter.ui.webview.WebBrowseActivity;
import com.lorrelix.stubs.ReplacementServers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S22: the page's JS object shares to WeChat and QQ through TencentShare and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TencentShareTest {

    @BeforeClass
    public static void servers() throws Exception {
        // This is started once for the whole class, before any test runs.
        ReplacementServers.start();
    }

    @Before
    public void setUp() throws Exception {
        // The share helper is a process singleton; let this test's app make its own.
        Field inst = TencentShare.class.getDeclaredField("inst");
        inst.setAccessible(true);
        // The null target works because the field is static. A renamed field makes
        // getDeclaredField throw, failing setUp.
        inst.set(null, null);
    }

    @Test
    public void pageSharesToWeChatTimelineAndQQ() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application is not an Activity, so launch adds FLAG_ACTIVITY_NEW_TASK and starts the
        // intent on the application, where Robolectric records it for the next line.
        new WebBrowseActivity.Builder(app, "https://h5.apps.example/").launcherWebPage();
        WebBrowseActivity activity = Robolectric.buildActivity(WebBrowseActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebBrowseFragment fragment = (WebBrowseFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment);
        // The interface is read from the shadow of the platform WebView that the fragment's web
        // view wraps.
        JsInterface js = (JsInterface) shadowOf((WebView) fragment.getWebView().getView())
                .getJavascriptInterface("js_bind_object");

        // Neither app installed: nothing is handed on.
        js.shareQQ("T", "D", "https://h5.apps.example/i.png", "https://h5.apps.example/g");
        // With neither package installed, the QQ share starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Both packages are now reported as installed. The WeChat entry needs the version code
        // given here.
        install(app, "com.tencent.mm", 553779201);
        install(app, "com.tencent.mobileqq", 1);
        // The thumbnail URL is empty, yet the intent is still expected to carry non-empty
        // thumbnail bytes.
        js.shareWXTimeline("T", "D", "", "https://h5.apps.example/g");
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getPackage());
        // A timeline share is expected to carry scene 1.
        assertEquals(1, wx.getIntExtra("scene", 0));
        assertEquals("https://h5.apps.example/g", wx.getStringExtra("webpageUrl"));
        assertTrue(wx.getByteArrayExtra("thumbData").length > 0);

        js.shareQQ("T", "D", "https://h5.apps.example/i.png", "https://h5.apps.example/g");
        // The QQ intent is expected to start from the activity, so it is read from the activity's
        // shadow and not the application's.
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("https://h5.apps.example/g", qq.getStringExtra("targetUrl"));
        assertEquals("https://h5.apps.example/i.png", qq.getStringExtra("imageUrl"));
        // The app name comes from the app's own string resource.
        assertEquals(app.getString(R.string.app_name), qq.getStringExtra("appName"));
    }

    /**
     * The method builds a minimal PackageInfo, with the name, the version code and an application
     * info carrying the same package name, and registers it with Robolectric's shadow package
     * manager so package queries see it as installed.
     */
    private static void install(Application app, String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
