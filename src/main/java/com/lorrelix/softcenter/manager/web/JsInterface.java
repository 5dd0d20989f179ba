/*
 * Declares a large set of host operations for this web package: installing, opening and querying
 * packages, opening native or web pages, reporting events and logs, host account login, payment,
 * phone binding and account switching, sharing, caching H5 projects, a small key-value store,
 * progress and back-key control, and device details such as IMEI, operator and network type. Every
 * parameter and result is a String, int or boolean, and some structured data is passed as strings
 * named json or data.
 */
package com.lorrelix.softcenter.manager.web;

public interface JsInterface {

    void install(String filePath, String pos);

    void open(String packageName, String pos);

    void toMainPage(int index);

    void autoAction(String appId, String pos);

    void openUrlByBrowse(String url);

    void startNewWebView(String url);

    void reloadPage(String url);

    void query(String appId);

    /**
     * Installed packages are requested with a JSON string here, while isInstalled below answers
     * for a single package name with a boolean.
     */
    void queryPackagesInstalled(String json);

    void log(String tag, String msg);

    String md5(String msg);

    void startupSettingPage();

    void startupRankPage(String position);

    void startupCategoryPage(String position);

    void startDetailPage(String json, String pos);

    void startSearchPage(String position);

    void reportEvent(String category, String action, String label);

    boolean isInstalled(String pkgName);

    /**
     * Like the other void methods that take a callback string, this signature returns nothing, so
     * the callback name is the only route it offers for handing a result back.
     */
    void hostPay(String orderInfo, String callback);

    void hostAccountLogin(String callback);

    void finishActivity();

    void modifyUserInfo(String userInfo, String callback);

    String getHostOpenId();

    String getHostToken();

    String getHostUserInfo();

    boolean isHostLogin();

    String getUUID();

    /**
     * The permission is passed as a string here, unlike setCanBackFinished, which takes a boolean.
     */
    void allowPullRefresh(String allow);

    void setCanBackFinished(boolean allow);

    void setBackDisabled();

    void setBackEnabled();

    void shareQQZone(String title, String desc, String iconUrl, String url);

    void shareQQ(String title, String desc, String iconUrl, String url);

    void shareWXTimeline(String title, String desc, String iconUrl, String url);

    void shareWXMessage(String title, String desc, String iconUrl, String url);

    void startGamePage(String url);

    void setJsLoadOk();

    void reportDAU(String extra);

    void hostQuickLogin(String callback);

    void cacheH5Project(String projectName);

    void cancelCache(String appId, String pos);

    boolean isH5ProjectReady(String project);

    boolean isH5ProjectCreate(String project);

    String uuid();

    boolean isHostBindPhone();

    void requestHostBindPhone(String callback);

    void updateRole(String data);

    void startupTaskPage();

    void hostSwitchAccount(String callback);

    void createShortCut(String iconUrl, String shortName, String json);

    int getSpecialAppId();

    boolean debug();

    String getCompatUuid();

    void clipboard(String label, String text);

    void startFeedPage(String callback);

    void reportLantarexEvent(String event, String name, String attachment);

    void subAppPay(String data, String callback);

    void subAppLogin(String data, String callback);

    void reportEventMap(String event, String map);

    void startDmPage(String data);

    void enableShowProgress(boolean enable);

    void getUnfinishedTaskCount(String data, String extra);

    /**
     * Pairs with getValue, which reads back by the same key.
     */
    void saveValue(String key, String value);

    String getValue(String key);

    void requestInstalledApps(String url, String data);

    void showProgress();

    void hideProgress();

    void requestNotInstalled();

    String getSystemVersion();

    String getIMEI();

    String getOperator();

    String getPhoneNumber();

    String getChannel();

    int getVersionCode();

    String getDeviceModel();

    String getIMSI();

    String getNetworkType();

}
