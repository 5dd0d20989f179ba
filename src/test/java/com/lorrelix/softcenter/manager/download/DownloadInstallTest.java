/*
 * Exercises the store's PackageManager, together with the apkmanager library under it, through
 * download, install, open, uninstall and the screens and broadcasts that drive them. setUp
 * rebuilds the PackageManager and CacheManager singletons for the current Application, empties the
 * download folder and collects every Response the manager sends into responses. Most checks read
 * events from that list, poll queryStatus, or take queued activity starts by action. Downloads
 * come from the replacement servers, or from a SlowServer when a test has to catch a download
 * halfway. Before each new action on an app, a test waits with noThreadIn(AsyncAction) until no
 * library action thread is running. hostInstall and hostBroadcast play the system's part of
 * install and uninstall.
 */
package com.lorrelix.softcenter.manager.download;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.lantarex.apkmanager.core.NetworkChangeReceiver;
import com.lorrelix.apkmanager.core.ApkManager;
import com.lorrelix.apkmanager.core.AsyncAction;
import com.lorrelix.apkmanager.core.DownloadInfo;
import com.lorrelix.apkmanager.core.Event;
import com.lorrelix.apkmanager.core.PackageListener;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.downloader.DownloadListener;
import com.lorrelix.apkmanager.downloader.Task;
import com.lorrelix.apkmanager.downloader.Timer;
import com.lorrelix.apkmanager.manager.PackageReceiver;
import com.lorrelix.apkmanager.manager.Status;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.manager.ApkRemindManager;
import com.lorrelix.softcenter.ui.apk.ApkActivity;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.ui.dm.DMActivity;
import com.lorrelix.softcenter.ui.updatable.UpdatableActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Download, install, open and uninstall through PackageManager, as the store's buttons and broadcasts drive them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadInstallTest {

    /**
     * Every Response the manager sends, in arrival order; events() filters it per app.
     */
    private final List<Response> responses = new ArrayList<>();
    private Application app;
    /**
     * This is the store's own PackageManager in this package, not
     * android.content.pm.PackageManager.
     */
    private PackageManager pm;

    /** Before the Application is made, so that its start reaches the replacement servers. */
    @BeforeClass
    public static void startServers() throws Exception {
        // Besides starting the servers, this drops any ApiManager instance built earlier, so the
        // next one is made for these servers.
        servers();
    }

    @Before
    public void setUp() throws Exception {
        // With Wi-Fi active, downloads start without the mobile-data prompt.
        wifi();
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps static fields from earlier tests, each with its own Application: let the start's
        // background work of a kept manager (the pre-cache of apps 1001, 1004, 1002) end, then build the managers
        // for this Application, as BaseApp does.
        waitFor(1000);
        // setStatic clears the MANAGER field, so the get() calls below build new managers bound to
        // this test's Application.
        setStatic(PackageManager.class, null);
        setStatic(CacheManager.class, null);
        // listFiles returns null when the folder does not exist yet, which is treated as an empty
        // folder.
        File[] old = BusinessUtil.DOWNLAOD_DIR.listFiles();
        for (File f : old == null ? new File[0] : old) f.delete();
        pm = PackageManager.get();
        // The global listener receives every app's responses, so all tests read from the same
        // list.
        pm.registerGlobalListener(responses::add);
    }

    /** S11: the detail screen's button downloads the server's APK whole, with progress on the button and a notification; auto-install follows. */
    @Test
    public void downloadFromButton() throws Exception {
        // Starting the detail screen only records an intent; openNext then creates the activity
        // from it.
        DetailActivity.startDetail(BaseApp.sContext, "test", 1008, false, false);
        DetailActivity detail = openNext();
        waitText(detail, "An offline dictionary with word games to learn new words.");
        AppMeta meta = app(1008);
        waitUntil(() -> responses.stream().anyMatch(r -> r.request.appId() == meta.getAppId())); // the button is bound
        // Without this wait, the click's download could be dropped while the binding's action for
        // the same app is still running.
        noThreadIn(AsyncAction.class);
        detail.getLargeButton().performClick();
        // The automatic install shows up as an ACTION_VIEW start whose data is the downloaded
        // file.
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals(Uri.fromFile(file(meta)), install.getData());
        // Matching the server's md5 proves the whole file was written, not just part of it.
        assertEquals(meta.getMd5(), md5(file(meta)));
        assertEquals(Status.DOWNLOADED, pm.queryStatus(meta));
        waitUntil(() -> events(meta).contains(Event.INSTALL));
        List<Event> events = events(meta);
        // The download must succeed before the install starts: DOWNLOAD_SUCCEED comes earlier in
        // the list than INSTALL.
        assertTrue(events.contains(Event.DOWNLOAD) && events.indexOf(Event.DOWNLOAD_SUCCEED) < events.indexOf(Event.INSTALL));
        Field label = detail.getLargeButton().getClass().getDeclaredField("mContentText"); // what the button draws
        label.setAccessible(true);
        assertEquals(string(R.string.install), label.get(detail.getLargeButton()));
        assertEquals(100, detail.getLargeButton().getProgress()); // the button's fill followed the download to its end
        // The notification is posted under the app's id, and its title is the app's name.
        assertEquals("Word Finder", notification(meta).extras.getString(Notification.EXTRA_TITLE));
    }

    /** S11: the action a download's listener starts for the same app as the download ends is run, not dropped as busy. */
    @Test
    public void actionStartedAsDownloadEndsRuns() throws Exception {
        AppMeta meta = app(1008);
        // The library's ApkManager is reached by reflection so that a download can be dispatched
        // past PackageManager.
        Field field = PackageManager.class.getDeclaredField("apkManager");
        field.setAccessible(true);
        ApkManager apk = (ApkManager) field.get(pm);
        List<Response> next = new ArrayList<>();
        // The install is enqueued from finished(), so it starts while the download's own action
        // may still be running for the same app.
        apk.dispatcher().download(pm.getRequest(meta, "test").download(), new DownloadListener() {
            public void failed(int id, Exception e) { }
            public void downloading(int id, DownloadInfo info) { }
            public void finished(int id, long total) {
                apk.newAction(pm.getRequest(meta, "test").install()).enqueue((request, response) -> next.add(response));
            }
        });
        // next is only filled when the install action's response comes back, which proves it ran.
        waitUntil(() -> !next.isEmpty());
        assertEquals(Uri.fromFile(file(meta)), started(Intent.ACTION_VIEW).getData());
    }

    /** S11: pause and cancel stop a running download; resume continues from the bytes on disk; retry follows a failure. */
    @Test
    public void pauseCancelResumeRetry() throws Exception {
        // SlowServer copies app 1006's APK from the replacement server and serves it locally; meta
        // is the same app with its download URL pointing there.
        SlowServer server = new SlowServer(app(1006));
        AppMeta meta = server.meta;
        byte[] apk = server.apk;

        // This first request carries no Range header, so the server sends half the file and then
        // holds.
        pm.create().meta(meta).pos("test").download();
        waitUntil(() -> server.held);
        assertEquals(Status.DOWNLOADING, pm.queryStatus(meta));
        noThreadIn(AsyncAction.class);
        // Cancel is sent while the server is still holding the transfer at half.
        pm.create().meta(meta).pos("test").cancel();
        waitUntil(() -> !file(meta).exists());
        // The held exchange is let go only after the cancel has removed the file, and the status
        // then goes back to DOWNLOADABLE.
        server.finish();
        assertEquals(Status.DOWNLOADABLE, pm.queryStatus(meta));

        pm.create().meta(meta).pos("test").download();
        waitUntil(() -> server.held);
        assertEquals(Status.DOWNLOADING, pm.queryStatus(meta));
        noThreadIn(AsyncAction.class);
        // Pause, unlike cancel, keeps the partial file so that resume can continue from it.
        pm.create().meta(meta).pos("test").pause();
        waitUntil(() -> events(meta).contains(Event.PAUSE));
        server.finish();
        assertEquals(Status.PAUSE, pm.queryStatus(meta));
        // The partial file is rewritten to exactly the first half, so the resume's Range start is
        // known: for a 1000-byte APK the header must be "bytes=500-".
        try (RandomAccessFile part = new RandomAccessFile(file(meta), "rw")) {
            part.setLength(0);
            part.write(apk, 0, apk.length / 2); // what the paused task had written
        }
        pm.create().meta(meta).pos("test").resume();
        waitStatus(meta, Status.DOWNLOADED);
        // The server answered the resumed request with 206 from that offset, so the final file
        // must still hash to the server's md5.
        assertEquals("bytes=" + apk.length / 2 + "-", server.range);
        assertEquals(meta.getMd5(), md5(file(meta)));

        SlowServer failing = new SlowServer(app(1007));
        AppMeta other = failing.meta;
        // The next request to this server is held and then answered with a 500, once.
        failing.fail = true;
        pm.create().meta(other).pos("test").download();
        waitUntil(() -> failing.held);
        noThreadIn(AsyncAction.class);
        // finish() releases the held request, which then fails, and waits until the library's
        // threads have stopped, so the status reads FAILED.
        failing.finish();
        assertEquals(Status.FAILED, pm.queryStatus(other));
        // fail was cleared by the failed request, so the retry is served normally; if it starts at
        // byte 0 it is held at half, and this finish() releases it.
        pm.create().meta(other).pos("test").retry();
        failing.finish();
        waitStatus(other, Status.DOWNLOADED);
        assertTrue(events(other).containsAll(Arrays.asList(Event.FAILED, Event.DOWNLOAD_SUCCEED)));
    }

    /** S12: the automatic install, its success from PACKAGE_ADDED, the APK deleted, then open and uninstall. */
    @Test
    public void installOpenUninstall() throws Exception {
        AppMeta meta = app(1005);
        pm.create().meta(meta).pos("test").download();
        Intent install = started(Intent.ACTION_VIEW);
        // The install intent carries the APK MIME type, as the system package installer expects.
        assertEquals("application/vnd.android.package-archive", install.getType());
        noThreadIn(AsyncAction.class);
        // hostInstall is all the library sees of the system's install: the package appears and
        // PACKAGE_ADDED is sent.
        PackageInfo info = hostInstall(file(meta));
        waitUntil(() -> events(meta).contains(Event.INSTALL_SUCCEED));
        // After a reported install success, the downloaded APK is removed.
        waitUntil(() -> !file(meta).exists());
        assertEquals(Status.INSTALLED, pm.queryStatus(meta));

        // The shadow package manager is given a launcher activity for the installed package so
        // that open can resolve one; the ".Main" name is the test's own.
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        noThreadIn(AsyncAction.class);
        pm.open(info.packageName, "test");
        assertEquals(main, started(Intent.ACTION_MAIN).getComponent());
        noThreadIn(AsyncAction.class);

        // uninstall only starts the system's ACTION_DELETE screen; deleting the package and
        // sending PACKAGE_REMOVED below is the host's part.
        pm.uninstall(info.packageName, "test");
        assertEquals("package:" + info.packageName, started(Intent.ACTION_DELETE).getDataString());
        shadowOf(app.getPackageManager()).deletePackage(info.packageName);
        hostBroadcast(Intent.ACTION_PACKAGE_REMOVED, info.packageName);
        waitUntil(() -> events(meta).contains(Event.UNINSTALL_SUCCEED));
        // The APK was already deleted after install, so once uninstalled the app can only be
        // downloaded again.
        assertEquals(Status.DOWNLOADABLE, pm.queryStatus(meta));
    }

    /** S12: each finished app's notification installs that app, through TransNotifyInstallOpenActivity. */
    @Test
    public void notificationInstallsItsOwnApp() throws Exception {
        AppMeta a = app(1003), b = app(1008);
        pm.create().meta(a).pos("test").download();
        pm.create().meta(b).pos("test").download();
        waitStatus(a, Status.DOWNLOADED);
        waitStatus(b, Status.DOWNLOADED);
        waitUntil(() -> events(a).contains(Event.INSTALL) && events(b).contains(Event.INSTALL));
        noThreadIn(AsyncAction.class);
        // Drops the starts made by the automatic installs, so started() below sees only the start
        // caused by the tap.
        drainStarted();
        for (AppMeta meta : Arrays.asList(a, b)) {
            // The notification's PendingIntent holds the intent a tap would send.
            Intent tap = shadowOf(notification(meta).contentIntent).getSavedIntent();
            // Creating the activity from the tap's intent is what makes it start the install for
            // that one app.
            Robolectric.buildActivity(TransNotifyInstallOpenActivity.class, tap).setup();
            assertEquals(Uri.fromFile(file(meta)), started(Intent.ACTION_VIEW).getData());
        }
    }

    /** S13: the download manager moves a task from the running to the downloaded section as it finishes. */
    @Test
    public void downloadManagerFollowsTask() throws Exception {
        SlowServer server = new SlowServer(app(1003));
        AppMeta meta = server.meta;
        // The screen is open before the download starts, so it must pick the task up as it
        // appears.
        DMActivity dm = open(new Intent(app, DMActivity.class));
        pm.create().meta(meta).pos("test").download();
        // running_task holds tasks in progress and uninstall_task holds finished ones.
        LinearLayout running = dm.findViewById(R.id.running_task), done = dm.findViewById(R.id.uninstall_task);
        waitUntil(() -> running.getChildCount() == 1);
        assertTrue(texts(running).contains("Paper Reader"));
        server.finish();
        waitUntil(() -> done.getChildCount() == 1 && running.getChildCount() == 0);
        assertTrue(texts(done).contains("Paper Reader"));
    }

    /** S14: the APK manager installs a downloaded APK through its record; deleting a checked list removes every file. */
    @Test
    public void apkManagerInstallAndDelete() throws Exception {
        AppMeta meta = app(1006);
        pm.create().meta(meta).pos("test").download();
        // Waiting for the automatic install's event, then draining its start, leaves only the
        // screen's own install start to be found.
        waitUntil(() -> events(meta).contains(Event.INSTALL));
        drainStarted();
        ApkActivity screen = open(new Intent(app, ApkActivity.class));
        waitText(screen, "Street Racer");
        noThreadIn(AsyncAction.class);
        // The install button is found by its shown text and clicked like a user would.
        find(screen.getWindow().getDecorView(), string(R.string.install)).performClick();
        assertEquals(Uri.fromFile(file(meta)), started(Intent.ACTION_VIEW).getData());
        // A second INSTALL event for the app is the one caused by the screen.
        waitUntil(() -> events(meta).stream().filter(e -> e == Event.INSTALL).count() == 2);

        List<LocalAppMeta> loose = new ArrayList<>();
        // Two copies of the APK under other names, each recorded with its path, stand for loose
        // APKs the manager did not download.
        for (String name : new String[]{"a.apk", "b.apk"}) {
            File f = new File(BusinessUtil.DOWNLAOD_DIR, name);
            java.nio.file.Files.copy(file(meta).toPath(), f.toPath());
            LocalAppMeta local = new LocalAppMeta(name, "com.lorrelix.demo.none", null, "1");
            local.setFilePath(f.getPath());
            loose.add(local);
        }
        // delete returns true, and both files must be gone from disk afterwards.
        assertTrue(pm.delete(loose, "test"));
        assertFalse(new File(loose.get(0).getFilePath()).exists());
        assertFalse(new File(loose.get(1).getFilePath()).exists());
    }

    /** S15: an app installed in an older version than its downloaded record is listed as updatable. */
    @Test
    public void updatableListsOlderInstall() throws Exception {
        AppMeta meta = app(1007);
        pm.create().meta(meta).pos("test").download();
        waitUntil(() -> events(meta).contains(Event.INSTALL));
        // The installed package is read from the downloaded APK itself, with its version code set
        // one below the server's.
        PackageInfo old = app.getPackageManager().getPackageArchiveInfo(file(meta).getPath(), 0);
        old.versionCode = meta.getVersionCode() - 1;
        shadowOf(app.getPackageManager()).installPackage(old);
        // The APK is deleted first, so the app is listed as updatable through its record, not
        // through the file on disk.
        file(meta).delete();
        assertEquals(Arrays.asList(meta), pm.getUpdatableTask());
        UpdatableActivity screen = open(new Intent(app, UpdatableActivity.class));
        waitText(screen, "Pixel Ninja");
    }

    /** The speed is over the time that really passed: 100000 bytes checked 1 s after the start give 100000 a second. */
    @Test
    public void rateOverElapsedTime() {
        Timer timer = new Timer(4);
        // Moves Robolectric's system clock on by one second; no real time passes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(timer.timeIsUp(100000));
        assertEquals(100000, timer.getRate());
    }

    /** S25: the hourly reminder alarm is set at start; tapping the reminder installs the APK. */
    @Test
    public void installReminder() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The first scheduled alarm's PendingIntent names ApkRemindManager as its target.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ApkRemindManager.class.getName(), alarm.getComponent().getClassName());
        AppMeta meta = app(1005);
        pm.create().meta(meta).pos("test").download();
        waitUntil(() -> events(meta).contains(Event.INSTALL));
        noThreadIn(AsyncAction.class);
        drainStarted();
        // Sends what the alarm would deliver: the APK's path and package name as extras.
        app.sendBroadcast(new Intent(app, ApkRemindManager.class).putExtra("extra_file_path", file(meta).getPath())
                .putExtra("extra_package_name", meta.getPackageName()));
        assertEquals(Uri.fromFile(file(meta)), started(Intent.ACTION_VIEW).getData());
    }

    /** S29: on Wi-Fi the pre-cache config downloads an app quietly: no notification, no install. */
    @Test
    public void wifiPrecache() throws Exception {
        CacheManager.get().checkConfig();
        waitUntil(() -> responses.stream().anyMatch(ConvertUtils::isCacheSucceed));
        // The app taken is the one in the first cache-success response.
        AppMeta meta = (AppMeta) responses.stream().filter(ConvertUtils::isCacheSucceed).findFirst().get().request.model();
        // One of the config's apps (1001, 1004, 1002): the start's own pre-cache may already hold the first.
        assertTrue(Arrays.asList(1001, 1004, 1002).contains(meta.getAppId()));
        assertEquals(meta.getMd5(), md5(file(meta)));
        // Waits 300 ms while the main looper runs, giving any install start or notification time
        // to appear before the checks below.
        waitFor(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    /** S30: the package and connectivity broadcasts reach their listeners. */
    @Test
    public void broadcastsReachListeners() throws Exception {
        List<String> heard = new ArrayList<>();
        // The listener is registered under id -7, and the same id removes it below.
        PackageReceiver.register(-7, new PackageListener() {
            public void onInstalled(String p) { heard.add("added " + p); }
            public void onUpdated(String p) { heard.add("replaced " + p); }
            public void onUninstalled(String p) { heard.add("removed " + p); }
        });
        NetworkChangeReceiver.NetworkChangedListener net = state -> heard.add("network " + state);
        NetworkChangeReceiver.register(net);
        for (String action : new String[]{Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_REMOVED}) {
            // Each action is delivered once, in this order, to the receivers the manifest declares
            // for it.
            hostBroadcast(action, "com.x");
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(100);
        // Both listeners are removed before the assertion, so they are gone even when the
        // assertion fails.
        PackageReceiver.unregister(-7);
        NetworkChangeReceiver.unregister(net);
        // The connectivity broadcast is reported with the current network, Wi-Fi as set in setUp.
        assertEquals(Arrays.asList("added com.x", "replaced com.x", "removed com.x", "network wifi"), heard);
    }

    /** An app whose md5 changed on the server downloads its new APK instead of dropping the request. */
    @Test
    public void md5ChangeDownloadsNewApk() throws Exception {
        AppMeta meta = app(1008);
        // enableCallback registers the app with the manager; its first response shows the app's
        // state is known.
        pm.create().meta(meta).pos("test").enableCallback();
        waitUntil(() -> !responses.isEmpty());
        noThreadIn(AsyncAction.class);
        // A copy of the app differing only in its md5 also gets a different file name, because
        // file() is built from the md5.
        JsonObject json = BusinessUtil.GSON.toJsonTree(meta).getAsJsonObject();
        json.addProperty("md5", "0123456789abcdef0123456789abcdef");
        AppMeta changed = BusinessUtil.GSON.fromJson(json, AppMeta.class);
        pm.create().meta(changed).pos("test").download();
        waitStatus(changed, Status.DOWNLOADED);
        assertTrue(file(changed).exists());
    }

    // --- helpers ---

    private static AppMeta app(int id) {
        // Fetches the app's detail from the replacement server and blocks on the test thread until
        // it arrives.
        return ApiManager.getApiService(BaseApp.sContext).getAppDetail(id, 1, 20, true).toBlocking().first().getData().getAppMeta();
    }

    private static File file(AppMeta meta) {
        // The store saves each download under its md5 followed by ".apk", in the download folder.
        return new File(BusinessUtil.DOWNLAOD_DIR, meta.getMd5() + ".apk");
    }

    private List<Event> events(AppMeta meta) {
        List<Event> out = new ArrayList<>();
        for (Response r : responses) {
            // Keeps the events of valid responses for this app id, in the order they arrived.
            if (r.isValid && r.event() != null && r.request.appId() == meta.getAppId()) out.add(r.event());
        }
        return out;
    }

    private void waitStatus(AppMeta meta, Status status) throws Exception {
        waitUntil(() -> {
            try {
                // queryStatus throws checked exceptions, which a BooleanSupplier cannot throw, so
                // they are rethrown unchecked.
                return pm.queryStatus(meta) == status;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private Notification notification(AppMeta meta) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by the app's id, which is the id they are posted under.
        return shadowOf(nm).getNotification(meta.getAppId());
    }

    /** The host's part of an install: the package appears and PACKAGE_ADDED is sent. */
    private PackageInfo hostInstall(File apk) throws Exception {
        // The package info comes from the APK file itself, so the package name is the one inside
        // the archive.
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        shadowOf(app.getPackageManager()).installPackage(info);
        hostBroadcast(Intent.ACTION_PACKAGE_ADDED, info.packageName);
        return info;
    }

    /**
     * A package broadcast as the host sends it: to each receiver the manifest declares for it (Robolectric's own
     * registration of manifest receivers drops their data scheme).
     */
    private void hostBroadcast(String action, String pkg) throws Exception {
        // The data is a "package:" URI, as the system sends package broadcasts.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Fails when no receiver is declared, so a broadcast cannot silently do nothing.
        assertFalse(receivers.isEmpty());
        for (ResolveInfo r : receivers) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
        }
    }

    /** The next activity started with this action. */
    private Intent started(String action) throws Exception {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Intents taken off the queue that have another action are discarded; the loop stops
            // at the first match, leaving later starts queued.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (action.equals(i.getAction())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Empties the queue of started activities.
     */
    private void drainStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    private static void waitFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The main looper keeps running during the wait, so work posted to it still gets done.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static void setStatic(Class<?> cls, Object value) throws Exception {
        // Each of the two managers keeps its instance in a static field named MANAGER.
        Field f = cls.getDeclaredField("MANAGER");
        f.setAccessible(true);
        f.set(null, value);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read returns 0 or -1, then closes the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static String md5(File f) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two lower-case hex digits, the same form as the md5 the server sends.
        for (byte b : MessageDigest.getInstance("MD5").digest(read(new java.io.FileInputStream(f)))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Serves one app's APK with Range; a whole-file request stops after half until finish(); fails once at finish() when told. */
    private static final class SlowServer {
        final AppMeta meta;
        final byte[] apk;
        /**
         * finish() replaces both latches, and volatile lets the server threads see the new ones.
         */
        volatile CountDownLatch release = new CountDownLatch(1);
        volatile CountDownLatch done = new CountDownLatch(1);
        /**
         * The Range header of the most recent request, or null when it had none.
         */
        volatile String range;
        volatile boolean fail;
        /**
         * Set once a request is waiting on release, halfway through the file or before a failure.
         */
        volatile boolean held;

        SlowServer(AppMeta real) throws Exception {
            apk = read(new URL(real.getDownloadUrl()).openStream());
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A pool of threads lets a held request wait without blocking the next one.
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            server.createContext("/", this::serve);
            server.start();
            JsonObject json = BusinessUtil.GSON.toJsonTree(real).getAsJsonObject();
            // Only the download URL changes, pointing at this server; everything else is the real
            // app's data.
            json.addProperty("download_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
            meta = BusinessUtil.GSON.fromJson(json, AppMeta.class);
        }

        private void serve(HttpExchange ex) throws java.io.IOException {
            // Local copies keep this request on the latches it started with, even if finish()
            // replaces the fields meanwhile.
            CountDownLatch release = this.release, done = this.done;
            range = ex.getRequestHeaders().getFirst("Range");
            if (fail) { // held too, so that the failure comes after the download's action has ended
                held = true;
                try {
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                // Cleared before answering, so only this one request fails.
                fail = false;
                // A 500 with length -1 sends no body.
                ex.sendResponseHeaders(500, -1);
                ex.close();
                done.countDown();
                return;
            }
            // Takes the first number of the header: "bytes=500-" gives 500.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            // A ranged request gets 206 and the rest of the file; a request without Range gets 200
            // and the whole file.
            ex.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                // The first half is flushed so the client has written it to disk before the server
                // waits up to 20 s for release.
                if (from == 0) {
                    out.write(apk, 0, apk.length / 2);
                    out.flush();
                    held = true;
                    release.await(20, TimeUnit.SECONDS);
                    out.write(apk, apk.length / 2, apk.length - apk.length / 2);
                } else {
                    out.write(apk, from, apk.length - from);
                }
            } catch (Exception ignored) {
            } finally {
                // Only whole-file requests count done, so only they can end a finish() wait early.
                if (from == 0) done.countDown();
            }
        }

        /** Lets a held download end and waits for it and the library's actions; the next one is held again. */
        void finish() throws Exception {
            // Releases the held request, waits for it to end, then for the library's download and
            // action threads, before the latches are renewed.
            release.countDown();
            done.await(20, TimeUnit.SECONDS);
            noThreadIn(Task.class);
            noThreadIn(AsyncAction.class);
            held = false;
            release = new CountDownLatch(1);
            done = new CountDownLatch(1);
        }
    }
}
