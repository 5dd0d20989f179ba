/*
 * A broadcast receiver that both schedules and delivers install reminders for downloaded packages
 * that are not yet installed. startDetectiveUninstall registers an hourly inexact alarm that fires
 * this receiver with no extras. During local hours 13 and 23 it loads the uninstalled packages,
 * drops any reminded in the last three days, picks one at random and posts a notification. Tapping
 * that notification fires the receiver again with a file path and a package name, which reports
 * the click, starts the install and records the click time. Both timestamps live in one PrefUtil
 * store.
 */
package com.lorrelix.softcenter.manager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApkRemindManager extends BroadcastReceiver {

    private static final String EXTRA_FILE_PATH = "extra_file_path";
    private static final String EXTRA_PACKAGE_NAME = "extra_package_name";
    private static final String CLICK_TIME_APPEND = "click_time_append";


    /**
     * Created when the class loads, from BaseApp.sContext, so that context must already be set;
     * the store keeps package name to last reminder time and package name plus CLICK_TIME_APPEND
     * to last click time.
     */
    private static final PrefUtil sPrefUtil = PrefUtil.getInstance(BaseApp.sContext, "last_remind_timestamp");


    /**
     * Request code 0 and an intent without extras must match on every call for the FLAG_NO_CREATE
     * lookup to find an alarm registered earlier.
     */
    public static void startDetectiveUninstall(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager == null) return;
        Intent intent = new Intent(context, ApkRemindManager.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        // 通过 FLAG_NO_CREATE 判断闹钟是否已经注册
        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            // The first trigger is due at once, then roughly every hour; being inexact, the system
            // may shift each firing, and WAKEUP lets it wake the device.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                    TimeUnit.HOURS.toMillis(1), pendingIntent);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only intents built in getBuilder carry these extras, so an alarm firing always takes the
        // first branch.
        String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);

        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(packageName)) {
            if (checkTimeRequest())
                findLocalPackage(context);

        } else {
            CompatStatics.reportClickNotification(packageName);

            PackageManager.get().install(new File(filePath), "notify_remind");

            // Stored under a suffixed key, separate from the reminder timestamp that filterRequest
            // reads.
            sPrefUtil.putLong(packageName + CLICK_TIME_APPEND, System.currentTimeMillis());
        }


    }

    /**
     * Date.getHours() uses the device's local time zone and returns 0 to 23, so reminders run only
     * in the 13:00 and 23:00 hours.
     */
    private boolean checkTimeRequest() {

        Date date = new Date();
        int hours = date.getHours();
        LogManager.d("check_time", "hours:" + hours);
        return hours == 13 || hours == 23;
    }

    @SuppressLint("CheckResult")
    private void findLocalPackage(Context context) {

        // If BusinessUtil returns null, nothing happens; otherwise the list is loaded on the io
        // scheduler, handled on the main thread, and errors are only printed.
        Observable<List<LocalAppMeta>> notInsObserver = BusinessUtil.getNotInstallObservable(context);
        if (notInsObserver != null) {
            notInsObserver
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(localAppMetas -> {
                        if (localAppMetas != null && localAppMetas.size() > 0) {
                            CompatStatics.reportNotInstallList(localAppMetas);
                            generateNotification(localAppMetas);
                        }
                    }, ThrowableExtension::printStackTrace);

        }
    }

    private List<LocalAppMeta> filterRequest(List<LocalAppMeta> localAppMetas) {

        List<LocalAppMeta> requests = new ArrayList<>();

        for (LocalAppMeta info : localAppMetas) {
            long lastTime = sPrefUtil.getLong(info.getPackageName());
            long current = System.currentTimeMillis();
            // 259200000 ms is 3 × 24 × 3600 × 1000, that is 72 hours since the last reminder for
            // this package.
            if (current - lastTime > 259200000L) {
                requests.add(info);
            }
        }

        return requests;

    }

    private void generateNotification(List<LocalAppMeta> localAppMetas) {
        List<LocalAppMeta> requestPN = filterRequest(localAppMetas);

        if (requestPN.size() > 0) {
            NotificationManager notificationManager = (NotificationManager) BaseApp.sContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return;
            // Only one randomly picked package is notified per pass; its time is saved first,
            // which keeps it out of the next three days of passes.
            LocalAppMeta localAppMeta = requestPN.get(new Random().nextInt(requestPN.size()));

            CompatStatics.reportNotificationRemind(localAppMeta);

            sPrefUtil.putLong(localAppMeta.getPackageName(), System.currentTimeMillis());
            // The id is the package name's hash code, so a new reminder for the same package
            // replaces the earlier notification.
            notificationManager.notify(localAppMeta.getPackageName().hashCode(),
                    getBuilder(localAppMeta).build());
        }
    }

    private NotificationCompat.Builder getBuilder(LocalAppMeta localAppMeta) {

        Intent intent = new Intent(BaseApp.sContext, ApkRemindManager.class);

        intent.putExtra(EXTRA_PACKAGE_NAME, localAppMeta.getPackageName());
        intent.putExtra(EXTRA_FILE_PATH, localAppMeta.getFilePath());

        // The request code per package gives each package its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes its extras and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseApp.sContext,
                localAppMeta.getPackageName().hashCode(), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Builder(BaseApp.sContext)
                .setSmallIcon(R.drawable.ic_app_center_launcher)
                .setLargeIcon(convert(localAppMeta.getIcon()))
                .setContentTitle(localAppMeta.getName())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis());
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is rendered into a new one.
     */
    private Bitmap convert(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return drawableToBitmap(drawable);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // Opaque drawables get RGB_565, 2 bytes per pixel and no alpha; others get ARGB_8888, so a
        // 96 × 96 icon takes 36,864 bytes.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // Drawables with no intrinsic size report -1, and createBitmap rejects non-positive sizes
        // with an IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);

        return bitmap;
    }
}
