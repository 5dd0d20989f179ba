/*
 * Decides where a launch goes and then finishes itself. Intents with extras, usually built with
 * BundleBuilder, go straight to a detail page, the home page, the download manager with queued
 * downloads, or a web page. Otherwise, once the TBS core is ready, it opens the splash screen
 * saved on an earlier run. It then fetches a fresh config and, after entrance weighting and
 * display caps, saves the choice for the next launch. The "app_center_splash_config" preferences
 * carry state between these steps.
 */
package com.lorrelix.softcenter.ui.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.QbSdk;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.api.ApiService;
import com.lorrelix.softcenter.base.PagerActivity;
import com.lorrelix.softcenter.bean.ResultBean;
import com.lorrelix.softcenter.bean.meta.KeyAppMeta;
import com.lorrelix.softcenter.bean.meta.LinkMeta;
import com.lorrelix.softcenter.bean.meta.SplashMeta;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.manager.OnlineParams;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.ui.dm.DMActivity;
import com.lorrelix.softcenter.ui.main.MainActivity;
import com.lorrelix.softcenter.ui.splash.subs.BrandSplashActivity;
import com.lorrelix.softcenter.ui.splash.subs.EmpSpreadActivity;
import com.lorrelix.softcenter.ui.splash.subs.LinkActivity;
import com.lorrelix.softcenter.ui.splash.subs.RemindActivity;
import com.lorrelix.softcenter.ui.webview.WebBrowseActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends PagerActivity {

    private static final String TAG = "startup splash";
    /**
     * Key for the last fetched SplashMeta stored as JSON; it is read at startup and written by
     * dealConfig.
     */
    private static final String CONFIG_JSON = "config_json2";
    private static final String CLEAN_DATE = "clean_date";
    private PrefUtil mPrefUtil;
    private ApiService mApiService;

    /**
     * Key for the class name of the sub-screen the next launch should open; an empty value makes
     * startup fall back to the brand splash.
     */
    private static final String SPLASH_ENTRANCE = "splash_entrance";

    public static final String EXTRA_APP_ID = "extra_app_id";
    public static final String EXTRA_APP_ID_ARRAY = "extra_app_id_array";

    public static final String EXTRA_URL = "extra_app_url";
    private static final String EXTRA_TITLE = "extra_title";

    private static final String EXTRA_OPEN_WAY = "extra_open_way";

    private static final String EXTRA_FLAG = "extra_flag";

    private static final String EXTRA_POS = "extra_pos";
    //直接进入详情页
    public static final int FLAG_ACTION_TO_DETAIL = 1 << 2;
    //直接进入首页
    public static final int FLAG_ACTION_TO_MAIN = 1 << 1;
    //直接打开网页
    public static final int FLAG_ACTION_TO_BROWSE_URL = 1 << 3;
    //自动开始下载
    public static final int FLAG_START_DOWNLOAD = 1 << 4;
    //跳转礼包标签
    public static final int FLAG_SKIP_GIFT_TAG = 1 << 5;

    /**
     * Tested in onCreate and passed as back-to-main to the detail, download manager and web
     * screens.
     */
    public static final int FLAG_BACK_TO_MAIN = 1 << 6;

    public static final int FLAG_SPECIAL_APP = 1 << 7;

    private Gson mGson;
    private OnlineParams mOnlineParams;
    /**
     * Entrance this launch came through; it picks the online rate key in entranceCheck.
     */
    private Constants.ENTRANCE mPathWay;

    public static Intent getSplashIntent(Context context) {

        Intent i = new Intent(context, SplashActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager.get().init(this);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Kept when there are no extras, and also when valueOf below throws for an unknown name,
        // since the assignment then never happens.
        mPathWay = Constants.ENTRANCE.SHORTCUT;
        if (extras != null) {
            LogManager.d(TAG, "extras:" + extras.toString());
            int appId = extras.getInt(EXTRA_APP_ID, 0);
            int[] appIdArray = extras.getIntArray(EXTRA_APP_ID_ARRAY);
            String url = extras.getString(EXTRA_URL, "");
            String title = extras.getString(EXTRA_TITLE, "");
            int flag = extras.getInt(EXTRA_FLAG, 0);
            String entrance = extras.getString(EXTRA_OPEN_WAY, "");
            String pos = extras.getString(EXTRA_POS, "");
            try {
                // An empty entrance counts as the keyboard icon; a non-empty one must match an
                // ENTRANCE constant name, as BundleBuilder writes it.
                if (TextUtils.isEmpty(entrance)) mPathWay = Constants.ENTRANCE.KEY_BOARD_ICON;
                else mPathWay = Constants.ENTRANCE.valueOf(entrance);
                CompatStatics.openSoftCenterPathWay(mPathWay);

            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean startDownload = (flag & FLAG_START_DOWNLOAD) != 0;
            boolean skipToGift = (flag & FLAG_SKIP_GIFT_TAG) != 0;
            boolean backToMain = (flag & FLAG_BACK_TO_MAIN) != 0;
            LogManager.d(TAG, "start up, start download:" + startDownload + ",skip to gift:"
                    + skipToGift + ",back to main:" + backToMain);
            //单个应用：进入详情页或首页
            if (appId > 0) {
                // Runs only for a positive app id and returns before the id array and url are
                // checked. If both action bits are set, the detail page wins; with neither bit
                // set, only the optional download below happens.
                CompatStatics.reportStartupSucceed(appId);
                LogManager.d("special_id", "" + appId);
                if ((flag & FLAG_ACTION_TO_DETAIL) != 0) {
                    LogManager.d(TAG, "start up detail:" + appId);
                    String location = getPage().name().toLowerCase();
                    DetailActivity.startDetail(this, location, appId, skipToGift, backToMain);
                    CompatStatics.launcherEvent("open_detail", appId + "");
                } else if ((flag & FLAG_ACTION_TO_MAIN) != 0) {
                    LogManager.d(TAG, "start up main:" + appId);
                    MainActivity.startMainActivity(this, false);
                    CompatStatics.launcherEvent("open_main", appId + "");
                }
                if (startDownload) {
                    LogManager.d(TAG, "start download:" + appId);
                    CompatStatics.launcherEvent("download", appId + "");
                    // The download is queued no matter which page opened, with pausing and
                    // auto-open turned off and a delay of 200 passed to the builder.
                    PackageManager.get().create().appId(appId).pos(pos).canPause(false).canOpen(false).delay(200).autoAction();

                }
                finish();
                return;
            }
            //直接进入多应用下载管理器页面
            if (appIdArray != null && appIdArray.length > 0) {
                // Queues one download per id, then opens the download manager once after the loop.
                for (int id : appIdArray) {
                    CompatStatics.launcherEvent("download", id + "");
                    PackageManager.get().create().pos(pos).canPause(false).appId(id).browseDownload(false).canOpen(false).autoAction();
                }
                LogManager.d(TAG, "start up download manager:" + Arrays.toString(appIdArray));
                CompatStatics.launcherEvent("open_dm", Arrays.toString(appIdArray));
                DMActivity.startDm(this, (flag & FLAG_BACK_TO_MAIN) != 0, null);
                finish();
                return;
            }

            //单独打开某个网页
            if (!TextUtils.isEmpty(url)) {
                // Reached only when neither an app id nor an id array was given; the page opens
                // with JS close and go-back turned off.
                LogManager.d(TAG, "open url:" + url);
                CompatStatics.launcherEvent("open_url", url);
                new WebBrowseActivity.Builder(this, url).setTitle(title).setJsClose(false).setGoBack(false).setBackToMain(backToMain).launcherWebPage();
                finish();
                return;
            }
        }
        // Without an initialized TBS core, startup shows the plain brand splash and skips the
        // saved config, the refresh and the statistics below.
        if (!QbSdk.isTbsCoreInited()) {
            enterBrandSplash(null);
            finish();
        } else {
            LogManager.d(TAG, "extra is null");
            mPrefUtil = PrefUtil.getInstance(this, "app_center_splash_config");
            mApiService = ApiManager.getApiService(this);
            mGson = new Gson();
            // The config used here was saved by dealConfig on an earlier launch. Both the JSON and
            // the chosen screen must be present; otherwise the brand splash opens with no meta.
            String json = mPrefUtil.getString(CONFIG_JSON);
            String splash = mPrefUtil.getString(SPLASH_ENTRANCE);
            if (TextUtils.isEmpty(json) || TextUtils.isEmpty(splash)) {
                LogManager.d(TAG, "json empty enter default");
                enterDefault(null);
            } else {
                LogManager.d(TAG, "enter other by config.");
                SplashMeta meta = mGson.fromJson(json, SplashMeta.class);
                // The remind screen opens only while the download folder still holds .apk files;
                // with none, the default path runs.
                if (splash.equals(RemindActivity.class.getName())) {
                    List<File> files = Utils.getFileList(BusinessUtil.DOWNLAOD_DIR, ".apk");
                    if (files != null && files.size() > 0) {
                        RemindActivity.startRemind(this, meta.getRemindInstallBgUrl());
                    } else {
                        enterDefault(meta);
                    }
                } else if (splash.equals(LinkActivity.class.getName())) {
                    LinkActivity.startLink(this, meta.getLinkMeta());
                } else {
                    enterDefault(meta);
                }
            }
            // Because the activity finishes before the fetch, a new config only affects the next
            // launch.
            finish();
            updateConfig();
            CompatStatics.openSoftCenter();
            CompatStatics.enterTimes(null, true);
            CompatStatics.simInfoReport();
        }
    }

    /**
     * With no meta, the brand splash gets null. With meta, an empty brand image URL leads to the
     * key-app spread screen; otherwise the brand splash opens with that key-app data.
     */
    private void enterDefault(SplashMeta meta) {
        if (meta == null) enterBrandSplash(null);
        else {
            KeyAppMeta keyAppMeta = meta.getKeyAppMeta();
            String url = keyAppMeta.getBrandImgUrl();
            if (TextUtils.isEmpty(url)) {
                EmpSpreadActivity.startEmpSpread(this, keyAppMeta);
            } else {
                enterBrandSplash(keyAppMeta);
            }
        }
    }

    private void enterBrandSplash(KeyAppMeta meta) {
        BrandSplashActivity.startBrandSplash(this, meta);
    }

    private void updateConfig() {
        // Fetches on the io scheduler, unwraps ResultBean to its data and handles it on the main
        // thread; errors are only printed, so the saved config stays as it was.
        mApiService.getSplash().subscribeOn(Schedulers.io()).map(ResultBean::getData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::dealConfig, Throwable::printStackTrace);

    }


    /**
     * Saves the fetched config, caches its images, then stores in SPLASH_ENTRANCE which sub-screen
     * the next launch should open.
     */
    private void dealConfig(SplashMeta meta) {
        String json = mGson.toJson(meta, SplashMeta.class);
        if (!TextUtils.isEmpty(json)) {
            mPrefUtil.putString(CONFIG_JSON, json);
        }

        // Caches the background, button, link and remind image URLs the sub-screens may show.
        KeyAppMeta appMeta = meta.getKeyAppMeta();
        ImageLoader.cacheImage(appMeta.getBgImgUrl());

        ImageLoader.cacheImage(appMeta.getButtonImgUrl());

        LinkMeta linkMeta = meta.getLinkMeta();

        ImageLoader.cacheImage(linkMeta.getBgImgUrl());
        String remindBg = meta.getRemindInstallBgUrl();
        ImageLoader.cacheImage(remindBg);
        mOnlineParams = OnlineParams.get(this);
        // The online value for this entrance selects the screen: 2 stores the remind screen, 1 or
        // 3 the spread screen, 4 the link screen, and 0 a weighted random pick. Any other value
        // except -1 leaves the saved choice untouched.
        int value = entranceCheck(mPathWay);
        // Because of short-circuit evaluation, dayLimit and its counter run only when totalLimit
        // returns false. If either cap is reached or the value is -1, the choice is cleared.
        if (!totalLimit() && !dayLimit() && value != -1) {
            if (value == 2) {
                mPrefUtil.putString(SPLASH_ENTRANCE, RemindActivity.class.getName());
            } else if (value == 3 || value == 1) {
                mPrefUtil.putString(SPLASH_ENTRANCE, EmpSpreadActivity.class.getName());
            } else if (value == 4) {
                mPrefUtil.putString(SPLASH_ENTRANCE, LinkActivity.class.getName());
            } else if (value == 0) {
                // Weighted pick: with remind 2, keyApp 3 and holidayLink 5, total is 10, and rnd
                // 0–1 stores remind, 2–4 the spread screen, 5–9 the link screen. When all weights
                // are 0, nothing is written.
                int remind = mOnlineParams.getInt("remindInstall", 0);
                int emp = mOnlineParams.getInt("keyApp", 0);
                int link = mOnlineParams.getInt("holidayLink", 0);
                int total = remind + emp + link;
                if (total > 0) {
                    int rnd = new Random().nextInt(total);

                    if (rnd < remind) {
                        mPrefUtil.putString(SPLASH_ENTRANCE, RemindActivity.class.getName());
                    } else if (rnd < remind + emp) {
                        mPrefUtil.putString(SPLASH_ENTRANCE, EmpSpreadActivity.class.getName());
                    } else {
                        mPrefUtil.putString(SPLASH_ENTRANCE, LinkActivity.class.getName());
                    }
                }
            }

        } else {
            mPrefUtil.putString(SPLASH_ENTRANCE, "");
        }


    }


    /**
     * Counts every call, the current one included, in a lifetime counter; a limit of 0 means no
     * cap. With a limit of 5, the sixth call reads 5 and returns true.
     */
    private boolean totalLimit() {
        int totalLimit = mOnlineParams.getInt("limitTimes", 0);
        int totalShow = mPrefUtil.getInt("limitTimes");
        mPrefUtil.putInt("limitTimes", totalShow + 1);
        return totalLimit != 0 && totalShow >= totalLimit;
    }

    /**
     * Daily cap that resets when no reset time is stored or the last one is over 24 hours old.
     * With a limit of 3 and no reset due, stored counts 0, 1 and 2 pass and the fourth call is
     * limited. On a reset, the counter becomes 1 for this call and the call passes.
     */
    private boolean dayLimit() {

        int dayLimit = mOnlineParams.getInt("limitTimesForDay", 0);
        int dayShow = mPrefUtil.getInt("limitTimesForDay");
        mPrefUtil.putInt("limitTimesForDay", dayShow + 1);
        long cleanDate = mPrefUtil.getLong(CLEAN_DATE);
        long current = System.currentTimeMillis();

        if (cleanDate == 0 || cleanDate < current - 24 * 60 * 60 * 1000) {
            mPrefUtil.putInt("limitTimesForDay", 1);
            mPrefUtil.putLong(CLEAN_DATE, current);
            dayShow = 0;
        }
        return !(dayLimit == 0 || dayShow < dayLimit);
    }

    /**
     * Maps the entrance to an online parameter key; PUSH_EVENT shares the keyboard icon key and
     * POP_DIALOG the setting dialog key. An entrance without a case leaves the key null and yields
     * 0, which means the random pick.
     */
    private int entranceCheck(Constants.ENTRANCE mPathWay) {
        String entranceRateKey = null;
        switch (mPathWay) {
            case SHORTCUT:
                entranceRateKey = "ShortCutEntrance";
                break;

            case SETTING_DIALOG:
                entranceRateKey = "SettingDialogEntrance";
                break;

            case PUSH_EVENT:
            case KEY_BOARD_ICON:
                entranceRateKey = "KeyBoardIconEntrance";
                break;

            case PUSH_BACK:
                entranceRateKey = "PushBackEntrance";
                break;
            case POP_DIALOG:
                entranceRateKey = "SettingDialogEntrance";
                break;
        }
        if (!TextUtils.isEmpty(entranceRateKey)) {
            return mOnlineParams.getInt(entranceRateKey, 0);
        }
        return 0;
    }


    @Override
    public Pages getPage() {
        return Pages.SPLASH;
    }

    /**
     * Builds the extras that onCreate reads. Each value is stored only when set, so onCreate's
     * defaults cover the rest, and the entrance is stored by enum name so valueOf can restore it.
     */
    public static class BundleBuilder {
        private int appId;
        private String entrance;

        public BundleBuilder(Constants.ENTRANCE num) {
            entrance = num.name();
        }

        private int[] appIdArray;

        private String url;

        private String title;
        private int flag;
        private String pos;

        public BundleBuilder appId(int appId) {
            this.appId = appId;
            return this;
        }

        public BundleBuilder setAppIdArray(int[] appIdArray) {
            this.appIdArray = appIdArray;
            return this;
        }

        public BundleBuilder url(String url) {
            this.url = url;
            return this;
        }

        public BundleBuilder title(String title) {
            this.title = title;
            return this;
        }

        public BundleBuilder pos(String pos) {
            this.pos = pos;
            return this;
        }

        /**
         * ORs bits in, so calls combine: FLAG_ACTION_TO_MAIN then FLAG_START_DOWNLOAD gives 2 | 16
         * = 18.
         */
        public BundleBuilder addFlag(int flag) {
            this.flag |= flag;
            return this;
        }

        public Bundle build() {
            Bundle bundle = new Bundle();
            if (appId > 0) {
                bundle.putInt(EXTRA_APP_ID, appId);
            }
            if (!TextUtils.isEmpty(entrance)) {
                bundle.putString(EXTRA_OPEN_WAY, entrance);
            }

            if (appIdArray != null && appIdArray.length > 0) {
                bundle.putIntArray(EXTRA_APP_ID_ARRAY, appIdArray);
            }
            if (!TextUtils.isEmpty(url)) {
                bundle.putString(EXTRA_URL, url);
            }
            if (!TextUtils.isEmpty(title)) {
                bundle.putString(EXTRA_TITLE, title);
            }
            if (!TextUtils.isEmpty(pos)) {
                bundle.putString(EXTRA_POS, pos);
            }

            // A flag of 0 is left out, which onCreate reads back as 0 anyway.
            if (flag > 0) {
                bundle.putInt(EXTRA_FLAG, flag);
            }
            return bundle;
        }
    }

}
