/*
 * The reminder shows the background image and starts the default countdown first, then loads the
 * not-installed APK list off the main thread. Once loaded, the list is shown as one row per APK. A
 * tap on a row installs that file and moves on to main, and the countdown moves on to main if
 * nothing is tapped. The subscription is kept so that onDestroy can cancel a load that has not yet
 * returned.
 */
package com.lorrelix.softcenter.ui.splash.subs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The install reminder: lists the downloaded APKs whose apps aren't installed; a tap installs
 * one and goes on. Counts down to the main screen.
 */
public class RemindActivity extends SplashSubActivity {

    private static final String EXTRA_BG_URL = "extra_bg_url";
    /**
     * This is the pending APK-list load. It stays null when BusinessUtil gives no observable.
     */
    private Subscription mSubscription;

    public static void startRemind(Activity activity, String remindInstallBgUrl) {
        activity.startActivity(new Intent(activity, RemindActivity.class).putExtra(EXTRA_BG_URL, remindInstallBgUrl));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_sub);
        ImageLoader.loadWebLoadingIcon(findViewById(R.id.image), getIntent().getStringExtra(EXTRA_BG_URL), R.drawable.splash_brand);
        // The countdown runs while the list loads, so the screen moves on even if the load is slow
        // or fails.
        countDown(0);
        Observable<List<LocalAppMeta>> apks = BusinessUtil.getNotInstallObservable(this);
        // A null observable means there is nothing to remind about, so the screen goes straight to
        // main.
        if (apks == null) {
            toMain();
            return;
        }
        // The list is read on an io thread and the rows are built on the main thread. An error is
        // only printed, and the running countdown still leads to main.
        mSubscription = apks.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showApks, Throwable::printStackTrace);
    }

    private void showApks(List<LocalAppMeta> metas) {
        ViewGroup list = findViewById(R.id.apk_list);
        list.setVisibility(View.VISIBLE);
        for (LocalAppMeta meta : metas) {
            // The row is inflated against the list without being attached, so it takes the list's
            // layout params before addView.
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_remind_apk, list, false);
            row.setText(getString(R.string.remind_install, meta.getName()));
            row.setOnClickListener(v -> {
                // The row's file path is installed, with the page name as the position.
                PackageManager.get().install(new File(meta.getFilePath()), getPage().name().toLowerCase());
                toMain();
            });
            list.addView(row);
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops showApks from running after destruction, and super then removes the
        // countdown ticks.
        if (mSubscription != null) mSubscription.unsubscribe();
        super.onDestroy();
    }
}
