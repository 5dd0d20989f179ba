/*
 * Drives the keyboard's center icon and an optional promotional banner popup above the candidate
 * view, using a web game-hall config fetched from the server. updateCenterIconAction is the entry
 * point: it resets the icon and, for download entries, installs a click that opens the soft
 * center. When the online gray test passes, it applies any stored config through
 * setupCenterIconGameAction and refetches the config at most once every ten minutes. A fetched
 * config only takes effect on the next updateCenterIconAction call. How often the banner appears
 * is tracked in preferences by shouldShowBanner and addOnceValidShow.
 */
package com.lorrelix.softcenter.ui.spread;

import com.lorrelix.baselibrary.utils.ServerAddress;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.WebHallMeta;
import com.lorrelix.softcenter.bean.meta.WebHallMeta.Banner;
import com.lorrelix.softcenter.bean.meta.WebHallMeta.Icon;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.manager.GlobalInterface;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.manager.OnlineParams;
import com.lorrelix.softcenter.manager.web.ZipContentLoader;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.ui.webview.WebBrowseActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.lang.reflect.Type;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KeyboardWebGameHall {
    private static final String TAG = KeyboardWebGameHall.class.getSimpleName();
    /**
     * Preference keys shared by shouldShowBanner and addOnceValidShow: the start of the counting
     * window (also the last time a named banner was acted on), the count of valid shows, and the
     * name of the last named banner acted on.
     */
    private static final String LAST_KEYBOARD_SPREAD_BANNER_UPDATE_TIME = "last_keyboard_spread_banner_update_timestamp2";
    private static final String KEYBOARD_SPREAD_BANNER_SHOW_TIMES = "keyboard_spread_spread_banner_show_times2";
    private static final String KEYBOARD_SPREAD_BANNER_NAME = "keyboard_spread_banner_name";

    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private static KeyboardWebGameHall inst;
    private ImageView mCenterIcon;

    /**
     * elapsedRealtime of the last fetch start; 0 means no fetch yet in this process.
     */
    private long lastFetchConfigTimestamp;
    private WebHallMeta mWebHallMeta;

    /**
     * Icon and banner flags: 2 opens entryUrl in the web activity with orientation 2, 3 opens the
     * mini game center tab, and 4 opens a game whose zip content must already be loaded. Any other
     * flag leaves a click that only reports.
     */
    private static final int FLAG_OPEN_URL = 2;
    private static final int FLAG_MINI_CENTER = 3;
    private static final int FLAG_OPEN_GAME = 4;

    /**
     * A new fetch starts only when BusinessUtil.isRelease reports both subscriptions as released,
     * so one fetch in flight is not duplicated.
     */
    private Subscription mLocalSub;
    private Subscription mNetSub;
    private IconBannerPopupWindow mBannerPopupWindow;
    /**
     * The banner shown last, so an icon click while its popup is open can count as a valid show.
     */
    private Banner mShownBanner;

    private View.OnClickListener mOnClickListener;


    public static KeyboardWebGameHall getInst() {
        if (inst == null) {
            inst = new KeyboardWebGameHall();
        }
        return inst;
    }

    private KeyboardWebGameHall() {

    }

    /**
     * Must be set before updateCenterIconAction runs with show true, because that method
     * dereferences mCenterIcon.
     */
    public void updateCenterIcon(ImageView imageView) {
        mCenterIcon = imageView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void safeDismissPopupWindow() {
        try {
            if (mBannerPopupWindow != null) {
                mBannerPopupWindow.dismiss();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * With show true, restores the default icon and closes any banner. With downloadEntry and show
     * both true, it also wires the clicks and may apply the game-hall config. topOccupied
     * suppresses the banner.
     */
    public void updateCenterIconAction(Drawable drawableInputMain, final View candidateView,
                                       boolean downloadEntry, boolean show, boolean topOccupied) {
        try {
            final Context context = BaseApp.sContext;
            if (show) {
                UserDataReport.report(context);

                mCenterIcon.setImageDrawable(drawableInputMain);

                safeDismissPopupWindow();
            }

            if (downloadEntry && show) {
                // Default click, replaced later by setupCenterIconGameAction once the config icon
                // image loads.
                mCenterIcon.setOnClickListener((View v) -> {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                    GlobalInterface.enterImeSettingSoftCenter("keyboard_icon");
                });
                if (OnlineParams.get(context).grayTest("mini_game_center_gray_test")) {
                    // Uses the config stored by an earlier fetch; the fetch below only affects
                    // later calls.
                    if (mWebHallMeta != null) {
                        setupCenterIconGameAction(context, candidateView, topOccupied);
                    }
                    long curr = SystemClock.elapsedRealtime();
                    // Example: if the last fetch was at 1,000,000 ms, a call at 1,500,000 skips
                    // (500,000 ≤ 600,000) and a call at 1,700,000 fetches. The timestamp is set
                    // before fetching, so a failed fetch also waits ten minutes.
                    if (lastFetchConfigTimestamp == 0 || curr - lastFetchConfigTimestamp > 10 * 60 * 1000) {
                        lastFetchConfigTimestamp = curr;
                        fetchConfig();
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void fetchConfig() {
        if (BusinessUtil.isRelease(mLocalSub) && BusinessUtil.isRelease(mNetSub)) {
            mLocalSub = BusinessUtil.getLocalAppPackageNameObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((List<String> strings) -> {
                        try {
                            // The TypeToken makes Gson write the package names as a JSON array of
                            // strings.
                            Type listType = new TypeToken<List<String>>() {
                            }.getType();
                            String json = BusinessUtil.GSON.toJson(strings, listType);
                            LogManager.d(TAG, "fetch result local json:" + json);

                            String sentUrl = ServerAddress.of("https://gamecenter.example/api/home/get_list2/");

                            // Sends the device UUID and the installed-package JSON; result2Data
                            // unwraps the response and updateConfig runs on the main thread.
                            mNetSub = ApiManager.getApiService(BaseApp.sContext)
                                    .getKeyboardWebHall(sentUrl, AppUtils.getUUID(BaseApp.sContext), json)
                                    .subscribeOn(Schedulers.io())
                                    .map(BusinessUtil.result2Data())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::updateConfig, ThrowableExtension::printStackTrace);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }, ThrowableExtension::printStackTrace);
        }
    }

    /**
     * Replaces the whole config and pre-caches the banner image, so that a later setupBanner load
     * has it ready.
     */
    private void updateConfig(WebHallMeta meta) {
        mWebHallMeta = meta;

        Banner banner = mWebHallMeta.getBanner();
        if (banner != null) {
            String bannerUrl = banner.getBannerUrl();
            ImageLoader.cacheImage(bannerUrl);
        }
    }

    private void setupCenterIconGameAction(final Context context, final View candidateView, final boolean topOccupied) {
        final Icon icon = mWebHallMeta.getIcon();
        if (icon != null) {
            final int flag = icon.getFlag();
            // A game icon is not shown until its zip content is loaded: this call starts the
            // download and returns, leaving the default icon and click, and a later call retries.
            if (flag == FLAG_OPEN_GAME) {
                ZipContentLoader loader = ZipContentLoader.create(context,
                        icon.linkUrl, icon.zipUrl, null, true);
                if (!loader.isLoaded()) {
                    loader.fetchContent(null);
                    return;
                }
            }

            ImageLoader.loadImage(icon.iconUrl, new ImageLoader.LoadAdapter() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    CompatStatics.reportWebGameHall("minihome_icon_show", icon.iconUrl);

                    // The default click set earlier stays active until the handler below replaces
                    // it.
                    mCenterIcon.setImageBitmap(bitmap);
                    /**
                     * 顶部上屏了，这个地方就不去处理 banner
                     */
                    if (!topOccupied) {
                        setupBanner(BaseApp.sContext, candidateView);
                    }

                    mCenterIcon.setOnClickListener((View v) -> {
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(v);
                        }
                        // Tapping the icon while the banner is still open counts that banner as a
                        // valid show.
                        if (mBannerPopupWindow != null && mBannerPopupWindow.isShowing()) {
                            addOnceValidShow(mShownBanner);
                        }
                        CompatStatics.reportWebGameHall("minihome_icon_click", icon.iconUrl);

                        if (flag == FLAG_OPEN_GAME) {
                            startupH5Game(context, icon.entryUrl, icon.orientation);
                        } else if (flag == FLAG_OPEN_URL) {
                            // Plain URLs always open with orientation 2, while games use the
                            // orientation from the config.
                            startupH5Game(context, icon.entryUrl, 2);
                        } else if (flag == FLAG_MINI_CENTER) {
                            GlobalInterface.enterImeSettingTab(Constants.IME_TAB_MINI_GAME_CENTER, "keyboard_icon", icon.entryUrl);
                        }
                    });
                }
            });
        }
    }

    private void setupBanner(final Context context, final View candidateView) {
        final Banner banner = mWebHallMeta.getBanner();
        // Both the frequency check and a missing bannerUrl end here without showing anything.
        if (banner == null || !shouldShowBanner(banner)) {
            return;
        }
        final long start = System.currentTimeMillis();
        String bannerUrl = banner.bannerUrl;
        if (TextUtils.isEmpty(bannerUrl)) {
            return;
        }
        ImageLoader.loadImage(bannerUrl, new ImageLoader.LoadAdapter() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                long end = System.currentTimeMillis();
                long dif = end - start;
                // The banner appears no sooner than 200 ms after loading began. Example: if the
                // load took 50 ms, showing is posted with a 150 ms delay; if it took 250 ms, it is
                // shown at once.
                if (dif >= 200) {
                    showBanner(context, banner, bitmap, candidateView);
                } else {
                    mMainHandler.postDelayed(
                            () -> showBanner(context, banner, bitmap, candidateView),
                            (200 - dif));
                }

            }
        });
    }

    private void showBanner(final Context context, final Banner banner, final Bitmap bitmap, final View candidateView) {
        final int flag = banner.getFlag();
        // Same zip gate as the icon: the banner is skipped this time while its game content
        // downloads.
        if (flag == FLAG_OPEN_GAME) {
            ZipContentLoader loader = ZipContentLoader.create(context,
                    banner.linkUrl, banner.zipUrl, null, true);
            if (!loader.isLoaded()) {
                loader.fetchContent(null);
                return;
            }
        }

        // Showing is skipped when the candidate view is not attached to a window.
        if (candidateView.getWindowToken() != null) {
            int arrowHeight = 20;
            // Example: with a candidate height of 100, the popup is 120 high and is offset 200 px
            // up from the anchor's bottom edge, which places it above the candidate bar.
            int yoff = -2 * candidateView.getHeight();
            int frameHeight = arrowHeight + candidateView.getHeight();

            CompatStatics.reportWebGameHall("minihome_banner_show", banner.bannerUrl);

            mBannerPopupWindow = new IconBannerPopupWindow(context,
                    bitmap, candidateView.getWidth(), frameHeight);
            mShownBanner = banner;
            mBannerPopupWindow.showAsDropDown(candidateView, 0, yoff);
            // Closing counts a valid show and reports. Clicking dismisses, reports, counts,
            // notifies mOnClickListener and then acts on the flag.
            mBannerPopupWindow.setActionListener(new IconBannerPopupWindow.ActionListener() {
                @Override
                public void onClose() {
                    addOnceValidShow(banner);
                    CompatStatics.reportWebGameHall("minihome_banner_close", banner.bannerUrl);
                }

                @Override
                public void onClick(View v) {
                    safeDismissPopupWindow();
                    CompatStatics.reportWebGameHall("minihome_banner_click", banner.bannerUrl);
                    addOnceValidShow(banner);

                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }

                    if (flag == FLAG_OPEN_URL) {
                        startupH5Game(context, banner.entryUrl, 2);
                    } else if (flag == FLAG_MINI_CENTER) {
                        GlobalInterface.enterImeSettingTab(Constants.IME_TAB_MINI_GAME_CENTER, "keyboard_icon", banner.entryUrl);
                    } else if (flag == FLAG_OPEN_GAME) {
                        startupH5Game(context, banner.entryUrl, banner.orientation);
                    }
                }
            });
        }
    }

    /**
     * Unnamed banners use a counter window: with interval 3600 s and showTimes 2, a window older
     * than an hour is restarted at now with count 0. Inside the window, the banner shows while
     * fewer than 2 valid shows are counted. A named banner shows unless the stored name equals its
     * name. The counter grows only through addOnceValidShow, not on display.
     */
    private boolean shouldShowBanner(final Banner banner) {
        boolean show;
        String bannerName = banner.getBannerName();
        if (TextUtils.isEmpty(bannerName)) {
            int intervalSeconds = banner.getInterval();
            int showTimes = banner.getShowTimes();
            long lastUpdateTimestamp = PrefUtil.getLong(BaseApp.sContext, LAST_KEYBOARD_SPREAD_BANNER_UPDATE_TIME, 0L);
            long curr = System.currentTimeMillis();
            int showedTimes = PrefUtil.getInt(BaseApp.sContext, KEYBOARD_SPREAD_BANNER_SHOW_TIMES, 0);
            // Multiplying by 1000L keeps the millisecond interval in long arithmetic, so large
            // interval values cannot overflow int.
            if (lastUpdateTimestamp == 0 || (curr - lastUpdateTimestamp) > intervalSeconds * 1000L) {
                showedTimes = 0;
                PrefUtil.putLong(BaseApp.sContext, LAST_KEYBOARD_SPREAD_BANNER_UPDATE_TIME, curr);
                PrefUtil.putInt(BaseApp.sContext, KEYBOARD_SPREAD_BANNER_SHOW_TIMES, 0);
            }
            show = showedTimes < showTimes;
        } else {
            String old = PrefUtil.getString(BaseApp.sContext, KEYBOARD_SPREAD_BANNER_NAME, "");
            show = TextUtils.isEmpty(old) || !old.equals(bannerName);
        }
        return show;
    }

    /**
     * Called when a banner is closed or clicked, or when the icon is tapped while it shows. The
     * named path also overwrites the shared timestamp, which restarts the counting window for
     * unnamed banners.
     */
    private void addOnceValidShow(final Banner banner) {
        String bannerName = banner.getBannerName();
        if (TextUtils.isEmpty(bannerName)) {
            int showTimes = PrefUtil.getInt(BaseApp.sContext, KEYBOARD_SPREAD_BANNER_SHOW_TIMES, 0);
            PrefUtil.putInt(BaseApp.sContext, KEYBOARD_SPREAD_BANNER_SHOW_TIMES, showTimes + 1);

        } else {
            PrefUtil.putString(BaseApp.sContext, KEYBOARD_SPREAD_BANNER_NAME, bannerName);
            PrefUtil.putLong(BaseApp.sContext, LAST_KEYBOARD_SPREAD_BANNER_UPDATE_TIME, System.currentTimeMillis());
        }
    }

    /**
     * An empty action does nothing. Otherwise the game opens in the web activity without returning
     * to the main screen, with back navigation and JS close enabled and refresh disabled.
     */
    private static void startupH5Game(final Context context, final String action, final int orientation) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        new WebBrowseActivity.Builder(context, action)
                .setScreenDirection(orientation)
                .setBackToMain(false)
                .setGoBack(true)
                .setJsClose(true)
                .setEnableRefresh(false)
                .launcherGame();
    }
}
