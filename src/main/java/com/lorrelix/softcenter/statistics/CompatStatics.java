/*
 * Reports soft-center usage to analytics. Almost every public static method packs its arguments
 * into a small string map or a plain string and hands it to Umeng's MobclickAgent.onEvent under a
 * fixed event name, often also logging it through LogManager. A few methods also send through the
 * LantarexStatics builder, and the download and install reports also go to reportOvDownload and
 * NewBuddyManager. State lives in preferences: a counter and a weekly timestamp in mPrefUtil, and
 * first-time flags and a last-report date through the static PrefUtil accessors. All calls use
 * BaseApp.sContext, so it must be set before any method runs.
 */
package com.lorrelix.softcenter.statistics;

import com.lorrelix.baselibrary.utils.ServerAddress;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.lorrelix.apkmanager.manager.Action;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.constants.Constants;
import com.lorrelix.softcenter.manager.NewBuddyManager;
import com.lorrelix.softcenter.statistics.enums.Events;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.utils.ABTest;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Many methods build a one-entry map whose key is the first argument and whose value is the
 * second, so the caller chooses the attribute name. For example, reportPushEvent("open", "id1")
 * sends push_event with {open=id1}.
 */
public class CompatStatics {
    private static final String TAG = CompatStatics.class.getSimpleName();
    /**
     * Built while the class is being initialized, from BaseApp.sContext and with TAG as its store
     * name, so BaseApp.sContext must already be set when this class is first loaded.
     */
    private static PrefUtil mPrefUtil = PrefUtil.getInstance(BaseApp.sContext, TAG);

    public static void rootInstall(Action action, String name){
    }

    public static void openSoftCenter(){
        LogManager.d(TAG, "open soft center");
        MobclickAgent.onEvent(BaseApp.sContext, "ime_on_open_game_center");
    }

    /**
     * The entrance's getName becomes the event label, so each entrance is counted separately under
     * one event.
     */
    public static void openSoftCenterPathWay(Constants.ENTRANCE entrance){
        LogManager.d(TAG, "enter way:" + entrance.getName());
        MobclickAgent.onEvent(BaseApp.sContext, "ime_come_into_softcenter", entrance.getName());
    }

    /**
     * Keeps an open counter in mPrefUtil. An open increments it and sends the new value under
     * enter, while a DOWNLOAD_SUCCEED or INSTALL_SUCCEED action with open false sends the current
     * count unchanged under download or install. Example: with 4 stored, open true stores 5 and
     * sends enter=5, and a later download success sends download=5.
     */
    public static void enterTimes(Action downloadSucceed, boolean open){
        String key = "open_times_key";
        int times = mPrefUtil.getInt(key);
        Map<String, String> event = null;
        if (open){
            event = new HashMap<>();
            // The counter is written before the event is built, so the value sent always equals
            // the stored one.
            mPrefUtil.putInt(key, times + 1);
            event.put("enter", "" + (times + 1));
        } else{
            if (downloadSucceed == Action.DOWNLOAD_SUCCEED){
                event = new HashMap<>();
                event.put("download", "" + times);
            } else if (downloadSucceed == Action.INSTALL_SUCCEED){
                event = new HashMap<>();
                event.put("install", "" + times);
            }
        }
        // event stays null when open is false and the action is neither success type, and then
        // nothing is sent or logged.
        if (event != null && event.size() > 0){
            LogManager.d(TAG, "enter times:" + event.toString());
            MobclickAgent.onEvent(BaseApp.sContext, "enter_times", event);
        }
    }

    public static void reportRecharge(){
        LogManager.d(TAG, "recharge click");
        MobclickAgent.onEvent(BaseApp.sContext, "recharge_times", "action");
    }

    /**
     * loaded becomes the attribute key and close its value, in one pair under splash_event.
     */
    public static void splashReport(String loaded, String close){
        Map<String, String> event = new HashMap<>();
        event.put(loaded, close);
        LogManager.d(TAG, "splash event:" + event);
        MobclickAgent.onEvent(BaseApp.sContext, "splash_event", event);
    }

