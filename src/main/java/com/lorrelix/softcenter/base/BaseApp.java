package com.lorrelix.softcenter.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.lantarex.apkmanager.core.NetworkChangeReceiver;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.adapter.ActivityLifeAdapter;
import com.lorrelix.sdk.statistic.LantarexStatistics;
import com.lorrelix.softcenter.manager.ApkRemindManager;
import com.lorrelix.softcenter.manager.NewBuddyManager;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.manager.download.CacheManager;
import com.lorrelix.softcenter.manager.download.InstallHolderImpl;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.utils.FontUtils;

/**
 * The Application: keeps the application context and the resumed activity, and starts the
 * app's managers. GlobalInterface.init calls the static onCreate for a host that has its own
 * Application.
 */
public class BaseApp extends Application {

    public static Context sContext;
    public static Activity sTopActivity;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Earliest point: the manifest's receivers may be made before onCreate.
        sContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        onCreate(this);
    }

    public static void onCreate(Application app) {
        // Static initialisers (CompatStatics, BusinessUtil, ImageLoader, ApkRemindManager) read it.
        sContext = app.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new ActivityLifeAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                sTopActivity = activity;
                InstallHolderImpl.get().resume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                InstallHolderImpl.get().pause(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (sTopActivity == activity) sTopActivity = null;
            }
        });
        Bundle meta = AppUtils.getApplicationInfo(app).metaData;
        LantarexStatistics.get(app).init(AppUtils.getUmengKey(app), meta.getString("LANTAREX_SECRET"),
                AppUtils.getChannel(app), AppUtils.getVersionCode(app));
        AccountManager.get().init(app);
        NewBuddyManager.get().init(app);
        FontUtils.init(app);
        // Builds the downloader, whose Handler needs the main thread.
        PackageManager.get();
        ApkRemindManager.startDetectiveUninstall(app);
        app.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        CacheManager.get().checkConfig();
    }
}
