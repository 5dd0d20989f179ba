/*
 * Wraps an ApkManager (database, downloader, network check, install holder) in one lazily created
 * instance that the app uses to look up stored download records and to start install, open, delete
 * and uninstall actions through ActionBuilder. Status changes from the ApkManager go to a
 * CallbackManager, which passes them to global listeners (notifications, statistics and this
 * class) and to listeners bound to one app id. As its own listener, this class chains follow-up
 * actions depending on user settings: a finished download can start an install, and a finished
 * install can open the app and delete the apk. Actions share one background Handler thread. Two
 * preference stores record when, and from which pos, a file was handed to the system installer,
 * and onInstalled reads them back when the package receiver reports the install.
 */
package com.lorrelix.softcenter.manager.download;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lorrelix.apkmanager.core.ApkManager;
import com.lorrelix.apkmanager.core.PackageListener;
import com.lorrelix.apkmanager.core.Request;
import com.lorrelix.apkmanager.core.RequestProtocol;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.apkmanager.db.Database;
import com.lorrelix.apkmanager.db.DefaultDatabase;
import com.lorrelix.apkmanager.db.RecordModel;
import com.lorrelix.apkmanager.downloader.DefaultDownloader;
import com.lorrelix.apkmanager.downloader.Downloader;
import com.lorrelix.apkmanager.interfaces.Config;
import com.lorrelix.apkmanager.manager.PackageReceiver;
import com.lorrelix.apkmanager.manager.Status;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppDetailMeta;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.manager.NetworkCheck;
import com.lorrelix.softcenter.manager.NotifyManager;
import com.lorrelix.softcenter.manager.Settings;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PackageManager implements PackageListener, StatusChangedListener {

    /**
     * The one shared instance, created on the first call to get() while holding the class lock.
     */
    private static PackageManager MANAGER;

    /**
     * Double-checked creation: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each building a manager.
     */
    public static PackageManager get() {
        if (MANAGER == null) {
            synchronized (PackageManager.class) {
                if (MANAGER == null) {
                    MANAGER = new PackageManager();
                }
                return MANAGER;
            }
        }
        return MANAGER;
    }

    public static final String SOFTCENTER_PACKAGE_NAME = "com.bzia.idpaimn.cent";
    /**
     * Keyed by package name: the time in milliseconds at which install(File, String) passed a file
     * straight to the installer. onInstalled compares it against a ten-minute window.
     */
    private final PrefUtil mTimePrefUtil;
    /**
     * Keyed by package name: the pos stored together with that time, later added to the
     * install-success report.
     */
    private final PrefUtil mPosPrefUtil;

    /**
     * Backed by the HandlerThread started in the constructor. It runs the work posted by
     * install(File, String) and is handed to every ActionBuilder from create().
     */
    private final Handler mBackHandler;

    private final ApkManager apkManager;

    /**
     * Receives every status change from apkManager and passes it to the global listeners and to
     * the listeners bound to one app id.
     */
    private final CallbackManager callbackManager;

    /**
     * The callback manager is registered before the global listeners are added. This instance also
     * registers with PackageReceiver, using its hashCode() as the key, so package events reach
     * onInstalled, onUpdated and onUninstalled.
     */
    private PackageManager() {
        // The query methods below cast the AppModel rows they read to AppMeta, relying on rows
        // being built by this DbCreator.
        Database database = new DefaultDatabase.Builder(BaseApp.sContext)
                .setAppCreator(new AppMeta.DbCreator())
                .build();
        // 此处使用的是DefaultDatabase
        Downloader downloader = new DefaultDownloader(new OkHttpConnectFactoryImpl(), 6);
        // Install attempts go through InstallHolderImpl, the same holder that install(File,
        // String) asks first before falling back to the system installer.
        apkManager = new ApkManager.Builder(BaseApp.sContext)
                .setDatabase(database)
                .setNetworkStrategy(new NetworkCheck())
                .setDownloader(downloader)
                .setInstallHolder(InstallHolderImpl.get())
                .build();
        callbackManager = new CallbackManager();
        apkManager.registerCallback(callbackManager);
        registerGlobalListener(new NotifyManager());
        registerGlobalListener(new StatisticsMonitor());
        registerGlobalListener(this);
        PackageReceiver.register(hashCode(), this);
        HandlerThread back = new HandlerThread("lantarex auto action");
        back.start();
        mBackHandler = new Handler(back.getLooper());

        mTimePrefUtil = PrefUtil.getInstance(BaseApp.sContext, "statistics_app_time");
        mPosPrefUtil = PrefUtil.getInstance(BaseApp.sContext, "statistics_app_pos");
    }

    /**
     * 处理包状态改变回调,
     * 1. 自动安装
     * 2. 安装成功自动启动
     */
    @Override
    public void onChanged(Response response) {
        RequestProtocol request = response.request;
        // Only valid responses are acted on. The request's model is the AppMeta the action was
        // built with.
        if (response.isValid) {
            AppMeta meta = (AppMeta) request.model();
            // When auto install is on, a finished download chains into an install. It carries the
            // pos from the request config, or null when the request had no config.
            if (ConvertUtils.isDownloadSucceed(response)) {
                if (Settings.getInstance(BaseApp.sContext).isAutoInstall()) {
                    String pos = request.config() != null ? request.config().getPos() : null;
                    create().meta(meta)
                            .pos(pos)
                            .install();
                }
            }
            // A successful install can trigger two separate actions, open and delete apk, each
            // behind its own setting, so either one can run alone.
            if (ConvertUtils.isInstalledSucceed(response)) {
                if (Settings.getInstance(BaseApp.sContext).isAutoOpen()) {
                    String pos = request.config() != null ? request.config().getPos() : null;
                    create().meta(meta)
                            .pos(pos)
                            .open();
                }
                if (Settings.getInstance(BaseApp.sContext).isAutoDeleteApk()) {
                    String pos = request.config() != null ? request.config().getPos() : null;
                    create().meta(meta)
                            .pos(pos)
                            .delete();
                }
            }
        }
    }

    /**
     * Downloads are stored as <md5>.apk in the download directory; for example, md5 "ab12" gives
     * ".../ab12.apk", and a null meta maps to "default.apk". install(File, String) relies on this
     * naming when it strips the extension back off to get an md5.
     */
    private String getFilePath(AppMeta meta) {
        String md5 = "default";
        if (meta != null) {
            md5 = meta.getMd5();
        }
        return new File(BusinessUtil.DOWNLAOD_DIR, md5 + ".apk").getAbsolutePath();
    }

    /**
     * A Config holding pos is attached only when pos is non-empty. A null or "" pos therefore
     * leaves the config null, which onChanged turns back into a null pos.
     */
    public Request getRequest(AppMeta meta, String pos) {
        Request request = new Request(meta, 0, getFilePath(meta), null);
        if (!TextUtils.isEmpty(pos)) {
            request.setConfig(new Config.Builder()
                    .setPos(pos)
                    .build());
        }
        return request;
    }

    /**
     * 监听某状态改变
     */
    public void bind(AppMeta meta, StatusChangedListener listener) {
        // The listener is stored under the app id before the enableCallback action is built, so
        // the listener is already in place when that action's status changes are dispatched.
        callbackManager.bind(meta.getAppId(), listener);
        create().meta(meta)
                .enableCallback();
    }

    /**
     * 注册全局监听
     */
    public void registerGlobalListener(StatusChangedListener listener) {
        callbackManager.register(listener);
    }

    public void unregisterGlobalListener(StatusChangedListener listener) {
        callbackManager.unregister(listener);
    }


    /**
     * Always skips the local database and fetches the details from the network.
     */
    public void loadAppInfo(int appId, LoadAppInfoListener listener) {
        loadAppInfo(appId, false, listener);
    }

    /**
     * On an io thread, emits the local record (only when fromDb is true) or null. A null,
     * including one caused by a failed query, falls through to getAppDetail over the network, and
     * that result is unwrapped to an AppMeta. The listener runs on the main thread. Errors are
     * only printed, so on failure the listener is never called.
     */
    public void loadAppInfo(int appId, boolean fromDb, LoadAppInfoListener listener) {
        Observable.create((Observable.OnSubscribe<AppMeta>) subscriber -> {
            try {
                if (fromDb) {
                    subscriber.onNext(query(appId));
                } else {
                    subscriber.onNext(null);
                }
            } catch (Exception e) {
                subscriber.onNext(null);
            }
        }).subscribeOn(Schedulers.io())
                .flatMap(appMeta -> {
                    if (appMeta != null) {
                        return Observable.just(appMeta);
                    }
                    return ApiManager.getApiService(BaseApp.sContext)
                            .getAppDetail(appId, 1, 20, true)
                            .map(BusinessUtil.result2Data(AppDetailMeta.class))
                            .map(AppDetailMeta::getAppMeta);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onLoad, Throwable::printStackTrace);
    }

    /**
     * Asks apkManager for the raw status of the meta's expected file path and maps it to Status.
     * Exceptions propagate to the caller.
     */
    public Status queryStatus(AppMeta meta) throws Exception {
        return ConvertUtils.statusConvert(apkManager.queryStatus(meta, getFilePath(meta)));
    }

    /**
     * For each installed package, takes the record returned by queryLast and keeps it if its
     * status is UPDATABLE. An exception at any point ends the scan and returns what was collected
     * so far.
     */
    public List<AppMeta> getUpdatableTask() {
        List<AppMeta> meta = new ArrayList<>();
        try {
            List<PackageInfo> packages = BaseApp.sContext.getPackageManager()
                    .getInstalledPackages(0);

            for (PackageInfo info : packages) {
                String packageName = info.packageName;
                AppMeta appMeta = queryLast(packageName);
                if (appMeta != null) {
                    Status localStatus = queryStatus(appMeta);
                    if (localStatus == Status.UPDATABLE) {
                        meta.add(appMeta);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return meta;
    }


    /**
     * Returns each stored record whose current status is one of the given ones, paired with that
     * status. Called with no arguments, it returns an empty list. As above, an exception ends the
     * scan early with a partial result.
     */
    public List<StatusWithMeta> getTaskWithStatus(Status... status) {
        List<Status> statuses = Arrays.asList(status);
        List<StatusWithMeta> result = new ArrayList<>();
        try {
            List<AppMeta> metas = queryAll();
            for (AppMeta meta : metas) {
                Status status1 = queryStatus(meta);
                if (statuses.contains(status1)) {
                    StatusWithMeta statusWithMeta = new StatusWithMeta();
                    statusWithMeta.mAppMeta = meta;
                    statusWithMeta.mStatus = status1;
                    result.add(statusWithMeta);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getUnfinishedCount() {
        // Counts the records whose status is pending, downloading, paused, failed or downloaded.
        List<StatusWithMeta> list = getTaskWithStatus(Status.PENDING, Status.DOWNLOADING, Status.PAUSE, Status.FAILED, Status.DOWNLOADED);
        return list.size();
    }

    /**
     * Looks up a record by its file md5. Returns null if the database call throws.
     */
    public AppMeta queryByMd5(String md5) {
        AppMeta meta = null;
        try {
            meta = (AppMeta) apkManager.database().getApp(md5);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return meta;

    }

    /**
     * Returns every record with this package name, which may be several. The list is empty when
     * there are no rows or the database throws.
     */
    public List<AppMeta> query(String packageName) {
        List<AppMeta> meta = new ArrayList<>();
        try {
            List<AppModel> models = apkManager.database().getAllApp(packageName);
            if (models != null && models.size() > 0) {
                for (AppModel model : models) {
                    AppMeta appMeta = (AppMeta) model;
                    meta.add(appMeta);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meta;
    }

    /**
     * Returns the record that the database's getLastApp gives for this package name, or null if
     * the call throws.
     */
    public AppMeta queryLast(String packageName) {
        AppMeta meta = null;
        try {
            meta = (AppMeta) apkManager.database().getLastApp(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meta;
    }

    public AppMeta query(int appId) {
        AppMeta meta = null;
        try {
            meta = (AppMeta) apkManager.database().getApp(appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meta;
    }

    /**
     * Every stored record cast to AppMeta. The list is empty when there are no rows or on an
     * error.
     */
    public List<AppMeta> queryAll() {
        List<AppMeta> meta = new ArrayList<>();
        try {
            List<AppModel> models = apkManager.database().getAllApp();
            if (models != null && models.size() > 0) {
                for (AppModel model : models) {
                    AppMeta appMeta = (AppMeta) model;
                    meta.add(appMeta);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meta;
    }

    public List<RecordModel> getAllRecord() {
        // Starts as an empty list, so an error returns an empty list rather than null. A
        // successful call returns the database's own list.
        List<RecordModel> records = new ArrayList<>();
        try {
            records = apkManager.database().getAllRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    public void install(File file, String pos) {
        // On the background handler, first looks the file up by the md5 taken from its name
        // ("x.apk" gives "x"), then by the package name read from the apk.
        mBackHandler.post(() -> {
            String fileName = file.getName();
            String md5 = fileName.substring(0, fileName.lastIndexOf("."));
            AppMeta meta = null;
            String packageName = null;
            if (!TextUtils.isEmpty(fileName)) {
                meta = queryByMd5(md5);
            }
            if (meta == null) {
                PackageInfo info = AppUtils.getPackageInfo(BaseApp.sContext, file);
                if (info != null) {
                    packageName = info.applicationInfo.packageName;
                    meta = queryLast(packageName);
                }
            }
            // Matching the package name alone is not enough: the record's md5 must also equal the
            // file name's md5. Otherwise the file is installed outside the action builder and its
            // time and pos are stored for onInstalled.
            if (meta != null && meta.getMd5().equals(md5)) {
                create().pos(pos)
                        .meta(meta)
                        .install();
            } else {
                // The install holder gets the first chance to handle the file; the system
                // installer runs only if it returns false.
                if (!InstallHolderImpl.get().onInstalled(file))
                    AppUtils.install(BaseApp.sContext, file);
                mTimePrefUtil.putLong(packageName, System.currentTimeMillis());
                mPosPrefUtil.putString(packageName, pos);
            }
        });
    }

    /**
     * Entries with no matching record have their file removed directly. Returns true if any was
     * removed that way, false when every entry matched a record.
     */
    public boolean delete(List<LocalAppMeta> metas, String pos) {
        boolean result = false;
        for (LocalAppMeta meta : metas) {
            String packageName = meta.getPackageName();
            String path = meta.getFilePath();
            if (!delete(packageName, pos, path)) {
                File file = new File(path);
                file.delete();
                result = true;
            }
        }
        return result;
    }

    /**
     * Compares path with the expected file path of each record for the package, and each record
     * that matches gets a delete action. Returns false when the package has no records or no path
     * matched.
     */
    public boolean delete(String packageName, String pos, String path) {
        List<AppMeta> metas = query(packageName);
        boolean result = false;
        if (metas != null && metas.size() > 0) {
            for (AppMeta meta : metas) {
                String _path = getFilePath(meta);
                if (TextUtils.equals(path, _path)) {
                    create().meta(meta)
                            .pos(pos)
                            .delete();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * With stored records, one uninstall action is issued per record, so a package with three
     * records gets three actions. With no records, the system uninstaller is called directly.
     */
    public void uninstall(String packageName, String pos) {
        List<AppMeta> metas = query(packageName);
        if (metas != null && metas.size() > 0) {
            for (AppMeta meta : metas) {
                create().meta(meta)
                        .pos(pos)
                        .uninstall();
            }
        } else {
            AppUtils.uninstall(BaseApp.sContext, packageName);
        }
    }

    /**
     * True only when the package is not installed and the file at the meta's download path is a
     * valid apk. An apk that is kept after installing therefore counts as not downloaded.
     */
    public boolean isDownloaded(AppMeta meta) {
        if (meta != null) {
            return !AppUtils.isInstalled(BaseApp.sContext, meta.getPackageName())
                    && AppUtils.isValidApk(BaseApp.sContext,
                    new File(getFilePath(meta)));
        }
        return false;
    }

    /**
     * Without a record, the app is launched directly and pos is not used. With a record, the open
     * action carries pos.
     */
    public void open(String packageName, String pos) {
        AppMeta meta = queryLast(packageName);
        if (meta == null) {
            AppUtils.launcher(BaseApp.sContext, packageName);
        } else {
            create().meta(meta).pos(pos).open();
        }
    }

    /**
     * Each call returns a new builder that shares this manager, apkManager and the background
     * handler.
     */
    public ActionBuilder create() {
        return new ActionBuilder(this, apkManager, mBackHandler);
    }

    @Override
    public void onInstalled(String packageName) {
        // Every install is reported. For the package named by SOFTCENTER_PACKAGE_NAME, the device
        // brand and model are reported as well.
        CompatStatics.reportPackageEvent("install_package_name", packageName);
        if (TextUtils.equals(packageName, SOFTCENTER_PACKAGE_NAME)) {
            CompatStatics.reportSoftcenterInstalled(AppUtils.getDeviceBrand() + "_" + AppUtils.getSystemModel());
        }

        try {
            long downloadTime = mTimePrefUtil.getLong(packageName);
            String pos = mPosPrefUtil.getString(packageName);
            // The report key is packageName:model:pos; for example, package p on model M with pos
            // home gives "p:M:home".
            pos = packageName + ":" + AppUtils.getSystemModel() + ":" + pos;
            // A stored time of zero is treated as no timestamp, so nothing more is reported.
            if (downloadTime != 0) {
                // Ten minutes: 1000 * 60 * 10 = 600000 ms. A time stored 300000 ms ago is
                // reported, and one stored 600000 ms ago is not.
                long duration = 1000 * 60 * 10;
                long nowTime = System.currentTimeMillis();
                if (nowTime - downloadTime < duration) {
                    CompatStatics.reportInstallSucceed(pos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdated(String packageName) {
        CompatStatics.reportPackageEvent("update_package_name", packageName);
    }

    @Override
    public void onUninstalled(String packageName) {
        CompatStatics.reportPackageEvent("uninstall_package_name", packageName);
    }

    /**
     * Pairs a record with the status that getTaskWithStatus computed for it.
     */
    public static class StatusWithMeta {
        public AppMeta mAppMeta;

        public Status mStatus;
    }

    /**
     * Receives the result of loadAppInfo on the main thread.
     */
    public interface LoadAppInfoListener {
        void onLoad(AppMeta appMeta);
    }

}