    /**
     * The users entry is added only while the SIM_INFO flag is unset, and the flag is set at once,
     * while launcher is added on every call. So the first call sends both keys with the operator,
     * and later calls send only launcher.
     */
    public static void simInfoReport(){
        String operator = AppUtils.getOperator(BaseApp.sContext);
        boolean hadReported = PrefUtil.getBoolean(BaseApp.sContext, "SIM_INFO", false);
        Map<String, String> event = new HashMap<>();
        if (!hadReported){
            event.put("users", operator);
            PrefUtil.putBoolean(BaseApp.sContext, "SIM_INFO", true);
        }
        event.put("launcher", operator);
        LogManager.d(TAG, "sim info:" + event.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "sim_information", event);
    }

    public static void clickMsgBoard(){
        LogManager.d(TAG, "feedback");
        MobclickAgent.onEvent(BaseApp.sContext, "ime_app_feedback", "enter");
    }

    public static void packDialogReport(){
        LogManager.d(TAG, "pack download dialog");
        MobclickAgent.onEvent(BaseApp.sContext, "PopUpInSoftCenterOther");
    }

    /**
     * The attribute key is the Pages constant name; a null or empty action sends and logs nothing.
     */
    public static void packActionReport(String action, Pages pages){
        String event = pages.name();
        if (!TextUtils.isEmpty(action)){
            Map<String, String> map = new HashMap<>();
            map.put(event, action);
            MobclickAgent.onEvent(BaseApp.sContext, "pack_dialog_download", map);
            LogManager.d(TAG, "pack action:" + map.toString());
        }
    }

    public static void networkRemindReport(String action){
    }

    /**
     * String concatenation turns a null imageUrl into the text null rather than throwing.
     */
    public static void shutFigureClickReport(int pos, int appId,String imageUrl){
        LogManager.d(TAG, "ShutFigureClick: (" + pos + "," + appId+")");
        Map<String, String> map = new HashMap<>();
        map.put("pos", ""+pos);
        map.put("appId", ""+appId);
        map.put("imageUrl", ""+imageUrl);
        LogManager.d(TAG, "shutFigure:" + map.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "Ad_Click_Actions",map);
    }

    /**
     * Sends ime_onAppDownloadCompleted to Umeng with the name under both appName and appDown. Then
     * it passes native_download_succeed to reportOvDownload, which forwards only when
     * BusinessUtil.isOVDevice is true, and finally reports download_succeed to NewBuddyManager.
     */
    public static void downloadSucceedReport(String appName, int appId) {
        Map<String, String> event = new HashMap<>();
        event.put("appName", appName);
        event.put("appDown", appName);
        event.put("appId", "" + appId);
        event.put("action", "下载成功");
        event.put("network", AppUtils.getNetwork(BaseApp.sContext));
        LogManager.d("total_statistics", "download_succeed:" + appId);
        MobclickAgent.onEvent(BaseApp.sContext, "ime_onAppDownloadCompleted", event);
        reportOvDownload("native_download_succeed", appId+"");
        NewBuddyManager.get().reportAppEvent("download_succeed", appId + "");
    }

    /**
     * Uses the same three sinks as downloadSucceedReport, with install event names and only
     * appName and appId in the Umeng map.
     */
    public static void installSucceedReport(String appName, int appId) {
        Map<String, String> event = new HashMap<>();
        event.put("appName", appName);
        event.put("appId", "" + appId);
        LogManager.d("total_statistics", "install_succeed:" + appId);
        MobclickAgent.onEvent(BaseApp.sContext, "ime_onAppInstalledNew", event);
        reportOvDownload("native_install_succeed", appId+"");
        NewBuddyManager.get().reportAppEvent("install_succeed", appId + "");
    }

    /**
     * The start-of-download counterpart with the same three sinks; pauseReport and resumeReport
     * below go to Umeng only.
     */
    public static void downloadReport(String appName, int appId) {
        Map<String, String> event = new HashMap<>();
        event.put("appName", appName);
        event.put("appId", "" + appId);
        LogManager.d("total_statistics", "download:" + appId);
        MobclickAgent.onEvent(BaseApp.sContext, "ime_download_event", event);
        reportOvDownload("native_download", appId+"");
        NewBuddyManager.get().reportAppEvent("download", appId + "");
    }

    public static void installReport(String appName, int appId) {
        Map<String, String> event = new HashMap<>();
        event.put("appName", appName);
        event.put("appId", "" + appId);
        LogManager.d("total_statistics", "install:" + appId);
        MobclickAgent.onEvent(BaseApp.sContext, "ime_install_event", event);
        reportOvDownload("native_install", appId+"");
        NewBuddyManager.get().reportAppEvent("install", appId + "");
    }

