/*
 * Connects JavaScript in a hosting WebView to native app features such as downloads, installs,
 * activity navigation, sharing, analytics, local key-value storage, and host or sub-app accounts
 * and payments. Each @JavascriptInterface method is invoked by page script on a WebView background
 * thread and reads any JSON argument with one shared Gson. Most then move to the activity's UI
 * thread before calling PackageManager, AccountManager, InvokeAction or an activity starter.
 * Results go back to the page either as return values or later through JsCallbackImpl, often under
 * a callbackId the page chose. Rx work is collected in one CompositeSubscription, so the owner
 * must call onDestroy when the page is torn down.
 */
package com.lorrelix.softcenter.manager.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.analytics.MobclickAgent;
import com.lorrelix.baselibrary.share.TencentShare;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.DbPrefUtil;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.NotProguard;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.baselibrary.utils.Utils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.bean.meta.LocalMeta;
import com.lorrelix.softcenter.bean.meta.jsbean.DAUMeta;
import com.lorrelix.softcenter.bean.meta.jsbean.DetailMeta;
import com.lorrelix.softcenter.bean.meta.jsbean.H5GameMeta;
import com.lorrelix.softcenter.bean.meta.jsbean.LoginMeta;
import com.lorrelix.softcenter.bean.meta.jsbean.PayMeta;
import com.lorrelix.softcenter.bean.meta.jsbean.RoleMeta;
import com.lorrelix.softcenter.bean.meta.jsbean.WebMeta;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.manager.GlobalInterface;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.statistics.LantarexStatics;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.softcenter.ui.dm.DMActivity;
import com.lorrelix.softcenter.ui.feedback.MsgBoardActivity;
import com.lorrelix.softcenter.ui.search.SearchActivity;
import com.lorrelix.softcenter.ui.settings.SettingActivity;
import com.lorrelix.softcenter.ui.unique.CategoryActivity;
import com.lorrelix.softcenter.ui.unique.RankActivity;
import com.lorrelix.softcenter.ui.webview.WebBrowseActivity;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Built once per page from its activity, URL, callback sink and action sink. The annotated methods
 * below are the whole surface the page script can call.
 */
@NotProguard
public class JsInterfaceImpl implements JsInterface {

    private static final String TAG = JsInterfaceImpl.class.getSimpleName();

    private final Activity mActivity;
    /**
     * Used only when hideProgress reports the H5 load result for this page.
     */
    private final String mUrl;
    private final JsCallbackImpl mJsCallback;
    private final InvokeAction mInvokeAction;
    private final CompositeSubscription mSubs;
    private final PackageManager mPackageManager;
    private final Context mContext;
    /**
     * The same SparseIntArray instance the callback exposes, not a copy. Ids written by query are
     * visible to mJsCallback, and writers lock on this object.
     */
    private final SparseIntArray mRegisterIds;
    private final AccountManager mAccountManager;
    private final Gson mGson = new Gson();
    /**
     * Counts host logins made during the current subAppLogin request. It is reset to 0 at the
     * start of each request and decides whether a failed sub-app login retries through a host
     * login or reports failure.
     */
    private int mLoginTimes;
    /**
     * Stays null if opening the local store failed in the constructor. saveValue and getValue then
     * catch the resulting exception instead of crashing.
     */
    private DbPrefUtil mDbPref;

    /**
     * Keeps the application context for system services and lookups, while mActivity is used for
     * anything that starts activities or needs a window.
     */
    public JsInterfaceImpl(Activity activity, String url, JsCallbackImpl callback, InvokeAction invokeAction) {
        this.mActivity = activity;
        this.mUrl = url;
        this.mJsCallback = callback;
        this.mInvokeAction = invokeAction;
        this.mSubs = new CompositeSubscription();
        this.mPackageManager = PackageManager.get();
        this.mContext = activity.getApplicationContext();
        this.mRegisterIds = mJsCallback.getRegisteredAppIds();
        this.mAccountManager = AccountManager.get();
        // Opening the "local_storage" store is allowed to fail. The error is only logged, so
        // construction of the bridge never fails because of it.
        try {
            mDbPref = DbPrefUtil.newInsts(BaseApp.sContext, "local_storage", false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "create local storage failed:" + e.getMessage());
        }
    }

