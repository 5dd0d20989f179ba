/*
 * Picks how an app download starts on devices that pass BusinessUtil.isOVDevice: the in-app
 * download, a countdown dialog that falls through to the browser, or opening the download URL in a
 * browser at once. tryOVSolution first checks that some activity can view the URL. getType then
 * chooses the mode from an online weight split by a hash of the device UUID and remembers it in
 * preferences. Browser downloads are recorded by package-name hash. As a PackageListener
 * registered at construction, the singleton reports an install when one of those packages appears.
 */
package com.lorrelix.softcenter.manager.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.apkmanager.core.PackageListener;
import com.lorrelix.apkmanager.manager.PackageReceiver;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.manager.OnlineParams;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OVDownloadManager implements PackageListener {

    private static final String AB_TEST_TYPE = "ov_download_ab_test_type";
    private static final String LAST_RATE_WEIGHT = "ov_download_last_rate_weight";

    private PackageManager mManager;

    private static OVDownloadManager MANAGER;

    public static OVDownloadManager get(Context context) {
        if (MANAGER == null) {
            MANAGER = new OVDownloadManager(context);
        }

        return MANAGER;
    }

    /**
     * Application context, so the singleton keeps no Activity alive and can start activities only
     * with FLAG_ACTIVITY_NEW_TASK.
     */
    private Context sContext;
    /**
     * Maps package-name hash code to app id for downloads handed to the browser.
     */
    private SparseIntArray mDownloadPackageIds;

    private OVDownloadManager(Context context) {
        sContext = context.getApplicationContext();
        mDownloadPackageIds = new SparseIntArray();
        PackageReceiver.register(hashCode(), this);
        mManager = PackageManager.get();
    }

    // OV
    // 第一步：判断当前是否OV，OV下进行第二步
    // 第二步：查询是否有能打开下载链接的浏览器，有则进行第三步，没有则不使用该方案。
    // 第三步：按在线配置的比例分为原生下载、弹窗（6秒倒计时后跳转H5）、直接跳转H5。
    public boolean tryOVSolution(AppMeta meta, String pos) {
        // Returns true only when this method took over the download by showing the dialog or
        // opening the browser. Type 1, a missing top activity, no matching browser, a non-matching
        // device or a thrown exception all return false.
        boolean available = false;
        if (BusinessUtil.isOVDevice()) {
            Intent browseIntent = getLauncherWebIntent(meta);
            android.content.pm.PackageManager pm = sContext.getPackageManager();
            if (pm != null) {
                List<ResolveInfo> infos = pm.queryIntentActivities(browseIntent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
                if (infos != null && infos.size() > 0) {
                    try {
                        // Drops any earlier record for this package so an old browser download is
                        // not counted if this attempt goes another way.
                        mDownloadPackageIds.delete(meta.getPackageName().hashCode());
                        int type = getType();
                        if (type == 1) {
                            //原生下载
                            CompatStatics.reportOvDownload("dialog", "native");
                        } else if (type == 2) {
                            //弹窗模式
                            if (BaseApp.sTopActivity != null) {
                                CompatStatics.reportOvDownload("dialog", "dialog");
                                showDialog(BaseApp.sTopActivity, meta, pos);
                                available = true;
                            } else {
                                //弹窗取不到UI直接原生下载
                                CompatStatics.reportOvDownload("dialog", "native");
                            }
                        } else if (type == 3) {
                            //直接跳转H5模式
                            CompatStatics.reportOvDownload("dialog", "browse");
                            browseDownload(meta);
                            available = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return available;
    }

    /**
     * Defaults to 1 when both the online weight and the stored weight are zero. A new or changed
     * weight is saved and the mode recomputed. An unchanged weight reuses the stored mode, so a
     * device keeps its group until the config changes.
     */
    private int getType() {
        int type = 1;
        int weight = OnlineParams.get(BaseApp.sContext).getInt("ov_download_weight", 0);
        int lastRateWeight = PrefUtil.getInt(BaseApp.sContext, LAST_RATE_WEIGHT);
        if (weight != 0 || lastRateWeight != 0) {
            if (lastRateWeight == 0 || (lastRateWeight != weight)) {
                PrefUtil.putInt(BaseApp.sContext, LAST_RATE_WEIGHT, weight);
                int abTestType = 1;
                // Values under seven digits are raised to 1000000 so the substrings below always
                // exist.
                if (weight < 1000000) {
                    weight = 1000000;
                }
                String weightString = weight + "";
                // 第2-3位为直接跳转H5的权重，第4-5位为弹窗的权重，第6位起为原生下载的权重
                int pos = Integer.parseInt(weightString.substring(5));
                int bro = Integer.parseInt(weightString.substring(3, 5));
                int h5 = Integer.parseInt(weightString.substring(1, 3));
                // Example: weight 1203050 gives h5 20, bro 30 and pos 50, a total of 100. A UUID
                // hash whose absolute value mod 100 is 42 falls under pos and picks native (1), 65
                // picks the dialog (2), and 90 the browser (3). The UUID is fixed per device, so
                // the split is stable.
                int max = Math.abs(AppUtils.getUUID(BaseApp.sContext).hashCode()) % (pos + bro + h5);

                if (max < pos) {
                    abTestType = 1;
                } else if (max < (pos + bro)) {
                    abTestType = 2;
                } else if (max < pos + bro + h5) {
                    abTestType = 3;
                }
                PrefUtil.putInt(BaseApp.sContext, AB_TEST_TYPE, abTestType);
                type = abTestType;
            } else {
                type = PrefUtil.getInt(BaseApp.sContext, AB_TEST_TYPE);
            }
        }
        return type;
    }

    private void showDialog(Activity activity, AppMeta meta, String pos) {
        @SuppressLint("InflateParams") View root = LayoutInflater
                .from(activity)
                .inflate(R.layout.dialog_browse_download, null, false);
        final Dialog dialog = new AlertDialog.Builder(activity)
                .setView(root)
                .create();

        ImageView close = root.findViewById(R.id.close);
        TextView downloadBrowse = root.findViewById(R.id.download_browse);
        TextView downloadNative = root.findViewById(R.id.download_native);

        // The Timer fires on its own thread, so each tick posts to a Handler bound to the calling
        // thread's Looper before touching views or the dialog.
        Timer timer = new Timer();
        // Cancelling the dialog, for example with back, stops the countdown so it cannot open the
        // browser later.
        dialog.setOnCancelListener(d -> timer.cancel());
        Handler handler = new Handler();
        String format = activity.getString(R.string.browse_download_confirm);

        // The first tick runs at once, so the label counts 5 down to 0 in one-second steps and the
        // browser opens about five seconds after the dialog appears.
        TimerTask task = new TimerTask() {
            private int total = 6;

            @Override
            @SuppressLint("StringFormatMatches")
            public void run() {
                total -= 1;
                handler.post(() -> {
                    downloadBrowse.setText(String.format(format, total));
                    if (total <= 0) {
                        timer.cancel();
                        browseDownload(meta);
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                    }
                });
            }
        };

        downloadBrowse.setOnClickListener(view -> {
            CompatStatics.reportOvDownload("click_browse", meta.getAppId() + "");
            dialog.dismiss();
            browseDownload(meta);
            timer.cancel();
            mManager.create().meta(meta).enableCallback();
        });

        downloadNative.setOnClickListener(view -> {
            // Stops the countdown as well as the dialog so the timer cannot also open the browser
            // after the in-app download starts.
            dialog.dismiss();
            timer.cancel();
            mManager.create().meta(meta).pos(pos).browseDownload(false).download();
            CompatStatics.reportOvDownload("click_native", meta.getAppId() + "");
        });

        close.setOnClickListener(view -> {
            dialog.dismiss();
            timer.cancel();
            // Closing starts no download; only the callback is enabled.
            mManager.create().meta(meta).enableCallback();
            CompatStatics.reportOvDownload("dialog", "close");
        });

        timer.schedule(task, 0, 1000);
        dialog.show();
        CompatStatics.reportOvDownload("dialog", "show");
    }

    private void browseDownload(AppMeta meta) {
        mManager.create().meta(meta).enableCallback();
        // Recorded before the browser starts so onInstalled can match the package when it appears.
        mDownloadPackageIds.put(meta.getPackageName().hashCode(), meta.getAppId());
        CompatStatics.reportOvDownload("browseDownload", meta.getAppId() + "");
        Intent browseIntent = getLauncherWebIntent(meta);
        // Starting from the application context works only because getLauncherWebIntent adds
        // FLAG_ACTIVITY_NEW_TASK.
        sContext.startActivity(browseIntent);
    }

    @NonNull
    private Intent getLauncherWebIntent(AppMeta meta) {
        // The same intent is built for the availability query in tryOVSolution and for the launch,
        // so what was matched is what gets started.
        Intent browseIntent = new Intent();
        browseIntent.setAction("android.intent.action.VIEW");
        browseIntent.setData(Uri.parse(meta.getDownloadUrl()));
        browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return browseIntent;
    }


    @Override
    public void onInstalled(String appPackage) {
        if (!TextUtils.isEmpty(appPackage)) {
            // SparseIntArray returns 0 for a missing key, so only packages recorded by
            // browseDownload pass. Entries stay until tryOVSolution deletes them for a new
            // attempt.
            int appId = mDownloadPackageIds.get(appPackage.hashCode());
            if (appId > 0) {
                CompatStatics.reportOvDownload("install_succeed", appId + "");
            }
        }
    }

    @Override
    public void onUpdated(String appPackage) {

    }

    @Override
    public void onUninstalled(String appPackage) {

    }
}