    public static void pauseReport(String appName, int appId) {
        Map<String, String> event = new HashMap<>();
        event.put("appName", appName);
        event.put("appId", "" + appId);
        LogManager.d("total_statistics", "pause:" + appId);
        MobclickAgent.onEvent(BaseApp.sContext, "ime_pause_event", event);
    }

    public static void resumeReport(String appName, int appId) {
        Map<String, String> event = new HashMap<>();
        event.put("appName", appName);
        event.put("appId", "" + appId);
        LogManager.d("total_statistics", "resume:" + appId);
        MobclickAgent.onEvent(BaseApp.sContext, "ime_resume_event", event);
    }

    /**
     * error is added only for a non-null exception, and its value is whatever getMessage returns,
     * which may itself be null.
     */
    public static void failedReport(String appName, int appId, Exception ex) {
        Map<String, String> event = new HashMap<>();
        event.put("appName", appName);
        if (ex != null) {
            event.put("error", ex.getMessage());
        }
        event.put("appId", "" + appId);
        LogManager.d("total_statistics", "error:" + appId);
        MobclickAgent.onEvent(BaseApp.sContext, "ime_error_event", event);
    }

    public static void reportAppIdForms(String action, String appId) {
        Map<String, String> event = new HashMap<>();
        event.put(action, appId);
        LogManager.d("report_appid_forms", event.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "report_forms", event);
    }

    public static void reportPosForms(String pos, String next) {
        Map<String, String> event = new HashMap<>();
        event.put(pos, next);
        LogManager.d("report_pos_forms", event.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "report_pos_forms", event);
    }

    /**
     * Logs under the same tag as reportAppIdForms but sends the report_forms2 event.
     */
    public static void reportForms2(String type, String meta) {
        Map<String, String> event = new HashMap<>();
        event.put(type, meta);
        LogManager.d("report_appid_forms", event.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "report_forms2", event);
    }

    public static void reportPosForms2(String type, String meta) {
        Map<String, String> event = new HashMap<>();
        event.put(type, meta);
        LogManager.d("report_pos_forms2", event.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "report_pos_forms2", event);
    }

    /**
     * This goes to LantarexStatistics only, under "bigdata_" plus tag. For example, tag "click" gives
     * "bigdata_click". appId is sent as its decimal text.
     */
    public static void reportPosForms2(String tag, int appId, String pos) {
        String event = "bigdata_" + tag;
        // Besides appId and source, each report carries Build.MODEL and the network type, read at
        // call time.
        LantarexStatics.newEvent(event)
                .add("appId", appId)
                .add("source", pos)
                .add("model", Build.MODEL)
                .add("network", AppUtils.getNetwork(BaseApp.sContext))
                .report();
    }

    /**
     * Sends the uuid, then ->, then the list's toString as one label. It goes out at most once per
     * 604800000 ms window, and the timestamp is saved before sending. A null or empty list sends
     * nothing and leaves the timestamp alone.
     */
    public static void reportLocalAppName(String uuid, List<String> appName) {
        if (appName != null && appName.size() > 0) {
            long lastTime = mPrefUtil.getLong("last_report_local_app_timestamp");
            long currTime = System.currentTimeMillis();
            // A stored 0 always sends. Example: after a send on day 0, a call on day 3 is skipped
            // and one on day 8 goes out; a clock set back below the stored time also skips.
            if (lastTime == 0L || currTime - lastTime > 604800000L /* 7 days */) {
                String event = uuid + "->" + appName.toString();
                mPrefUtil.putLong("last_report_local_app_timestamp", currTime);
                MobclickAgent.onEvent(BaseApp.sContext, "user_local_app_list", event);
            }
        }
    }

    public static void userLoginSucceed(String openId) {
        Map<String, String> event = new HashMap<>();
        event.put("openId", openId);
        event.put("times", "succeed");
        MobclickAgent.onEvent(BaseApp.sContext, "user_login_succeed", event);
    }

    /**
     * The caller's map is passed straight through, so the caller decides all keys.
     */
    public static void reportCache(Map<String, String> event) {
        MobclickAgent.onEvent(BaseApp.sContext, "cache_app_event", event);
    }

