/*
 * Fetches a server config that names candidate apps and quietly pre-caches at most one of them per
 * fetch. checkConfig throttles fetches; handleConfig filters the candidates, enforces the
 * cached-count limit and picks one app either in list order or at random by weight. The chosen app
 * is handed to PackageManager's action builder with cache() under position "cache_manager".
 */
package com.lorrelix.softcenter.manager.download;

import android.content.Context;

import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.api.ApiService;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.AppWeightMeta;
import com.lorrelix.softcenter.bean.meta.CacheApMeta;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.schedulers.Schedulers;

public class CacheManager implements StatusChangedListener {

    private static CacheManager MANAGER;
    private Context sContext;
    private final PackageManager manager;

    /**
     * Time of the last fetch in milliseconds; 0 means no fetch has been made yet.
     */
    private long lastTime;

    public static CacheManager get() {
        if (MANAGER == null) {
            MANAGER = new CacheManager();
        }
        return MANAGER;
    }


    private CacheManager() {
        sContext = BaseApp.sContext;
        manager = PackageManager.get();
    }

    public void checkConfig() {
        long curr = System.currentTimeMillis();

        // Throttle: fetch on the first call, then only when more than 10 s have passed. Calls at 0
        // s, 5 s and 12 s fetch at 0 s and 12 s and skip 5 s.
        if (lastTime == 0) {

            lastTime = curr;

            ApiService apiService = ApiManager.getApiService(sContext);

            // No observeOn is used, so handleConfig runs on the io scheduler thread; errors are
            // only printed.
            apiService.getCacheApConfig()
                    .subscribeOn(Schedulers.io())
                    .map(BusinessUtil.result2Data(CacheApMeta.class))
                    .subscribe(
                            this::handleConfig,
                            Throwable::printStackTrace);

        } else if (curr - lastTime > 10 * 1000) {
            lastTime = curr;
            ApiService apiService = ApiManager.getApiService(sContext);

            apiService.getCacheApConfig()
                    .subscribeOn(Schedulers.io())
                    .map(BusinessUtil.result2Data(CacheApMeta.class))
                    .subscribe(
                            this::handleConfig,
                            Throwable::printStackTrace);

        }
    }

    /**
     * Type 0 disables caching, type 1 takes the first eligible app, and any other type picks by
     * weight.
     */
    private void handleConfig(CacheApMeta meta) {
        if (meta == null) return;
        int type = meta.getType();
        if (type == 0) return;
        int maxCount = meta.getCachedCountLimit();
        List<AppWeightMeta> apps = meta.getConfigs();

        int countTotal = 0;
        int downloadCount = 0;
        List<AppWeightMeta> filterList = new ArrayList<>();

        // Downloaded apps only count toward the limit; apps that are neither downloaded nor
        // installed become candidates and add their weight.
        for (AppWeightMeta app : apps) {
            AppMeta appMeta = app.getAppMeta();
            if (manager.isDownloaded(appMeta)) {
                downloadCount++;
            } else if (!AppUtils.isInstalled(BaseApp.sContext, appMeta.getPackageName())) {
                countTotal += app.getWeight();
                filterList.add(app);
            }
        }

        // Stops once the number already downloaded reaches getCachedCountLimit, or when no
        // candidate is left.
        if (downloadCount >= maxCount || filterList.size() <= 0) {
            return;
        }

        AppMeta result = null;

        if (type == 1) {//顺序
            result = filterList.get(0).getAppMeta();

        } else if (countTotal <= 0) {
            return;
        } else {//按权重随机
            int temp = 0;

            Random random = new Random();
            // Weights 3, 1, 6 give a total of 10 and a draw of 0 to 9: 0 to 2 picks the first, 3
            // picks the second, 4 to 9 picks the third.
            int finalWeight = random.nextInt(countTotal);
            for (AppWeightMeta filter : filterList) {
                temp += filter.getWeight();
                if (finalWeight < temp) {
                    result = filter.getAppMeta();
                    break;
                }
            }

        }

        if (result != null) {
            manager.create().meta(result).pos("cache_manager").cache();
        }

    }


    @Override
    public void onChanged(Response response) {


    }
}
