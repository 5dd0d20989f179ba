/*
 * Runs as a short-lived activity with no UI that installs or opens an app. Each static factory
 * builds an intent that carries one target: an install meta, an open meta, or a package name with
 * optional extras. onCreate checks these in that order and passes the first one present to the
 * package manager builder, or to the app's launcher intent. It then finishes itself.
 */
package com.lorrelix.softcenter.manager.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.base.PagerActivity;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.statistics.enums.Pages;

public class TransNotifyInstallOpenActivity extends PagerActivity {

    private static final String EXTRA_BUNDLE_EXTRAS = "extra_bundle_extras";
    private static final String EXTRA_INSTALL_APP_META = "extra_install_app_meta";
    private static final String EXTRA_OPEN_APP_META = "extra_open_app_meta";
    private static final String EXTRA_OPEN_APP_PACKAGE = "extra_open_app_package";

    public static Intent installPackage(Context context, AppMeta meta) {
        Intent intent = new Intent(context, TransNotifyInstallOpenActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context, such as an application context,
        // start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_INSTALL_APP_META, meta);
        return intent;
    }

    public static Intent openPackage(Context context, AppMeta meta) {
        Intent intent = new Intent(context, TransNotifyInstallOpenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_OPEN_APP_META, meta);
        return intent;
    }

    /**
     * When extras are given, they are later copied onto the target app's launcher intent. A null
     * bundle is simply not stored.
     */
    public static Intent openPackage(Context context, String packageName, Bundle extras) {
        Intent intent = new Intent(context, TransNotifyInstallOpenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_OPEN_APP_PACKAGE, packageName);

        if (extras != null) {
            intent.putExtra(EXTRA_BUNDLE_EXTRAS, extras);
        }

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //准备跳转 创建过渡activity
        Intent intent = getIntent();
        AppMeta installMeta = intent.getParcelableExtra(EXTRA_INSTALL_APP_META);
        AppMeta openMeta = intent.getParcelableExtra(EXTRA_OPEN_APP_META);
        String packageName = intent.getStringExtra(EXTRA_OPEN_APP_PACKAGE);
        Bundle extras = intent.getBundleExtra(EXTRA_BUNDLE_EXTRAS);
        PackageManager manager = PackageManager.get();
        // The position reported for install and open is the lowercased page name, "trans_page".
        String pos = getPage().name().toLowerCase();

        if (installMeta != null) {
            manager.create().meta(installMeta).pos(pos).install();
        } else if (openMeta != null) {
            manager.create().pos(pos).meta(openMeta).open();
        } else if (!TextUtils.isEmpty(packageName)) {
            // If the package has no launcher intent, nothing is started, and the activity still
            // finishes below.
            Intent startup = AppUtils.getLauncherIntent(this, packageName);

            if (startup != null) {
                if (extras != null) {
                    startup.putExtras(extras);
                }
                startActivity(startup);
            }
        }

        // finish runs on every path, including when no extra matched, so the activity never stays
        // on screen.
        finish();
    }

    @Override
    public Pages getPage() {
        return Pages.TRANS_PAGE;
    }
}
