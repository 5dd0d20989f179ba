/*
 * Checks a version endpoint for a newer build of the running app, downloads its APK into the
 * download directory under a name made from the MD5 of the URL, and offers to install it.
 * checkUpdate sends the package name, channel, version code and device ids on an IO thread. It
 * hands the response to checkVersionAndChannel on the main thread. That method either shows the
 * install dialog at once, when a valid APK signed like the installed app is already on disk, or
 * starts a resumable OkHttp download, so the dialog only appears on a later check after the
 * download has finished. The downloading flag and the one remembered file path are shared across
 * calls through the lazily created singleton.
 */
package com.lorrelix.softcenter.manager;

import com.lorrelix.baselibrary.utils.ServerAddress;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.api.ApiService;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.bean.meta.UpdateMeta;
import com.lorrelix.softcenter.utils.BusinessUtil;
import com.lorrelix.softcenter.utils.SoftUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * <p>
 * 该类是自动升级类
 */

public class AutoUpdatable {

    /**
     * Preference key holding the time of the last verified download; the dialog shows this time as
     * the update date.
     */
    private static final String UPDATE_DATE = "app_last_update_date";
    private static AutoUpdatable sInst;

    /**
     * Lazily creates one shared instance, so the mDownloading flag carries over between repeated
     * checks.
     */
    public static AutoUpdatable getInst() {
        if (sInst == null) {
            sInst = new AutoUpdatable();
        }
        return sInst;
    }

    public void checkUpdate(final Activity activity) {
        final Context context = activity.getApplicationContext();
        ApiService apiService = ApiManager.getApiService(context);
        String url = ServerAddress.of("http://ver.updates.example/api/app/get_version/");
        String channel = AppUtils.getChannel(context);
        String version = AppUtils.getVersionCode(context) + "";
        String uuid = AppUtils.getUUID(context);
        String imei = AppUtils.getIMEI(context);
        String pkgName = context.getPackageName();
        // The response is handled on the main thread because it may show a dialog. Network errors
        // are only printed, so a failed check shows nothing.
        apiService.getUpdateInfo(url, pkgName, channel, version, uuid, imei)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultBean -> checkVersionAndChannel(activity, resultBean.getData().getUpdateMeta()), Throwable::printStackTrace);

    }

    /**
     * True while a download request is in flight. It is set before enqueueing and cleared in both
     * callbacks, so repeated checks do not start parallel downloads into the same file.
     */
    private boolean mDownloading;

    private void checkVersionAndChannel(Activity activity, UpdateMeta meta) {
        final Context context = activity.getApplicationContext();
        int version = meta.getLastVersionCode();
        int current = AppUtils.getVersionCode(context);
        // Nothing happens unless the server's version code is strictly greater; for example,
        // server 12 against installed 11 goes on, while 11 against 11 stops.
        if (version > current) {
            // Naming the file after the MD5 of the URL maps the same URL to the same file across
            // runs, which is what lets a partial download resume. A null URL hashes the string
            // "null".
            String md5 = Utils.MD5(meta.getDownloadUrl() + "");
            final File apk = new File(BusinessUtil.DOWNLAOD_DIR , md5 + ".apk");
            // A complete, verified file from an earlier run is offered at once instead of being
            // downloaded again.
            if (AppUtils.isValidApk(context, apk) && isSignedLikeInstalled(context, apk)) {
                showUpdateDialog(activity, meta, apk);
            } else {
                if (mDownloading) return;
                mDownloading = true;

                final String pathTag = "softcenter_update_apk_file_path";
                String path = PrefUtil.getString(context, pathTag, "");
                // Only one APK path is remembered: when the URL has changed, the file from the
                // previous URL is deleted so old downloads do not pile up.
                if (!TextUtils.isEmpty(path) && !path.equals(apk.getAbsolutePath())) {
                    File toDel = new File(path);
                    if (toDel.exists()) {
                        toDel.delete();
                    }
                }
                PrefUtil.putString(context, pathTag, apk.getAbsolutePath());

                OkHttpClient client = new OkHttpClient();
                // The range header asks the server to resume from the current file size. A missing
                // file has length 0, so the request starts at byte 0; a 4 MB partial file sends
                // bytes=4194304-.
                Request request = new Request.Builder().url(meta.getDownloadUrl()).get().addHeader("RANGE", "bytes=" + apk.length() + "-").build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mDownloading = false;
                    }


                    @Override
                    public void onResponse(Call call, Response response) {
                        InputStream is = null;
                        OutputStream fos = null;
                        try {
                            is = response.body().byteStream();
                            // Appends only when the server answers 206 Partial Content. Any other
                            // status overwrites the file from the start, since the body then holds
                            // the whole APK.
                            fos = new FileOutputStream(apk, response.code() == 206);
                            int len;
                            byte[] buff = new byte[8192];
                            while ((len = is.read(buff)) != -1) {
                                fos.write(buff, 0, len);
                            }
                            fos.flush();
                            // A download that does not parse as an APK, or whose signatures differ
                            // from the installed app's, is deleted so the next check starts over.
                            // Only a good file records the date.
                            if (AppUtils.isValidApk(context, apk) && isSignedLikeInstalled(context, apk)) {
                                PrefUtil.putLong(context, UPDATE_DATE, System.currentTimeMillis());
                            } else {
                                apk.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                // Cleared before the streams are closed, so a failure while
                                // closing cannot leave the flag stuck.
                                mDownloading = false;
                                if (is != null) {
                                    is.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Returns true only when the archive declares this app's package name and its set of signing
     * certificates equals the installed app's set. Order is ignored and duplicates collapse; any
     * missing data or exception counts as false.
     */
    private static boolean isSignedLikeInstalled(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the install prompt from the server metadata. Touching outside does not dismiss the
     * dialog; only the cancel view does.
     */
    private void showUpdateDialog(Activity activity, UpdateMeta meta, final File file) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.dialog_update, null, false);
        ImageView icon = (ImageView) contentView.findViewById(R.id.icon);
        TextView versionName = (TextView) contentView.findViewById(R.id.version_name);
        TextView size = (TextView) contentView.findViewById(R.id.size);
        TextView update = (TextView) contentView.findViewById(R.id.update);
        TextView updateLog = (TextView) contentView.findViewById(R.id.update_log);
        TextView install = (TextView) contentView.findViewById(R.id.install);
        TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
        versionName.setText(meta.getLastVersionName());
        size.setText(meta.getSize().toUpperCase());
        // Falls back to the current time when no download has been recorded.
        update.setText(SoftUtil.formatterDate("yyyy/MM/dd", PrefUtil.getLong(activity, UPDATE_DATE, System.currentTimeMillis())));
        updateLog.setText(meta.getUpdateLog());
        // The icon comes from the downloaded APK when that file can be read, otherwise from the
        // installed package.
        LocalAppMeta localMeta = BusinessUtil.getAppByFile(activity, file);
        if (localMeta == null) {
            localMeta = BusinessUtil.getAppByPackageInfo(activity, AppUtils.getPackageInfo(activity, activity.getPackageName()));
        }
        if (localMeta != null) {
            if (localMeta.getIcon() != null) {
                icon.setImageDrawable(localMeta.getIcon());
            }
        }
        // Tapping install leaves the dialog open; only cancel dismisses it.
        install.setOnClickListener(v -> AppUtils.install(BaseApp.sContext, file));
        cancel.setOnClickListener(v -> dialog.dismiss());
        dialog.setView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


    }

}
