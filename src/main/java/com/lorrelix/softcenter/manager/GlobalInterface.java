/*
 * Static entry points through which a host app drives this module. init hands the Application to
 * BaseApp. Shortcut and store entry both build a SplashActivity intent whose bundle carries the
 * entrance. The IME settings calls instead open an activity named by a class string inside the
 * caller's own package. The methods that take no Context use BaseApp.sContext, so they rely on it
 * being set before they run.
 */
package com.lorrelix.softcenter.manager;

import com.lorrelix.baselibrary.utils.ServerAddress;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.ui.splash.SplashActivity;
import com.lorrelix.softcenter.ui.spread.KeyboardWebGameHall;
import com.lorrelix.softcenter.ui.webview.WebBrowseActivity;

public class GlobalInterface {

    public static void init(Application application) {
        BaseApp.onCreate(application);
    }

    /**
     * The shortcut opens the splash screen tagged with the SHORTCUT entrance; the null argument is
     * passed as is to AppUtils.installShortcut.
     */
    public static void installShutCut(Context context, String name, int iconRes) {
        Intent intent = SplashActivity.getSplashIntent(context);
        Bundle bundle = new SplashActivity.BundleBuilder(Constants.ENTRANCE.SHORTCUT).build();
        intent.putExtras(bundle);
        AppUtils.installShortcut(context, name, iconRes, null, intent);
    }

    public static void enterAppStore(Constants.ENTRANCE entrance) {
        Intent intent = SplashActivity.getSplashIntent(BaseApp.sContext);
        Bundle bundle = new SplashActivity.BundleBuilder(entrance).build();
        intent.putExtras(bundle);
        BaseApp.sContext.startActivity(intent);
    }

    /**
     * Defaults the source to "other" and sends no URL.
     */
    public static void enterImeSettingTab(int tab) {
        enterImeSettingTab(tab, "other", null);
    }

    public static void enterImeSettingSoftCenter(String from) {
        enterImeSettingTab(Constants.IME_TAB_MINI_GAME_CENTER, from, null);
    }


    /**
     * Any failure to start the activity, such as no activity matching the component, is caught and
     * only printed.
     */
    public static void enterImeSettingTab(int tab, String from, String extraUrl) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(BaseApp.sContext.getPackageName(), "com.lorrelix.MainActivity"));
            // Needed because the activity is started from BaseApp.sContext rather than from an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("tab", tab);
            intent.putExtra("from_launcher", from);
            // extra_url is left out entirely when null or empty instead of being sent as an empty
            // extra.
            if (!TextUtils.isEmpty(extraUrl)) {
                intent.putExtra("extra_url", extraUrl);
            }
            BaseApp.sContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSettingBack(Activity settingActivity) {
        settingActivity.finish();
    }

    /**
     * Returns the shared KeyboardWebGameHall instance after pointing its center icon at the given
     * view.
     */
    public static KeyboardWebGameHall getIconManager(ImageView centerIconView) {
        KeyboardWebGameHall spreadIconView = KeyboardWebGameHall.getInst();
        spreadIconView.updateCenterIcon(centerIconView);
        return spreadIconView;
    }

    public static void recharge(Context context) {
        if (context == null) {
            return;
        }
        // The "wy" suffix is appended to whatever address ServerAddress resolves, with no
        // separator added.
        String url = ServerAddress.of("https://recharge.example/");
        url += "wy";
        new WebBrowseActivity.Builder(context, url).setJsClose(false).setGoBack(false).setMaxAge(0).launcherWebPage();
    }


}