    public static void reportUserAction(Map<String, String> event){
        MobclickAgent.onEvent(BaseApp.sContext, "softcenter_user_action", event);
    }

    /**
     * Sends the package names as one bracketed, comma-separated string from List.toString, such as
     * [a.b, c.d].
     */
    public static void reportNotInstallList(List<LocalAppMeta> list) {
        if (list != null && list.size() > 0) {
            List<String> names = new ArrayList<>();
            for (LocalAppMeta s : list) {
                names.add(s.getPackageName());
            }
            String needReport = names.toString();
            LogManager.d("local_not_install", "not_install_list:" + needReport);
            MobclickAgent.onEvent(BaseApp.sContext, "local_not_install_package", needReport);
        }
    }

    /**
     * The argument is dereferenced for its package name, so it must not be null; only that name is
     * sent.
     */
    public static void reportNotificationRemind(LocalAppMeta packageName) {
        LogManager.d("local_not_install", "notification remind:" + packageName.getPackageName());
        MobclickAgent.onEvent(BaseApp.sContext, "notification_remind_install", packageName.getPackageName());
    }

    public static void reportClickNotification(String packageName) {
        LogManager.d("local_not_install", "notification_remind_click:" + packageName);
        MobclickAgent.onEvent(BaseApp.sContext, "notification_remind_click", packageName);
    }

    /**
     * The three home_remind_install reports share one event name and differ by payload: a click or
     * install_succeed key with the package, or the plain label show.
     */
    public static void reportHomeRemindInstallClick(String packageName){
        Map<String, String> map = new HashMap<>();
        map.put("click", packageName);
        LogManager.d("home_remind_install", "click:" + packageName);
        MobclickAgent.onEvent(BaseApp.sContext, "home_remind_install", map);
    }

    public static void reportHomeRemindInstallSucceed(String packageName){
        Map<String, String> map = new HashMap<>();
        map.put("install_succeed", packageName);
        LogManager.d("home_remind_install", "install_succeed:" + packageName);
        MobclickAgent.onEvent(BaseApp.sContext, "home_remind_install", map);
    }

    public static void reportHomeRemindInstallShow(){
        LogManager.d("home_remind_install", "show");
        MobclickAgent.onEvent(BaseApp.sContext, "home_remind_install", "show");
    }

    /**
     * Puts the app id under detail_show in spread_download_event, the same event that
     * reportKeyboardSpread uses.
     */
    public static void reportKeyboardSpreadWindowShow(int appid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("detail_show", appid + "");
        LogManager.d("spread_download_event", appid + "");
        MobclickAgent.onEvent(BaseApp.sContext, "spread_download_event", map);
    }

    public static void reportSettingSplash(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(value, key);
        LogManager.d("setting_splash_event", map.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "setting_splash_event", map);
    }

    public static void reportKeyboardRemind(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        LogManager.d("keyboard_remind_install", map.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "keyboard_remind_install", map);
    }

    /**
     * A null or empty appid sends the caller's map. Otherwise only the appid is sent as the plain
     * label and the map is ignored.
     */
    public static void reportKeyboardSpread(String appid, Map<String, String> map){
        if (TextUtils.isEmpty(appid)){
            MobclickAgent.onEvent(BaseApp.sContext, "spread_download_event", map);
        } else{
            MobclickAgent.onEvent(BaseApp.sContext, "spread_download_event", appid);
        }
    }

    public static void reportSoftCenter(String action, String uuid) {
        String key = "softcenter_spread_event_statics";
        Map<String, String> map = new HashMap<>();
        map.put(action, uuid);
        LogManager.d(key, map.toString());
        MobclickAgent.onEvent(BaseApp.sContext, key, map);
    }

    public static void settingSplashStatics(String value, String scene) {
        Map<String, String> map = new HashMap<>();
        map.put(value, scene);
        LogManager.d("setting_spread", map.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "setting_spread", map);
    }

    public static void reportStartupSucceed(int appId){
        Map<String, String> map = new HashMap<>();
        map.put("app_id", appId + "");
        MobclickAgent.onEvent(BaseApp.sContext, "startup_succeed", map);
    }

    public static void reportInstallSucceed(String content){
        LogManager.d("report install succeed", content);
        MobclickAgent.onEvent(BaseApp.sContext, "install_succeed_from", content);
    }