    /**
     * Posts work only while the activity is alive and not finishing. Calls that arrive after the
     * page starts closing are silently dropped rather than touching a dying activity.
     */
    private void runOnUiThread(Runnable runnable) {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(runnable);
        }
    }

    /**
     * Cancels all pending Rx work started by this bridge, such as package queries and icon
     * downloads. It also resets the stored special app id to 0, which getSpecialAppId then
     * reports.
     */
    public void onDestroy() {
        BusinessUtil.release(mSubs);
        PrefUtil.putInt(BaseApp.sContext, "web_special_app_id", 0);
    }

    @Override
    @JavascriptInterface
    public void reloadPage(final String url) {
        // Navigation of the WebView must happen on the UI thread, so the URL is handed to
        // InvokeAction from there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInvokeAction.loadUrl(url);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void query(final String appId) {
        // Parsing happens on the calling thread. A non-numeric appId throws back into the script
        // call before anything is registered.
        final int id = Integer.parseInt(appId);
        // The id is stored with value 1 under the array's own lock, so this write does not race
        // with the callback reading registered ids. Enabling the PackageManager callback is only
        // scheduled here and runs later on the UI thread.
        synchronized (mRegisterIds) {
            mRegisterIds.put(id, 1);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPackageManager.create().appId(id).enableCallback();
                    Log.d(TAG, "query() called with: appId = [" + appId + "]");
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void autoAction(final String appId, final String pos) {
        // A non-numeric appId throws here on the calling thread. pos is passed through unchanged
        // to the PackageManager builder, which picks the action for the app's current state.
        final int id = Integer.parseInt(appId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPackageManager.create().appId(id).pos(pos).autoAction();
                Log.d(TAG, "autoAction() called with: appId = [" + appId + "], pos = [" + pos + "]");
            }
        });
    }

    @Override
    @JavascriptInterface
    public void cancelCache(final String appId, final String pos) {
        final int id = Integer.parseInt(appId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling a cache for the page means pausing that app's download through the
                // PackageManager builder.
                mPackageManager.create().appId(id).pos(pos).pause();
                Log.d(TAG, "cancelCache() called with: appId = [" + appId + "], pos = [" + pos + "]");
            }
        });
    }

    @Override
    @JavascriptInterface
    public void open(final String packageName, final String pos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPackageManager.open(packageName, pos);
                Log.d(TAG, "open() called with: packageName = [" + packageName + "], pos = [" + pos + "]");
            }
        });
    }

    @Override
    @JavascriptInterface
    public void install(final String filePath, final String pos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty path does nothing but log. A file that AppUtils.isValidApk rejects
                // shows the package-deleted toast instead of starting an install.
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (AppUtils.isValidApk(BaseApp.sContext, file)) {
                        PackageManager.get().install(file, pos);
                    } else {
                        AppUtils.showShortToast(BaseApp.sContext, R.string.package_delete_waring);
                    }
                }
                Log.d(TAG, "install() called with: filePath = [" + filePath + "], pos = [" + pos + "]");
            }
        });
    }

    @Override
    @JavascriptInterface
    public void queryPackagesInstalled(final String json) {
        // Checks are done on the io scheduler and the answer is delivered on the main thread. The
        // output list matches the input index by index: ["a","b"] with only "a" installed gives
        // "[true,false]". Errors are only printed, so the page gets no reply in that case.
        Observable o = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                List<String> packages = mGson.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                List<Boolean> res = new ArrayList<>();
                for (String name : packages) {
                    res.add(isInstalled(name));
                }
                String s = mGson.toJson(res, new TypeToken<List<Boolean>>() {
                }.getType());
                ((Subscriber<? super String>) o).onNext(s);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Kept in mSubs so onDestroy can cancel a query that is still running.
        mSubs.add(o.subscribe(new Action1() {
            @Override
            public void call(Object o) {
                mJsCallback.onQueryPackageResult((String) o);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }

    @Override
    @JavascriptInterface
    public void startDetailPage(final String json, final String pos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the download flag is set, a download is queued with browseDownload(false)
                // and a 100 delay before the detail page is opened. skipGift and backToMain are
                // passed from the JSON to the detail activity.
                DetailMeta detailMeta = mGson.fromJson(json, DetailMeta.class);
                if (detailMeta.download) {
                    mPackageManager.create().appId(detailMeta.appId)
                            .pos(pos)
                            .browseDownload(false)
                            .delay(100).download();
                }
                DetailActivity.startDetail(mActivity, pos,
                        detailMeta.appId, detailMeta.skipGift, detailMeta.backToMain);
                Log.d(TAG, "startupDetailPage() called with: appId = [" + detailMeta.appId + "], " +
                        "autoAction = [" + detailMeta.download + "], pos = [" + pos + "]");
            }
        });
    }

    @Override
    @JavascriptInterface
    public void startupCategoryPage(final String pos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Started from the application context. pos is only written to the log.
                CategoryActivity.startupCategory(BaseApp.sContext);
                Log.d(TAG, "startupCategoryPage() called with: pos = [" + pos + "]");
            }
        });
    }

    @Override
    @JavascriptInterface
    public void startupSettingPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent settingIntent = new Intent(mActivity, SettingActivity.class);
                mActivity.startActivity(settingIntent);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void startupTaskPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, DMActivity.class);
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void startNewWebView(String json) {
        // The JSON is parsed on the calling thread. A missing or empty url means no page is opened
        // and no UI work is posted.
        final WebMeta webMeta = mGson.fromJson(json, WebMeta.class);
        if (!TextUtils.isEmpty(webMeta.url)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each WebMeta field is copied onto the builder, and launcherWebPage opens a
                    // normal web page.
                    new WebBrowseActivity.Builder(mActivity, webMeta.url)
                            .setTitle(webMeta.title)
                            .setScreenDirection(webMeta.orientation)
                            .setRequestCode(webMeta.requestCode)
                            .setGoBack(webMeta.goback)
                            .setJsClose(webMeta.jsClose)
                            .setBackToMain(webMeta.backToMain)
                            .setEnableRefresh(webMeta.enableRefresh)
                            .setLoadingIcon(webMeta.loadingIcon)
                            .setLoadingTitle(webMeta.loadingDesc)
                            .launcherWebPage();
                }
            });
        }

    }

    @Override
    @JavascriptInterface
    public void startGamePage(String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike startNewWebView, parsing happens on the UI thread and a null parse result
                // is tolerated. The same options are sent through launcherGame instead of
                // launcherWebPage.
                WebMeta gameMeta = mGson.fromJson(json, WebMeta.class);
                if (gameMeta != null && !TextUtils.isEmpty(gameMeta.url)) {
                    new WebBrowseActivity.Builder(mActivity, gameMeta.url)
                            .setEnableRefresh(gameMeta.enableRefresh)
                            .setJsClose(gameMeta.jsClose)
                            .setGoBack(gameMeta.goback)
                            .setBackToMain(gameMeta.backToMain)
                            .setRequestCode(gameMeta.requestCode)
                            .setScreenDirection(gameMeta.orientation)
                            .setLoadingIcon(gameMeta.loadingIcon)
                            .setLoadingTitle(gameMeta.loadingDesc)
                            .setTitle(gameMeta.title)
                            .launcherGame();
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void reportEvent(final String event, final String sub, final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The event goes to MobclickAgent with a single-entry map and then to the in-house
                // reporter through reportLantarexEvent. For example, event "click", sub "btn",
                // value "ok" sends the map {btn=ok} to both.
                HashMap<String, String> map = new HashMap<>();
                map.put(sub, value);
                MobclickAgent.onEvent(mActivity, event, map);
                reportLantarexEvent(event, sub, value);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void reportLantarexEvent(String event, String sub, String value) {
        Log.d(TAG, "reportLantarexEvent() called with: event = [" + event + "], sub = [" + sub + "], value = [" + value + "]");
        LantarexStatics.newEvent(event)
                .add(sub, value)
                .report();
    }

    @Override
    @JavascriptInterface
    public void reportEventMap(String event, String params) {
        // params must be a JSON object of string pairs. A null result or an empty object such as
        // {} reports nothing.
        Map<String, String> map = mGson.fromJson(params, new TypeToken<HashMap<String, String>>() {
        }.getType());
        if (map != null && map.size() > 0) {
            LantarexStatics.newEvent(event)
                    .add(map)
                    .report();
        }
    }

    @Override
    @JavascriptInterface
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInvokeAction.showProgress();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInvokeAction.hideProgress();
                // Hiding the progress also reports the load result for this page's URL with the
                // flag false.
                CompatStatics.reportH5LoadResult(mUrl, false);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void setJsLoadOk() {
        // Called directly on the script's thread. It tells the callback that the page's JS side is
        // ready.
        mJsCallback.setJsLoadOk();
    }

    @Override
    @JavascriptInterface
    public void requestNotInstalled() {
        // A null observable means nothing is sent to the page. Otherwise the list is split into
        // single items, wrapped as LocalMeta, enriched with icons on the io scheduler, collected
        // back into one list, serialized, and delivered on the main thread.
        Observable<List<LocalAppMeta>> ob = BusinessUtil.getNotInstallObservable(BaseApp.sContext);
        if (ob != null) {
            Observable<String> observable = ob.flatMap(BusinessUtil.listToOneByOne(LocalAppMeta.class))
                    .map(new Func1<LocalAppMeta, LocalMeta>() {
                        @Override
                        public LocalMeta call(LocalAppMeta localAppMeta) {
                            return new LocalMeta(localAppMeta);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<LocalMeta, LocalMeta>() {
                        @Override
                        public LocalMeta call(LocalMeta localMeta) {
                            // The lookup key is the file name without its extension.
                            // "/sdcard/dl/abc123.apk" gives "abc123". A path with no "." after its
                            // last "/" makes substring throw, which ends the stream in the error
                            // handler below.
                            String filePath = localMeta.getFilePath();
                            // the file name without extension is the md5
                            String md5 = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                            // The icon URL is copied only when PackageManager knows an app with
                            // that md5. Unknown files keep whatever icon the LocalMeta already
                            // had.
                            AppMeta appMeta = mPackageManager.queryByMd5(md5);
                            if (appMeta != null) {
                                localMeta.setIconUrl(appMeta.getIconUrl());
                            }
                            return localMeta;
                        }
                    })
                    .toList()
                    .map(new Func1<List<LocalMeta>, String>() {
                        @Override
                        public String call(List<LocalMeta> local) {
                            if (local != null && local.size() > 0) {
                                Type type = new TypeToken<List<LocalMeta>>() {
                                }.getType();
                                return mGson.toJson(local, type);
                            }
                            // An empty list serializes to null, and that null is still delivered
                            // to setLocalUninstalledApp.
                            return null;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());
            // Tracked in mSubs so onDestroy stops a scan that has not finished.
            mSubs.add(observable.subscribe(new Action1<String>() {
                @Override
                public void call(String json) {
                    mJsCallback.setLocalUninstalledApp(json);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            }));
        }
    }

    /**
     * 允许上拉刷新
     *
     * @param enable true 允许上拉刷新, false 不允许上拉刷新
     */
    @Override
    @JavascriptInterface
    public void allowPullRefresh(final String enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Boolean.parseBoolean enables only for "true" in any letter case. Any other text,
                // or null, disables pull-to-refresh.
                mInvokeAction.enablePullRefresh(Boolean.parseBoolean(enable));
            }
        });
    }

    @Override
    @JavascriptInterface
    public void toMainPage(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The index is forwarded unchecked to GlobalInterface to choose the main-page tab.
                GlobalInterface.enterImeSettingTab(index);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void setCanBackFinished(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Decides whether a back press may finish the activity. setBackEnabled and
                // setBackDisabled are fixed true and false forms of this call.
                mInvokeAction.enableBackFinished(enable);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void setBackEnabled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInvokeAction.enableBackFinished(true);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void setBackDisabled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInvokeAction.enableBackFinished(false);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void clipboard(final String label, final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context for the clipboard service. If the service is null
                // the clip is built but not set.
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(label, content);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void finishActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing is delegated to InvokeAction rather than finishing mActivity directly,
                // so the host can handle its own teardown.
                mInvokeAction.finishActivity();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void startupRankPage(String pos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // pos is ignored, and the rank page is opened from the activity.
                RankActivity.startupRank(mActivity);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void shareWXMessage(final String title, final String desc,
                               final String iconUrl, final String url) {
        // The share needs the icon bitmap, so the request is built only in the download callback.
        // The false first argument to getWXReq distinguishes this from shareWXTimeline, which
        // passes true. The subscription is tracked so onDestroy cancels a pending download.
        Subscription sub = BusinessUtil.rxDownloadShareBitmap(iconUrl, bitmap -> {
            TencentShare share = getTencentShare();
            SendMessageToWX.Req req = share.getWXReq(false, title, desc,
                    AppUtils.bitmapToBytes(bitmap, true), url, null);
            share.shareWx(req);
        });
        if (sub != null) mSubs.add(sub);
    }

    @Override
    @JavascriptInterface
    public void shareWXTimeline(final String title, final String desc,
                                final String iconUrl, final String url) {
        // Same as shareWXMessage except that getWXReq gets true, so the message targets the
        // timeline.
        Subscription sub = BusinessUtil.rxDownloadShareBitmap(iconUrl, bitmap -> {
            TencentShare share = getTencentShare();
            SendMessageToWX.Req req = share.getWXReq(true, title, desc,
                    AppUtils.bitmapToBytes(bitmap, true), url, null);
            share.shareWx(req);
        });
        if (sub != null) mSubs.add(sub);
    }

    @Override
    @JavascriptInterface
    public void shareQQ(String title, String desc, String iconUrl, String url) {
        // Runs on the calling thread with no UI hop, and the icon is passed as a URL rather than
        // downloaded. The false flag separates this from shareQQZone.
        TencentShare share = getTencentShare();
        Bundle bundle = share.getQQReq(false, url, iconUrl, title, desc);
        share.shareQQ(mActivity, false, bundle, null);
    }

    @Override
    @JavascriptInterface
    public void shareQQZone(String title, String desc, String iconUrl, String url) {
        TencentShare share = getTencentShare();
        // The true flag, given both to getQQReq and to shareQQ, sends the share to QQ zone.
        Bundle bundle = share.getQQReq(true, url, iconUrl, title, desc);
        share.shareQQ(mActivity, true, bundle, null);
    }

    @Override
    @JavascriptInterface
    public void startSearchPage(String searchMeta) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The searchMeta argument is not read, so the search page always opens empty.
                Intent intent = new Intent(mContext, SearchActivity.class);
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void startDmPage(String dmJson) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // pos stays null when the JSON is invalid or has no "pos" key. The DM page still
                // opens, and the click is reported either way.
                String pos = null;
                try {
                    JSONObject jsonObject = new JSONObject(dmJson);
                    pos = jsonObject.getString("pos");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DMActivity.startDm(mActivity, false, pos);
                CompatStatics.reportDmClick();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void startFeedPage(String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The id argument is not read. The message board opens and the click is reported.
                mActivity.startActivity(new Intent(mContext, MsgBoardActivity.class));
                CompatStatics.clickMsgBoard();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void requestInstalledApps(String json, final String callbackId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The json argument is not read. Package names are gathered on io and serialized
                // on the main thread, then sent under callbackId. Any exception while serializing
                // or calling back is swallowed, so the page then gets no reply.
                mSubs.add(BusinessUtil.getLocalAppPackageNameObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<String>>() {
                            @Override
                            public void call(List<String> strings) {
                                try {
                                    Type type = new TypeToken<List<String>>() {
                                    }.getType();
                                    String reqJson = mGson.toJson(strings, type);
                                    mJsCallback.callbackActions(callbackId, reqJson);
                                } catch (Exception e) {
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }));
            }
        });
    }

    @Override
    @JavascriptInterface
    public String uuid() {
        // Logs the id through LogManager before returning it. getUUID below is an alias for this
        // method.
        String uuid = AppUtils.getUUID(mContext);
        LogManager.d("uuid", uuid);
        return uuid;
    }

    @Override
    @JavascriptInterface
    public String getUUID() {
        return uuid();
    }

    @Override
    @JavascriptInterface
    public String getCompatUuid() {
        return AppUtils.getCompatUUID(mContext);
    }

    @Override
    @JavascriptInterface
    public boolean isInstalled(String packageName) {
        Log.d(TAG, "isInstalled() called with: packageName = [" + packageName + "]");
        return AppUtils.isInstalled(mContext, packageName);
    }

    @Override
    @JavascriptInterface
    public int getSpecialAppId() {
        // Defaults to 0 when nothing is stored. onDestroy writes 0 back, so the value does not
        // outlive this page.
        return PrefUtil.getInt(BaseApp.sContext, "web_special_app_id", 0);
    }

    @Override
    @JavascriptInterface
    public String getIMEI() {
        String imei = AppUtils.getIMEI(mContext);
        Log.d(TAG, "getIMEI() called:" + imei);
        return imei;
    }

    @Override
    @JavascriptInterface
    public String getIMSI() {
        String imsi = AppUtils.getIMSI(mContext);
        Log.d(TAG, "getIMSI() called:" + imsi);
        return imsi;
    }

    @Override
    @JavascriptInterface
    public String getDeviceModel() {
        String model = Build.MODEL;
        Log.d(TAG, "getDeviceModel() called:" + model);
        return model;
    }

    @Override
    @JavascriptInterface
    public String getSystemVersion() {
        String version = Build.VERSION.RELEASE;
        Log.d(TAG, "getSystemVersion() called:" + version);
        return version;
    }

    @Override
    @JavascriptInterface
    public String getOperator() {
        String operator = AppUtils.getOperator(mContext);
        Log.d(TAG, "getOperator() called:" + operator);
        return operator;
    }

    @Override
    @JavascriptInterface
    public String getPhoneNumber() {
        String phoneNumber = AppUtils.getPhoneNumber(mContext);
        Log.d(TAG, "getPhoneNumber() called:" + phoneNumber);
        return phoneNumber;
    }

    @Override
    @JavascriptInterface
    public String getNetworkType() {
        // Returns an empty string when no network is available instead of asking for the network
        // type.
        return AppUtils.isAvailable(BaseApp.sContext) ? AppUtils.getNetwork(BaseApp.sContext) : "";
    }

    @Override
    @JavascriptInterface
    public int getVersionCode() {
        return AppUtils.getVersionCode(mContext);
    }

    @Override
    @JavascriptInterface
    public String getChannel() {
        return AppUtils.getChannel(mContext);
    }

    @Override
    @JavascriptInterface
    public boolean isH5ProjectReady(String json) {
        // A loader is looked up by prefixUrl. The project counts as ready only when a loader
        // exists and has finished loading, while isH5ProjectCreate only needs one to exist.
        H5GameMeta meta = mGson.fromJson(json, H5GameMeta.class);
        ZipContentLoader loader = ZipContentLoader.get(meta.prefixUrl);
        return loader != null && loader.isLoaded();
    }

    @Override
    @JavascriptInterface
    public boolean isH5ProjectCreate(String json) {
        H5GameMeta meta = mGson.fromJson(json, H5GameMeta.class);
        ZipContentLoader loader = ZipContentLoader.get(meta.prefixUrl);
        return loader != null;
    }

    @Override
    @JavascriptInterface
    public void cacheH5Project(String json) {
        H5GameMeta meta = mGson.fromJson(json, H5GameMeta.class);
        // Registers a loader for prefixUrl that fetches zipUrl and starts fetching right away with
        // no listener. The page can poll isH5ProjectReady to learn when loading is done.
        ZipContentLoader loader = ZipContentLoader.create(mContext, meta.prefixUrl, meta.zipUrl, null, true);
        loader.fetchContent(null);
    }

    @JavascriptInterface
    public int javaHashCode(String str) {
        // Exposes Java's String.hashCode so script can compute the same value as native code. For
        // example, "ab" gives 97*31+98 = 3105.
        return str.hashCode();
    }

    @Override
    @JavascriptInterface
    public String getHostUserInfo() {
        AccountManager.UserProfile userProfile = mAccountManager.getHostUserAccount();
        // Returns the host profile as JSON, or null when there is no host account.
        return userProfile != null ? mGson.toJson(userProfile, AccountManager.UserProfile.class) : null;
    }

    @Override
    @JavascriptInterface
    public boolean isHostLogin() {
        return mAccountManager.isHostLogged();
    }

    @Override
    @JavascriptInterface
    public String getHostOpenId() {
        return mAccountManager.getHostOpenId();
    }

    @Override
    @JavascriptInterface
    public String getHostToken() {
        AccountManager.UserProfile userProfile = mAccountManager.getHostUserAccount();
        // Returns only the token field of the host profile, or null when no profile exists.
        return userProfile != null ? userProfile.token : null;
    }

    @Override
    @JavascriptInterface
    public void hostSwitchAccount(final String callbackId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The profile is returned as JSON on success. Otherwise getErrorMsg builds the
                // error object, and both go under the page's callbackId.
                mAccountManager.hostSwitchAccount(mActivity, (profile, msg, code) -> {
                    if (profile != null) {
                        String json = mGson.toJson(profile, AccountManager.UserProfile.class);
                        mJsCallback.callbackActions(callbackId, json);
                    } else {
                        mJsCallback.callbackActions(callbackId, getErrorMsg(msg, code));
                    }
                });
            }
        });
    }

    @Override
    @JavascriptInterface
    public boolean isHostBindPhone() {
        AccountManager.UserProfile account = mAccountManager.getHostUserAccount();
        // False both when no host account exists and when the account has no bound phone.
        return account != null && account.bindPhone;
    }

    @Override
    @JavascriptInterface
    public void requestHostBindPhone(final String callbackId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same reply shape as hostSwitchAccount: profile JSON on success, otherwise an
                // error object under callbackId.
                mAccountManager.requestBindMobile(mActivity, (profile, msg, code) -> {
                    if (profile != null) {
                        String json = mGson.toJson(profile, AccountManager.UserProfile.class);
                        mJsCallback.callbackActions(callbackId, json);
                    } else {
                        mJsCallback.callbackActions(callbackId, getErrorMsg(msg, code));
                    }
                });
            }
        });
    }

    @Override
    @JavascriptInterface
    public void updateRole(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Role fields are forwarded one by one from RoleMeta to AccountManager with the
                // activity.
                RoleMeta meta = mGson.fromJson(json, RoleMeta.class);
                mAccountManager.updateRole(mActivity, meta.openId, meta.appId, meta.name,
                        meta.area, meta.roleId, meta.level);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void reportDAU(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reports the DAU record with the appId and openId taken from the JSON.
                DAUMeta meta = mGson.fromJson(json, DAUMeta.class);
                mAccountManager.reportDAU(mActivity, meta.appId, meta.openId);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void modifyUserInfo(String jsonStr, final String callbackId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the activity and the reply callback are passed on, and the reply follows
                // the profile-or-error pattern.
                mAccountManager.modifyUserInfo(mActivity, (profile, msg, code) -> {
                    if (profile != null) {
                        String json = mGson.toJson(profile, AccountManager.UserProfile.class);
                        mJsCallback.callbackActions(callbackId, json);
                    } else {
                        mJsCallback.callbackActions(callbackId, getErrorMsg(msg, code));
                    }
                });
            }
        });
    }

    @Override
    @JavascriptInterface
    public void hostAccountLogin(final String callbackId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Explicit account login. The reply is profile JSON or the error object under
                // callbackId.
                mAccountManager.hostAccountLogin(mActivity, (profile, msg, code) -> {
                    if (profile != null) {
                        String json = mGson.toJson(profile, AccountManager.UserProfile.class);
                        mJsCallback.callbackActions(callbackId, json);
                    } else {
                        mJsCallback.callbackActions(callbackId, getErrorMsg(msg, code));
                    }
                });
            }
        });
    }

    @Override
    @JavascriptInterface
    public void hostQuickLogin(final String callbackId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Quick login. The reply format is the same as hostAccountLogin.
                mAccountManager.hostQuickLogin(mActivity, (profile, msg, code) -> {
                    if (profile != null) {
                        String json = mGson.toJson(profile, AccountManager.UserProfile.class);
                        mJsCallback.callbackActions(callbackId, json);
                    } else {
                        mJsCallback.callbackActions(callbackId, getErrorMsg(msg, code));
                    }
                });
            }
        });
    }

    @Override
    @JavascriptInterface
    public void hostPay(final String json, final String callbackId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The device id sent with the payment comes from getUUID. The outcome is returned
                // as one JSON object with order, resultCode, errorCode and msg under callbackId.
                PayMeta payMeta = mGson.fromJson(json, PayMeta.class);
                mAccountManager.hostPay(mActivity, payMeta.order, payMeta.money,
                        payMeta.goodName, payMeta.userData, getUUID(), (order, resultCode, errorCode, msg) -> {
                            HashMap<String, Object> res = new HashMap<>();
                            res.put("order", order);
                            res.put("resultCode", resultCode);
                            res.put("errorCode", errorCode);
                            res.put("msg", msg);
                            Type type = new TypeToken<HashMap<String, String>>() {
                            }.getType();
                            String resJson = mGson.toJson(res, type);
                            mJsCallback.callbackActions(callbackId, resJson);
                        });
            }
        });
    }

    @Override
    @JavascriptInterface
    public void subAppPay(final String json, final String callbackId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayMeta payMeta = mGson.fromJson(json, PayMeta.class);
                // Same as hostPay, but also passes the sub-app appId with the ts and sign values
                // from the request.
                mAccountManager.subAppPay(mActivity, payMeta.appId,
                        payMeta.order, payMeta.money, payMeta.goodName,
                        payMeta.userData, getUUID(), payMeta.ts, payMeta.sign, (order, resultCode, errorCode, msg) -> {
                            HashMap<String, Object> res = new HashMap<>();
                            res.put("order", order);
                            res.put("resultCode", resultCode);
                            res.put("errorCode", errorCode);
                            res.put("msg", msg);
                            Type type = new TypeToken<HashMap<String, String>>() {
                            }.getType();
                            String resJson = mGson.toJson(res, type);
                            mJsCallback.callbackActions(callbackId, resJson);
                        });
            }
        });
    }

    @Override
    @JavascriptInterface
    public void subAppLogin(final String json, final String callbackId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resetting the counter gives each request at most one host-login retry. A
                // logged-in host goes straight to the sub-app login with its stored profile, and
                // otherwise a host login runs first.
                mLoginTimes = 0;
                LoginMeta loginMeta = mGson.fromJson(json, LoginMeta.class);
                if (mAccountManager.isHostLogged()) {
                    AccountManager.UserProfile hostUserAccount = mAccountManager.getHostUserAccount();
                    loginSubApp(loginMeta, hostUserAccount, callbackId);
                } else {
                    hostLogin(loginMeta, callbackId);
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void createShortCut(final String iconUrl, final String shortName, final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The shortcut icon must be downloaded first, so the intent is built and the
                // shortcut installed inside the download callback.
                Subscription sub = BusinessUtil.rxDownloadShareBitmap(iconUrl, bitmap -> {
                    // intent the shortcut opens
                    final WebMeta webMeta = mGson.fromJson(json, WebMeta.class);
                    Context context = mActivity.getApplicationContext();
                    // Built from the application context with the same WebMeta options as
                    // startNewWebView, except for requestCode. The builder only produces the
                    // intent here and does not launch it.
                    Intent webIntent = new WebBrowseActivity.Builder(context, webMeta.url)
                            .setTitle(webMeta.title)
                            .setScreenDirection(webMeta.orientation)
                            .setGoBack(webMeta.goback)
                            .setJsClose(webMeta.jsClose)
                            .setBackToMain(webMeta.backToMain)
                            .setEnableRefresh(webMeta.enableRefresh)
                            .setLoadingIcon(webMeta.loadingIcon)
                            .setLoadingTitle(webMeta.loadingDesc)
                            .builder(WebBrowseActivity.class);
                    // The intent will be fired from outside any existing task, so it needs
                    // FLAG_ACTIVITY_NEW_TASK. The fixed action string is set before the shortcut
                    // is installed with -1 and the bitmap.
                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    webIntent.setAction("com.lorrelix.lantarex.ACTION_VIEW");
                    AppUtils.installShortcut(mActivity, shortName, -1, bitmap, webIntent);
                });
                if (sub != null) mSubs.add(sub);
            }
        });
    }

    /**
     * Takes plain strings and a uuid chosen by the page, rather than JSON and getUUID. The result
     * goes to onPayResult instead of to a callbackId.
     */
    @JavascriptInterface
    public void pay(final String order, String moneyStr,
                    final String goodName, final String userdata, final String uuid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing happens on the UI thread, so a non-numeric amount throws there instead
                // of in the script call.
                int money = Integer.parseInt(moneyStr);
                mAccountManager.hostPay(mActivity, order, money, goodName, userdata, uuid,
                        (payOrder, resultCode, errorCode, msg) ->
                                mJsCallback.onPayResult(payOrder, resultCode, errorCode, msg));
            }
        });
    }

    /**
     * A string-argument form of startDetailPage. autoAction is parsed with Boolean.parseBoolean,
     * and skipGift and backToMain are always false.
     */
    @JavascriptInterface
    public void startupDetailPage(final String appIdStr, final String autoAction, final String pos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int id = Integer.parseInt(appIdStr);
                boolean download = Boolean.parseBoolean(autoAction);
                if (download) {
                    mPackageManager.create().appId(id).pos(pos)
                            .browseDownload(false)
                            .delay(100).download();
                }
                DetailActivity.startDetail(mActivity, pos, id, false, false);
                Log.d(TAG, "startupDetailPage() called with: appId = [" + appIdStr + "]," +
                        " autoAction = [" + autoAction + "], pos = [" + pos + "]");
            }
        });
    }

    @Override
    @JavascriptInterface
    public String md5(String s) {
        // Hashes with Utils.MD5 so the page gets the same digest that native code would compute.
        return Utils.MD5(s);
    }

    @Override
    @JavascriptInterface
    public void log(String tag, String msg) {
        // Script messages are written under the script's own tag. An empty tag or message is
        // dropped.
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    @Override
    @JavascriptInterface
    public boolean debug() {
        // Always reports false to the page.
        return false;
    }

    @Override
    @JavascriptInterface
    public void enableShowProgress(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInvokeAction.enableShowProgress(enable);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void getUnfinishedTaskCount(String params, final String callbackId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // params is not read. The count is produced and returned by the callback under
                // callbackId.
                mJsCallback.callbackUnfinishedCount(callbackId);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void openUrlByBrowse(String url) {
        // The argument is JSON with a "url" field, not a bare URL. Invalid JSON or a missing field
        // leaves urlStr null, so the method only logs.
        String urlStr = null;
        try {
            JSONObject jsonObject = new JSONObject(url);
            urlStr = jsonObject.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(urlStr)) {
            AppUtils.openUrlByBrowse(mActivity, urlStr);
        } else {
            Log.d(TAG, "openUrlByBrowse failed, url is empty.");
        }
    }

    @Override
    @JavascriptInterface
    public void saveValue(String key, String value) {
        try {
            // A null mDbPref or a store error is caught and logged, and the page gets no signal
            // that the write failed.
            mDbPref.putString(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "save value failed: " + e.getMessage());
        }
    }

    @Override
    @JavascriptInterface
    public String getValue(String key) {
        // Returns an empty string when the store is unavailable or the read throws.
        String value = "";
        try {
            value = mDbPref.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "get value failed: " + e.getMessage());
        }
        return value;
    }

    /**
     * Type 0 runs a quick login and type 1 an account login. Any other type starts no login, and
     * the page never gets a reply for that callbackId.
     */
    private void hostLogin(final LoginMeta loginMeta, final String callbackId) {
        // type 0: quick login, type 1: account login
        if (loginMeta.type == 0) {
            mAccountManager.hostQuickLogin(mActivity, (profile, msg, code) -> {
                if (profile != null) {
                    // The counter is raised before retrying the sub-app login. That way a second
                    // sub-app failure reports an error instead of starting another host login.
                    mLoginTimes++;
                    loginSubApp(loginMeta, profile, callbackId);
                } else {
                    subAppLoginFailed(callbackId, msg, code);
                }
            });
        } else if (loginMeta.type == 1) {
            mAccountManager.hostAccountLogin(mActivity, (profile, msg, code) -> {
                if (profile != null) {
                    mLoginTimes++;
                    loginSubApp(loginMeta, profile, callbackId);
                } else {
                    subAppLoginFailed(callbackId, msg, code);
                }
            });
        }
    }

    /**
     * Exchanges the host openid and token for a sub-app session using the appId, ts and sign from
     * the request. Success sends the sub-app profile JSON under callbackId.
     */
    private void loginSubApp(final LoginMeta loginMeta, AccountManager.UserProfile userProfile, final String callbackId) {
        mAccountManager.loginSubAppByHostToken(mActivity, userProfile.openid,
                userProfile.token, loginMeta.appId, loginMeta.ts, loginMeta.sign, (profile, msg, code) -> {
                    if (profile != null) {
                        String json = mGson.toJson(profile, AccountManager.UserProfile.class);
                        mJsCallback.callbackActions(callbackId, json);
                    } else {
                        // Trace for a logged-in host whose token is rejected: mLoginTimes is 0, so
                        // hostLogin runs and raises it to 1. If the retried sub-app login fails
                        // again, the error is reported and nothing loops.
                        if (mLoginTimes > 0) {
                            subAppLoginFailed(callbackId, msg, code);
                        } else {
                            hostLogin(loginMeta, callbackId);
                        }
                    }
                });
    }

    private void subAppLoginFailed(String callbackId, String msg, int code) {
        // Sends the same error object that getErrorMsg builds.
        mJsCallback.callbackActions(callbackId, getErrorMsg(msg, code));
    }

    /**
     * Builds the error reply that every failing account flow sends: the msg text, the numeric
     * code, and error set to true so the page can tell it apart from a profile.
     */
    private String getErrorMsg(String msg, int code) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("msg", msg);
        result.put("code", code);
        result.put("error", true);
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        return mGson.toJson(result, type);
    }

    private TencentShare getTencentShare() {
        // Built from the activity and the two app ids in Constants. Every share method gets its
        // instance through here.
        return TencentShare.getInst(mActivity, Constants.IME_QQ_APP_ID, Constants.IME_WX_APP_ID);
    }
}
