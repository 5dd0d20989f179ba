/*
 * Helpers shared across the app: they read installed and downloaded APK metadata through
 * PackageManager, build RxJava operators that unwrap ResultBean responses and filter AppMeta
 * lists, render price, size and language tags into a LinearLayout, fetch a share bitmap off the
 * main thread, and look up existing activity tasks. Several methods rely on BaseApp.sContext being
 * set, including the static DOWNLAOD_DIR, which is resolved once when the class loads. Observables
 * built here with Observable.create do their work synchronously on whatever thread subscribes, so
 * callers choose the scheduler. getAppByFile feeds both getNotInstallObservable and
 * getIconStreamFromApk, and it delegates to getAppByPackageInfo with the file path.
 */
package com.lorrelix.softcenter.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.QbSdk;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.ListBean;
import com.lorrelix.softcenter.bean.ResultBean;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.recycler.LoadMoreCallback;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.ui.main.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BusinessUtil {

    private static String FILE_NAME = ".downloader";
    /**
     * Resolved once during class initialization from BaseApp.sContext; it holds null if
     * getDiskCacheDir threw, and getNotInstallObservable scans it for downloaded APKs.
     */
    public static File DOWNLAOD_DIR = getDiskCacheDir(BaseApp.sContext, FILE_NAME, false);
    public static Gson GSON = new Gson();

    /**
     * Emits one list holding the package name of every installed package without FLAG_SYSTEM, then
     * completes; a PackageManager failure is printed and sent to onError. Updated system apps keep
     * FLAG_SYSTEM, so they are left out as well.
     */
    public static Observable<List<String>> getLocalAppPackageNameObservable() {
        return Observable.create(subscriber -> {
            try {
                PackageManager pm = BaseApp.sContext.getPackageManager();
                List<String> packageNames = new ArrayList<>();
                List<PackageInfo> infos = pm.getInstalledPackages(0);
                if (infos != null && infos.size() > 0) {
                    for (PackageInfo info : infos) {
                        // The masked value is above zero only when FLAG_SYSTEM is set, so <= 0
                        // keeps user-installed apps.
                        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                            packageNames.add(info.packageName);
                        }
                    }
                }
                subscriber.onNext(packageNames);
                subscriber.onCompleted();
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        });
    }

    /**
     * Uses the same non-system filter as the package-name variant, but builds each entry with
     * getAppByPackageInfo, which returns null when the icon or label lookup throws, so the emitted
     * list can contain null elements.
     */
    public static Observable<List<LocalAppMeta>> getLocalAppObservable() {
        return Observable.create(subscriber -> {
            try {
                PackageManager pm = BaseApp.sContext.getPackageManager();
                List<LocalAppMeta> all = new ArrayList<>();
                List<PackageInfo> packages = pm.getInstalledPackages(0);
                for (PackageInfo info : packages) {
                    if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                        all.add(getAppByPackageInfo(BaseApp.sContext, info));
                    }
                }
                subscriber.onNext(all);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    /**
     * Chooses a cache root and returns root/uniqueName. When external storage is mounted or not
     * removable, the hidden folder under external storage is created and used unless inner is true
     * or it could not be created, in which case the app's external cache dir is used; otherwise
     * the internal cache dir is used. Any exception yields null, so callers must null-check the
     * result.
     */
    public static File getDiskCacheDir(Context context, String uniqueName, boolean inner) {
        try {
            File cacheRoot;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                File externalDir = Environment.getExternalStorageDirectory();
                externalDir = new File(externalDir, ".lorrelix/.softcenter");
                try {
                    if (!externalDir.exists()) {
                        externalDir.mkdirs();
                    }
                    if (externalDir.exists()&&!inner) {
                        cacheRoot = externalDir;
                    } else {
                        cacheRoot = context.getExternalCacheDir();
                    }
                } catch (Exception e) {
                    return null;
                }
            } else {
                cacheRoot = context.getCacheDir();
            }
            File cacheDir = new File(cacheRoot, uniqueName);
            if (!cacheDir.exists()) {
                // Only the last path segment is created here; the root was either made above or
                // comes from the Context.
                cacheDir.mkdir();
            }

            return cacheDir;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Builds a LocalAppMeta from the label, package name, icon and versionName. A non-empty path
     * overwrites the ApplicationInfo's source dirs, which mutates the caller's object, so that
     * PackageManager reads the icon and label from that APK file rather than from an installed
     * copy. Any exception is printed and null is returned.
     */
    public static LocalAppMeta getAppByPackageInfo(Context ctx, PackageInfo info, String path) {
        LocalAppMeta meta = null;
        PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo appInfo = info.applicationInfo;
            final String packageName = info.packageName;
            if (!TextUtils.isEmpty(path)) {
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;
            }
            Drawable icon = pm.getApplicationIcon(appInfo);
            String name = pm.getApplicationLabel(appInfo).toString();
            String version = info.versionName;
            meta = new LocalAppMeta(name, packageName, icon, version);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return meta;
    }

    /**
     * An empty path leaves the ApplicationInfo untouched, which suits installed packages.
     */
    public static LocalAppMeta getAppByPackageInfo(Context ctx, PackageInfo info) {
        return getAppByPackageInfo(ctx, info, "");
    }


    /**
     * Parses an APK on disk through AppUtils.getPackageInfo and records its absolute path on the
     * result. A null PackageInfo throws on the next line; that exception is caught, so the method
     * returns null.
     */
    public static LocalAppMeta getAppByFile(Context ctx, File file) {
        LocalAppMeta meta = null;
        try {
            PackageInfo info = AppUtils.getPackageInfo(ctx, file);
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = file.getAbsolutePath();
            appInfo.publicSourceDir = file.getAbsolutePath();
            meta = getAppByPackageInfo(ctx, info, file.getAbsolutePath());
            if (meta != null) {
                meta.setFilePath(file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meta;
    }

    /**
     * Operator for map() that unwraps a paged response to its item list, substituting an empty
     * list when getData() is null.
     */
    public static <T> Func1<ResultBean<ListBean<T>>, List<T>> result2List(final Class<T> clzz) {
        return new Func1<ResultBean<ListBean<T>>, List<T>>() {            @Override
         public List<T> call(ResultBean<ListBean<T>> bean) {
                ListBean<T> data = bean.getData();
                return data != null ? data.getList() : new ArrayList<T>();
            }
        };
    }

    /**
     * Unlike result2List, this passes getData() through as is, so null data reaches the subscriber
     * as null.
     */
    public static <T> Func1<ResultBean<ListBean<T>>, ListBean<T>> result2ListData(final Class<T> clzz) {
        return new Func1<ResultBean<ListBean<T>>, ListBean<T>>() {            @Override
        public ListBean<T> call(ResultBean<ListBean<T>> bean) {
            return bean.getData();
        }
        };
    }

    /**
     * Returns getData() of each response; a null data field is passed on as null.
     */
    public static <T> Func1<ResultBean<T>, T> result2Data(final Class<T> clzz) {
        return bean -> bean.getData();
    }

    public static <T> Func1<ResultBean<T>, T> result2Data() {
        return bean -> bean.getData();
    }

    /**
     * Returns a function that turns one list into an Observable emitting its elements in list
     * order, the shape flatMap expects.
     */
    public static <T> Func1<List<T>, Observable<T>> listToOneByOne(final Class<T> clzz) {
        return new Func1<List<T>, Observable<T>>() {
            @Override
            public Observable<T> call(List<T> ts) {
                return Observable.from(ts);
            }
        };
    }

    /**
     * Wraps an Observer so that a LoadMoreCallback also hears about each page. The wrapped
     * observer is always notified first. Then, if callback is non-null, an error goes to error(),
     * and a List emission calls finish() when non-empty or noData() when empty. Non-List values
     * and completion do not touch the callback.
     */
    public static <T> Observer<T> createLoadMoreObserver(LoadMoreCallback callback, Observer<T> observer) {
        return new Observer<T>() {

            @Override
            public void onCompleted() {
                observer.onCompleted();
            }

            @Override
            public void onError(Throwable e) {

                observer.onError(e);
                if (callback != null) {
                    callback.error(e);
                }
            }

            @Override
            public void onNext(T t) {
                observer.onNext(t);
                if (callback != null) {
                    if (t instanceof List) {
                        List list = (List) t;
                        if (list.size() > 0) {
                            callback.finish();
                        } else {
                            callback.noData();
                        }
                    }

                }
            }
        };
    }

    /**
     * Predicate for filter(), where true keeps the item. Non-AppMeta items always pass; an AppMeta
     * passes only when its price is 0 or less, so paid apps are dropped.
     */
    public static Func1<Visible, Boolean> filterChargeApp() {
        return new Func1<Visible, Boolean>() {
            @Override
            public Boolean call(Visible visible) {
                if (visible instanceof AppMeta) {
                    AppMeta meta = (AppMeta) visible;
                    return meta.getPrice() <= 0;
                }
                return true;
            }
        };
    }

    /**
     * Drops AppMeta entries whose package is already installed, checking the device on every call;
     * other Visible types pass.
     */
    public static Func1<Visible, Boolean> filterInstalled() {
        return new Func1<Visible, Boolean>() {
            @Override
            public Boolean call(Visible visible) {
                if (visible instanceof AppMeta) {
                    AppMeta meta = (AppMeta) visible;
                    return !AppUtils.isInstalled(BaseApp.sContext, meta.getPackageName());
                }
                return true;
            }
        };
    }

    /**
     * Drops AppMeta entries marked as H5 games; other Visible types pass.
     */
    public static Func1<Visible, Boolean> filterH5Game() {
        return new Func1<Visible, Boolean>() {
            @Override
            public Boolean call(Visible visible) {
                if (visible instanceof AppMeta) {
                    AppMeta meta = (AppMeta) visible;
                    return !meta.isH5Game();
                }
                return true;
            }
        };
    }

    /**
     * True when there is nothing to release: either there is no subscription or it is already
     * unsubscribed.
     */
    public static boolean isRelease(Subscription sb) {
        return sb == null || sb.isUnsubscribed();
    }

    /**
     * Null-tolerant and idempotent unsubscribe; it is the counterpart of isRelease.
     */
    public static void release(Subscription sb) {
        if (sb != null && !sb.isUnsubscribed()) {
            sb.unsubscribe();
        }
    }

    /**
     * Predicate that rejects an AppMeta whose app id matches any AppMeta in visibles. Each call
     * scans the whole list, and non-AppMeta entries are ignored.
     */
    public static Func1<AppMeta, Boolean> createFilterFunc(List<? extends Visible> visibles) {
        return meta -> {
            for (Visible visible : visibles) {
                if (visible instanceof AppMeta) {
                    AppMeta m = (AppMeta) visible;
                    if (m.getAppId()==meta.getAppId()) {
                        return false;
                    }
                }
            }
            return true;
        };
    }

    /**
     * Builds a countdown label such as " 5s" for second = 5. When QbSdk.isTbsCoreInited() is true,
     * the localized skip text is appended after " | ", giving " 5s | " followed by that text.
     */
    public static String getCountDownText(Context context, int second) {
        Resources resources = context.getResources();
        String tab = "";
        if (QbSdk.isTbsCoreInited()) {
            tab = " | " + resources.getString(R.string.skip);
        }
        return String.format(Locale.CHINESE, " %ds" + tab, second);
    }

    /**
     * Fills container with tags for an app. Free apps (price exactly 0) show size, language and,
     * when they have a gift, the gift tag; any other price shows a price tag and a rep tag. For an
     * H5 game the later call replaces those, because the list overload clears the container first,
     * leaving only the two H5 tags.
     */
    public static void addTags(LinearLayout container, AppMeta model) {
        Context context = container.getContext();
        Resources resources = context.getResources();
        int p = model.getPrice();
        if (p == 0) {
            // Null for any flag other than 1, 2, 10 or 11.
            String language = getLanguageTag(context, model.getLanguageFlag());
            String sizeTag = Formatter.formatFileSize(context, model.getSize());
            String giftTag = container.getResources().getString(R.string.tab_gift_bag);
            if (model.isHaveGift()) {
                addTags(container, sizeTag, language, giftTag);
            } else {
                addTags(container, sizeTag, language);
            }
        } else {
            String repLabel = resources.getString(R.string.rep_label);
            // The price is divided by 100, so p = 1250 gives "12.50¥".
            String price = String.format(Locale.CHINA, "%.2f¥", p / 100f);
            // %d%% prints the rate followed by a literal percent sign, so a rate of 85 gives "85%"
            // followed by the label.
            String rep = String.format(Locale.CHINA, "%d%%%s", model.getRepRate(), repLabel);
            addTags(container, price, rep);
        }


        if (model.isH5Game()) {
            String h5Tag = resources.getString(R.string.h5_tag_name);
            String freeTag = resources.getString(R.string.h5_free_tag);
            addTags(container, h5Tag, freeTag);
        }
    }

    /**
     * Maps the numeric language flag to a localized tag for 1, 2, 10 and 11; any other value
     * returns null.
     */
    private static String getLanguageTag(Context context, int languageFlag) {
        if (languageFlag == 1) {
            return context.getString(R.string.weiyu_language_tag);
        } else if (languageFlag == 2) {
            return context.getString(R.string.hayu_language_tag);
        } else if (languageFlag == 10) {
            return context.getString(R.string.chinese_language_tag);
        } else if (languageFlag == 11) {
            return context.getString(R.string.english_language_tag);
        }
        return null;
    }

    public static void addTags(LinearLayout container, String... tags) {
        addTags(container, Arrays.asList(tags));
    }

    /**
     * Replaces rather than appends: existing children are removed, then one inflated tag view is
     * added per string, in order.
     */
    public static void addTags(LinearLayout container, List<String> tags) {
        container.removeAllViews();
        for (String tag : tags) {
            TextView tagView = createTag(container, tag);
            container.addView(tagView);
        }
    }

    /**
     * Inflates with attachToRoot false, so the container's addView does the attaching while the
     * layout params still come from the parent.
     */
    private static TextView createTag(ViewGroup parent, String tag) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        TextView textView = (TextView) inflater.inflate(R.layout.tag_view, parent, false);
        textView.setText(tag);
        return textView;
    }

    /**
     * Returns null, not an empty Observable, when the download folder yields no files, so callers
     * must null-check. Otherwise each file is parsed with getAppByFile, unparsable files and
     * already installed packages are dropped, and the rest are sorted newest file first and
     * emitted as one list. No scheduler is set, so parsing runs on the subscribing thread.
     */
    public static Observable<List<LocalAppMeta>> getNotInstallObservable(Context context) {
        List<File> list = Utils.getFileList(DOWNLAOD_DIR, ".apk");
        if (list == null || list.size() <= 0) {
            return null;
        }
        return Observable.from(list)
                .map(file -> getAppByFile(context, file))
                .filter(meta -> meta != null && !AppUtils.isInstalled(context, meta.getPackageName()))
                .sorted((meta, meta2) -> {
                    File file = new File(meta.getFilePath());
                    File file1 = new File(meta2.getFilePath());
                    // Sorts descending by lastModified: with a at 2000 ms and b at 1000 ms, diff
                    // is 1000 and -1 puts a first. Comparing the sign avoids casting a long
                    // difference to int.
                    long diff = file.lastModified() - file1.lastModified();
                    if (diff > 0) {
                        return -1;
                    } else if (diff < 0) {
                        return 1;
                    }
                    return 0;
                })
                .toList();
    }

    /**
     * Only a BitmapDrawable is resized, by passing its bitmap to AppUtils.resizeBitmap with 100
     * and 100, and then rewrapped; other drawable types come back unchanged.
     */
    public static Drawable compressDrawable(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpd = (BitmapDrawable) drawable;
            Bitmap bmp = bmpd.getBitmap();
            bmp = AppUtils.resizeBitmap(bmp, 100, 100);
            return new BitmapDrawable(bmp);
        }
        return drawable;
    }

    /**
     * Lower-cases the model and brand strings and matches them by substring against two vendor
     * names; isOppoDevice checks only the first of them.
     */
    public static boolean isOVDevice() {
        String model = AppUtils.getSystemModel().toLowerCase();
        String vendor = AppUtils.getDeviceBrand().toLowerCase();

        return model.contains("oppo")
                || model.contains("vivo")
                || vendor.contains("oppo")
                || vendor.contains("vivo");
    }
    public static boolean isOppoDevice() {
        String model = AppUtils.getSystemModel().toLowerCase();
        String vendor = AppUtils.getDeviceBrand().toLowerCase();

        return model.contains("oppo")
                ||vendor.contains("oppo");
    }

    /**
     * Delivers a share bitmap to action. An empty url calls action synchronously with a
     * launcher-icon thumbnail and returns null. Otherwise the body is fetched and decoded on the
     * io scheduler and the result is delivered on the main thread. Bytes that fail to decode fall
     * back to the launcher thumbnail, while an empty body or a read exception delivers null.
     * Request errors are only printed, and the returned Subscription can be passed to release.
     */
    public static Subscription rxDownloadShareBitmap(String url, Action1<Bitmap> action) {
        if (TextUtils.isEmpty(url)) {
            action.call(AppUtils.drawableToThumb(BaseApp.sContext, R.drawable.ic_launcher));
            return null;
        }
        return ApiManager.getApiService(BaseApp.sContext)
                .getResponse(url)
                .subscribeOn(Schedulers.io())
                .map(body -> {
                    Bitmap bitmap = null;
                    try {
                        byte[] bytes = body.bytes();
                        if (bytes != null && bytes.length > 0) {
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (bitmap == null) {
                                bitmap = AppUtils.drawableToThumb(BaseApp.sContext, R.drawable.ic_launcher);
                            }
                            return bitmap;
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                    return bitmap;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, throwable -> throwable.printStackTrace());
    }

    /**
     * Looks for a task rooted at an activity class chosen by SoftUtil.isIme(): a fixed class-name
     * string when it is true, MainActivity otherwise. With no key or value, the first task rooted
     * at that class is returned.
     */
    public static ActivityManager.AppTask findH5GameRootTask(Context context) {
        return findExistTaskWithUrlParams(context, SoftUtil.isIme() ? "com.lorrelix.MainActivity" : MainActivity.class.getName(), null, null);
    }

    /**
     * Scans this app's tasks from ActivityManager.getAppTasks(), available from API 21, for one
     * whose base intent targets clzName. If key or value is empty, the first such task wins;
     * otherwise the base intent's string extra under key must equal value. Returns null when
     * nothing matches or the service is unavailable.
     */
    @TargetApi(21)
    public static ActivityManager.AppTask findExistTaskWithUrlParams(Context context, String clzName, String key, String value) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        List<ActivityManager.AppTask> appTasks = manager.getAppTasks();
        String taskClsName;
        for (ActivityManager.AppTask task : appTasks) {
            Intent taskBaseIntent = task.getTaskInfo().baseIntent;
            if (taskBaseIntent != null) {
                ComponentName comp = taskBaseIntent.getComponent();
                if (comp != null) {
                    taskClsName = comp.getClassName();
                } else {
                    // A base intent without a component gets an empty name, so it never matches a
                    // non-empty clzName.
                    taskClsName = "";
                }
                LogManager.d("find_task", "task:" + taskClsName + "\nfind:" + clzName);
                if (TextUtils.equals(taskClsName, clzName)) {
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        return task;
                    }
                    String taskUrl = taskBaseIntent.getStringExtra(key);
                    if (TextUtils.equals(taskUrl, value)) {
                        return task;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the icon of an APK file as an in-memory PNG stream. It returns null when the path is
     * empty, when the APK cannot be read, or when the icon is not a BitmapDrawable. PNG is
     * lossless, so the quality argument of 100 has no effect.
     */
    public static InputStream getIconStreamFromApk(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            LocalAppMeta meta = getAppByFile(BaseApp.sContext, new File(filePath));
            if (meta != null) {
                Drawable icon = meta.getIcon();
                if (icon != null && icon instanceof BitmapDrawable) {
                    BitmapDrawable bitmap = (BitmapDrawable) icon;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.getBitmap().compress(Bitmap.CompressFormat.PNG,100,baos);
                    return new ByteArrayInputStream(baos.toByteArray());
                }
            }
        }
        return null;
    }
}
