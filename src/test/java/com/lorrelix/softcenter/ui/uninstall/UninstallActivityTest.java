/*
 * Installs a package in Robolectric's shadow package manager, checks and uninstalls its row, and
 * expects an activity started with the package URI. It then removes the package and hands the
 * removal broadcast straight to the receiver, so the screen must drop the row and show its empty
 * view.
 */
package com.lorrelix.softcenter.ui.uninstall;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.lorrelix.apkmanager.manager.PackageReceiver;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** S16: the uninstall screen lists the user's apps, uninstalls the checked ones and drops an app once it is removed. */
@RunWith(RobolectricTestRunner.class)
public class UninstallActivityTest {

    @Test
    public void uninstallChecked() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "org.sample.diary";
        info.versionName = "1.2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "My Diary";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        UninstallActivity screen = open(new Intent(BaseApp.sContext, UninstallActivity.class));
        waitText(screen, "My Diary");
        ((View) find(screen.getWindow().getDecorView(), "My Diary").getParent().getParent()).performClick();
        screen.findViewById(R.id.uninstall).performClick();
        Intent[] uninstall = new Intent[1]; // the system's uninstall screen, asked for directly or through the download records
        // A one-element array carries the Intent out because the lambda can only capture
        // effectively final locals; getNextStartedActivity consumes what it returns, so the first
        // non-null Intent is the one kept.
        waitUntil(() -> (uninstall[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // String.valueOf gives "null" for a missing Uri, so that case fails the assert instead of
        // throwing.
        assertEquals("package:org.sample.diary", String.valueOf(uninstall[0].getData()));

        // The package leaves the shadow package manager before the broadcast, so a reload on
        // PACKAGE_REMOVED no longer finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(info.packageName);
        new PackageReceiver().onReceive(BaseApp.sContext, // the system's broadcast to the manifest receiver
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + info.packageName)));
        waitUntil(() -> !texts(screen).contains("My Diary"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
    }
}