    /**
     * The event name comes from Events.SKIP_TYPE_EVENT instead of a literal.
     */
    public static void reportUserPath(String content){
        MobclickAgent.onEvent(BaseApp.sContext, Events.SKIP_TYPE_EVENT.getName(), content);
    }

    public static void reportPackageEvent(String action, String content){
        Map<String, String> map = new HashMap<>();
        map.put(action, content);
        MobclickAgent.onEvent(BaseApp.sContext, "user_package_receiver", map);
    }

    /**
     * Appends _A or _B by ABTest.isA, so each group lands in its own event; for example, foo
     * becomes foo_A.
     */
    private static void abTest(String event, Map<String, String> map){
        String key = event + (ABTest.isA(BaseApp.sContext) ? "_A" : "_B");
        MobclickAgent.onEvent(BaseApp.sContext, key, map);
    }

    private static void abTest(String event, String s){
        String key = event + (ABTest.isA(BaseApp.sContext) ? "_A" : "_B");
        MobclickAgent.onEvent(BaseApp.sContext, key, s);
    }

    public static void reportSoftcenterInstalled(String action){
        Map<String, String> map = new HashMap<>();
        map.put("install_and_update", action);
        MobclickAgent.onEvent(BaseApp.sContext, "startup_softCenter_install", map);
    }

    public static void reportKeyboardAppStore(String status){
        MobclickAgent.onEvent(BaseApp.sContext, "soft_keyboard_app_store_event", status);
        LogManager.d("soft_keyboard_appstore", status);
    }

    public static void reportPushEvent(String action, String content){
        Map<String, String> map = new HashMap<>();
        map.put(action, content);
        MobclickAgent.onEvent(BaseApp.sContext, "push_event", map);
    }

    /**
     * Sends daily_active_user with the UUID at most once per calendar day, in the default time
     * zone. It compares the year, month and day of the stored and current instants rather than
     * checking a 24-hour gap. Example: after a report at 23:50, a call at 00:10 the next day
     * reports again. With nothing stored, the default 0 is the epoch, which never matches today.
     */
    public static void reportActive(){
        long l = PrefUtil.getLong(BaseApp.sContext, "last_report_date", 0L);
        Date date = new Date(l);
        Calendar last = Calendar.getInstance();
        last.setTime(date);

        Calendar current = Calendar.getInstance();

        boolean isSameDay = last.get(Calendar.YEAR) == current.get(Calendar.YEAR)
                && last.get(Calendar.MONTH) == current.get(Calendar.MONTH)
                && last.get(Calendar.DAY_OF_MONTH) == current.get(Calendar.DAY_OF_MONTH);
        if (!isSameDay){
            // Storing the current time makes every later call on the same date skip.
            PrefUtil.putLong(BaseApp.sContext, "last_report_date", current.getTimeInMillis());
            MobclickAgent.onEvent(BaseApp.sContext, "daily_active_user", AppUtils.getUUID(BaseApp.sContext));
        }
    }

    public static void reportKeyboardIcon(String action, String did){
        Map<String, String> map = new HashMap<>();
        map.put(action, did);
        LogManager.d("newest_keyboard_icon_event", map.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "newest_keyboard_icon_event", map);
    }

    /**
     * The download and install reports above call this with their appId as content, e.g.
     * {native_download=42}.
     */
    public static void reportOvDownload(String action, String content){
        if (BusinessUtil.isOVDevice()){
            Map<String, String> map = new HashMap<>();
            map.put(action, content);
            LogManager.d("ov_download", map.toString());
            MobclickAgent.onEvent(BaseApp.sContext, "ov_download_event2", map);
        }
    }

    public static void gameHallGuideReport(String key, String url){
        Map<String, String> map = new HashMap<>();
        map.put(key, url);
        LogManager.d("game_hall_guide_event", map.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "game_hall_guide_event", map);
    }

    public static void imeSettingSplashReport(String key, String url){
        Map<String, String> map = new HashMap<>();
        map.put(key, url);
        LogManager.d("ime_setting_splash_newest", map.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "ime_setting_splash_newest", map);
    }

    public static void reportSoftCenterIconEvent(String action, String value){
        Map<String, String> map = new HashMap<>();
        map.put(action, value);
        LogManager.d("soft_keyboard_appstore", map.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "soft_keyboard_app_store_event2", map);
    }

