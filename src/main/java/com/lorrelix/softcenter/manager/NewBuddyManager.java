/*
 * Tracks whether the app is running as a fresh install and, for such users, counts days since
 * install so analytics events can be tagged with that day. init must run first: it fixes the
 * new-user flag for the process and seeds the stored day counter and timestamp. The two report
 * methods compute the day on each call and send a MobclickAgent event only when it is positive.
 */
package com.lorrelix.softcenter.manager;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.MobclickAgent;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.softcenter.base.BaseApp;

import java.util.HashMap;
import java.util.Map;

public class NewBuddyManager {
    private static final String TAG = NewBuddyManager.class.getSimpleName();

    /**
     * Created lazily by get() and then held for the life of the process.
     */
    private static NewBuddyManager sNewBuddyManager;

    private static String NEW_BUDDY_AFTER_INSTALL_DAY = "new_buddy_after_install_day";
    private static String NEW_BUDDY_AFTER_INSTALL_DAY_TIMES = "new_buddy_after_install_day_times";

    /**
     * Set only in init; stays false if init was never called or the package lookup failed.
     */
    private boolean sameTimeInstallAndUpdate;

    public static NewBuddyManager get() {
        if (sNewBuddyManager == null) {
            sNewBuddyManager = new NewBuddyManager();
        }
        return sNewBuddyManager;
    }

    private NewBuddyManager() {
    }

    /**
     * 判断是否是新用户：在 init 中判断
     */
    public void init(Application application) {
        try {
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            // Equal times mean the package has not been updated since it was installed.
            sameTimeInstallAndUpdate = packageInfo.firstInstallTime == packageInfo.lastUpdateTime;

            // The first call sets the day counter to 1 and the timestamp to now.
            if (PrefUtil.getLong(BaseApp.sContext, NEW_BUDDY_AFTER_INSTALL_DAY_TIMES, 0L) == 0L) {
                // The timestamp key doubles as the seeded flag: once it holds a non-zero value,
                // these writes are skipped on later launches.
                PrefUtil.putInt(BaseApp.sContext, NEW_BUDDY_AFTER_INSTALL_DAY, 1);
                PrefUtil.putLong(BaseApp.sContext, NEW_BUDDY_AFTER_INSTALL_DAY_TIMES, System.currentTimeMillis());
            }

            LogManager.d(TAG, "new buddy:" + sameTimeInstallAndUpdate);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean isNewBuddy() {
        return sameTimeInstallAndUpdate;
    }

    /**
     * 关于安装后的天数我们定义安装的当天就是第一天
     */
    private int getAfterInstalledDay() {
        if (!sameTimeInstallAndUpdate) {
            //不是新安装用户
            return 0;
        }

        int day = PrefUtil.getInt(BaseApp.sContext, NEW_BUDDY_AFTER_INSTALL_DAY, 1);
        long dayMills = PrefUtil.getLong(BaseApp.sContext, NEW_BUDDY_AFTER_INSTALL_DAY_TIMES, 0L);
        long currentMills = System.currentTimeMillis();
        long deltaMills = currentMills - dayMills;
        long dayInMills = 24 * 60 * 60 * 1000L;
        // A zero timestamp also enters here, and then the whole current epoch time counts as
        // elapsed. Whole days elapsed are added and the mark resets to now, dropping the
        // remainder: day 1 with a mark 50 hours ago gives 50h/24h = 2, so day becomes 3 and the
        // next count starts from now.
        if (dayMills == 0 || deltaMills > dayInMills) {
            //当前时间大于上次记录时间一天
            day += deltaMills/dayInMills;
            PrefUtil.putLong(BaseApp.sContext, NEW_BUDDY_AFTER_INSTALL_DAY_TIMES, currentMills);
            PrefUtil.putInt(BaseApp.sContext, NEW_BUDDY_AFTER_INSTALL_DAY, day);
        }
        LogManager.d(TAG, " get day:" + dayMills);
        return day;
    }

    //针对下载统计
    public void reportAppEvent(String id, String name) {
        int day = getAfterInstalledDay();
        if (day > 0) {
            Map<String, String> map = new HashMap<>();
            // The key names the install day, e.g. "times3" on day three, and the value joins id
            // and name with a colon.
            map.put("times" + day, id + ":" + name);
            LogManager.d(TAG, " app event:" + map.toString());
            MobclickAgent.onEvent(BaseApp.sContext, "new_buddy_download_event", map);
        }
    }

    //针对用户行为统计
    public void reportUserAction(String id, String name) {
        int day = getAfterInstalledDay();
        if (day > 0) {
            Map<String, String> map = new HashMap<>();
            map.put("times" + day, id + ":" + name);
            LogManager.d(TAG, " user action:" + map.toString());
            MobclickAgent.onEvent(BaseApp.sContext, "new_buddy_action_event", map);
        }
    }

}
