/*
 * Preloads, for new users only, a game-hall guide config plus the app info and images it refers
 * to, and exposes them through a lazily created singleton. preLoad requests the config on an io
 * thread and hands the first item to handleResult on the main thread. handleResult stores the
 * config, asks PackageManager for the app's info and caches the background and install-button
 * images. isLoaded becomes true only once the app-info callback has stored a non-null AppMeta next
 * to the config. destroy clears both and recomputes the flag.
 */
package com.lorrelix.softcenter.ui.spread;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.bean.ItemsMeta;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.GameHallGuideMeta;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.manager.NewBuddyManager;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.utils.BusinessUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GameHallGuideHelper {
    private static final String TAG = GameHallGuideHelper.class.getSimpleName();
    private static GameHallGuideHelper inst;
    /**
     * Derived state, recomputed by updateLoadResult whenever appMeta or configMeta changes;
     * volatile so readers on other threads see the latest value.
     */
    private volatile boolean isLoaded;
    private volatile AppMeta appMeta;

    private GameHallGuideMeta configMeta;


    public static GameHallGuideHelper get() {
        if (inst == null) {
            inst = new GameHallGuideHelper();
        }
        return inst;
    }

    private GameHallGuideHelper() {
    }

    /**
     * 预加载游戏大厅引导配置
     */
    public void preLoad(final Context context) {
        // 如果是新用户才预加载
        if (NewBuddyManager.get().isNewBuddy()) {
            LogManager.d(TAG, "new buddy preload game hall guide config.");
            // Only the first item of the returned list is used; errors anywhere in the chain are
            // just printed.
            ApiManager.getCommApiService(context).getGameHallGuideConfig("ime_game_hall_guide", 0, 100)
                    .subscribeOn(Schedulers.io())
                    .map(BusinessUtil.result2Data())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ItemsMeta<GameHallGuideMeta>>() {
                        @Override
                        public void call(ItemsMeta<GameHallGuideMeta> meta) {
                            handleResult(meta.getItems().get(0));
                        }
                    }, ThrowableExtension::printStackTrace);
        }
    }

    private void handleResult(GameHallGuideMeta meta) {
        // configMeta is set before the app info arrives, so isLoaded stays false until the
        // callback below runs.
        configMeta = meta;
        // The callback recomputes isLoaded; if PackageManager delivers a null AppMeta the flag
        // stays false even though a config is stored.
        PackageManager.get().loadAppInfo(meta.getAppId(), true, loadedMeta -> {
            appMeta = loadedMeta;
            updateLoadResult();
        });
        // The images are only cached here, so the guide can later show them without waiting for a
        // download.
        ImageLoader.cacheImage(meta.getBkgUrl());
        ImageLoader.cacheImage(meta.getInstallButton());
    }

    private void updateLoadResult() {
        isLoaded = appMeta != null && configMeta != null;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public AppMeta getAppMeta() {
        return appMeta;
    }

    public GameHallGuideMeta getConfigMeta() {
        return configMeta;
    }

    /**
     * Clearing both fields and recomputing makes isLoaded false until a later preLoad completes
     * again.
     */
    public void destroy(){
        this.appMeta = null;
        this.configMeta = null;
        updateLoadResult();
    }
}