    /**
     * The same pair goes to both Umeng and LantarexStatistics under the same event name.
     */
    public static void reportKeyboardMiniPage(String key, String value){
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        LogManager.d("keyboard_mini_page_event", "sub:" + key + "," + "value:" + value);
        MobclickAgent.onEvent(BaseApp.sContext, "keyboard_mini_page_event", map);
        // LantarexStatics.add calls toString on the value, so value must be non-null here, even
        // though the Umeng send above has already gone out.
        LantarexStatics.newEvent("keyboard_mini_page_event").add(key, value).report();
    }

    public static void launcherEvent(String action, String value){
        Map<String, String> map = new HashMap<>();
        map.put(action, value);
        LogManager.d("soft_center_launcher", map.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "launcher_event", map);
    }

    public static void reportKeyboardMiniPageBanner(String mode, String action){
        Map<String, String> map = new HashMap<>();
        map.put(mode, action);
        LogManager.d("keyboard_mini_page_banner_event", map.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "keyboard_mini_page_banner_event", map);
    }

    public static void reportDmClick(){
        MobclickAgent.onEvent(BaseApp.sContext, "soft_center_dm_click");
    }

    /**
     * On the LantarexStatistics side, action is the event name itself, with the value under "url".
     */
    public static void reportWebGameHall(String action, String value){
        Map<String, String> map = new HashMap<>();
        map.put(action, value);
        LogManager.d("keyboard_h5_game_hall_event", map.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "keyboard_h5_game_hall_event", map);
        LantarexStatics.newEvent(action).add("url", value).report();
    }

    /**
     * Both sinks get the same text, the url and the seconds joined by a colon, under the action
     * key; e.g. url page with 3 gives page:3.
     */
    public static void h5LoadTime(String action, String url, int second){
        Map<String, String> map = new HashMap<>();
        map.put(action, url + ":" + second);
        LogManager.d("h5_load_time", map.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "h5_load_time", map);
        LantarexStatics.newEvent("h5_load_time").add(action, url + ":" + second).report();
    }

    public static void reportSettingSoftTab(String action, String value){
        Map<String, String > map = new HashMap<>();
        map.put(action, value);
        LogManager.d("ime_setting_soft_center_enter_times", map.toString());
        MobclickAgent.onEvent(BaseApp.sContext, "ime_setting_soft_center_enter_times", map);
    }

    /**
     * Goes to LantarexStatics only; the url is stored under launcher when launcher is true,
     * otherwise under succeed.
     */
    public static void reportH5LoadResult(String url, boolean launcher){
        LogManager.d("report_h5_load_result", "url:" + url + ", launcher:" + launcher);
        LantarexStatics.newEvent("h5_load_result").add(launcher ? "launcher":"succeed", url).report();
    }

    /**
     * The action goes to Umeng as a plain label and to LantarexStatics under the action key.
     */
    public static void oppoInstallOptimize(String action){
        LogManager.d("oppo_install_optimize", action);
        MobclickAgent.onEvent(BaseApp.sContext, "oppo_install_optimize", action);
        LantarexStatics.newEvent("oppo_install_optimize").add("action", action).report();
    }

    /**
     * Acts only when url equals one fixed address from ServerAddress.of; any other url is ignored.
     */
    public static void reportH5LoadRemain(String url, boolean launcher){
        if (TextUtils.equals(url, ServerAddress.of("https://h5.appcenter.example/embed/setting/"))){
            String load = launcher ? "start" : "succeed";
            String flag = "report_h5_loaded_time_first_flag";
            // The flag defaults to true and is cleared on the first matching call whatever
            // launcher is. That call sends first_load and every later one sends non_first_load,
            // with start or succeed as the label. Example: a first start sends first_load with
            // start, and its following succeed goes out as non_first_load.
            boolean isFirst = PrefUtil.getBoolean(BaseApp.sContext, flag, true);
            if (isFirst){
                PrefUtil.putBoolean(BaseApp.sContext, flag, false);
            }
            String event = isFirst ? "first_load" : "non_first_load";
            MobclickAgent.onEvent(BaseApp.sContext, event, load);
            LogManager.d("report_h5_load_remain", "url" + url + ",launcher:" + launcher);
        }
    }
}
