/*
 * The report runs at most once a day. It compares the stored last-report time with now, stores
 * now, and then chains the installed package names into one API call. That call carries the device
 * UUID, the time in seconds, the version name and the names as JSON. The chain runs on an io
 * thread, and its result is ignored.
 */
package com.lorrelix.softcenter.ui.spread;

import android.content.Context;

import com.google.gson.Gson;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

/**
 * Uploads the user's installed (non-system) packages to the store's personas endpoint, at most
 * once a day.
 */
class UserDataReport {

    private static final String LAST_REPORT_TIME = "user_data_report_time";

    static void report(Context context) {
        long now = System.currentTimeMillis();
        // The stored value is read with a default of 0, so the first call always passes. If the
        // last report was at 10:00 and it is 09:00 the next day, 23 hours is under one day and the
        // method returns.
        if (now - PrefUtil.getLong(context, LAST_REPORT_TIME, 0) < TimeUnit.DAYS.toMillis(1)) return;
        // The time is saved before the upload, so a failed upload still waits a full day.
        PrefUtil.putLong(context, LAST_REPORT_TIME, now);
        BusinessUtil.getLocalAppPackageNameObservable()
                .flatMap(names -> ApiManager.getApiService(context).reportUserInstalled(AppUtils.getUUID(context),
                        (int) (now / 1000), AppUtils.getVersionName(context), new Gson().toJson(names)))
                .subscribeOn(Schedulers.io())
                .subscribe(result -> { }, Throwable::printStackTrace);
    }
}
