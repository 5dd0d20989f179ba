/*
 * Entry point of the SDK: a process-wide singleton that turns onEvent calls into CacheEvent rows
 * and lets Reporter upload them. Each event gets a random uuid and the reporter's timestamp, then
 * a cached thread pool writes it through CacheDao and checks the table size to start either a
 * synchronous upload or a full wipe. Uploads also start right after init and whenever an Activity
 * is created. onEvent, flushCache and getAll use objects created in init, so init must run first.
 */
package com.lorrelix.sdk.statistic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LantarexStatistics {

    private static final String TAG = LantarexStatistics.class.getSimpleName();

    private Gson gson;
    public Context context;
    private CacheDao database;
    private Reporter reporter;
    private ExecutorService backHandler;

    private boolean isInit;
    private boolean isDebug;

    private String appKey;
    private String secret;
    private String channel;
    private int versionCode;
    private static LantarexStatistics instance;

    /**
     * Lazily created; once an instance exists, the context passed on later calls is ignored.
     */
    public static LantarexStatistics get(Context context) {
        if (instance == null) {
            instance = new LantarexStatistics(context);
        }
        return instance;
    }

    private LantarexStatistics(Context context) {
        // Keeping only the application context means the singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();

        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(new ActivityLifeAdapter() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Once init has succeeded, each newly created Activity queues an asynchronous
                    // upload of the cache.
                    if (isInit) flushCache();
                }
            });
        }
    }

    public void init(String appKey, String secret, String channel, int versionCode) {
        // A second call returns at once, so the first keys stay in force even if new ones differ.
        if (isInit) return;

        this.appKey = appKey;
        this.secret = secret;
        this.channel = channel;
        this.versionCode = versionCode;

        // The fields are assigned before this check, so a failing call leaves them set while
        // isInit stays false, and a later call can retry.
        if (TextUtils.isEmpty(this.appKey) || TextUtils.isEmpty(this.secret)) {
            throw new RuntimeException("appkey and appsecret must not be empty!");
        }

        this.gson = new Gson();
        this.database = new CacheDao(this.context);

        // Reporter's constructor reads database(), so the CacheDao must be created first.
        this.reporter = new Reporter(LantarexStatistics.this);
        this.backHandler = Executors.newCachedThreadPool();
        // Set only after every helper exists, so the Activity callback cannot start a flush with a
        // null reporter on this thread.
        this.isInit = true;

        LogUtils.v(TAG, "Lantarex Statics init succeed!");
        flushCache();
    }

    /**
     * CacheDao and Reporter additionally check isDebug before most of their own log calls.
     */
    public void debug(boolean debug) {
        this.isDebug = debug;
        if (isDebug) {
            LogUtils.setLevel(0);
        } else {
            LogUtils.setLevel(Integer.MAX_VALUE);
        }
    }

    /**
     * Each convenience overload throws on an empty name and falls through to the map overload;
     * onEvent("play") ends with the map {DEFAULT: __TIMES__}.
     */
    public void onEvent(String event) {
        checkNull(event);
        onEvent(event, (String) null);
    }

    /**
     * The argument is passed on as the value, so onEvent("play", "x") stores {DEFAULT: x}.
     */
    public void onEvent(String event, String subEvent) {
        checkNull(event);
        onEvent(event, null, subEvent);
    }

    public void onEvent(String event, String subEvent, String subValue) {
        checkNull(event);
        onEvent(event, getMap(subEvent, subValue));
    }

    /**
     * Unlike the other overloads, an empty name returns silently here, and a null map is accepted.
     */
    public void onEvent(String event, Map<String, String> subEvents) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        long timestamp = reporter.currentTimestamp();
        // While TimeUtils has no valid time the event is dropped, not queued.
        if (timestamp <= 0) {
            LogUtils.e(TAG, "Timestamp Error: sync server time failed");
            return;
        }

        String uuid = UUID.randomUUID().toString();
        final CacheEvent ce = new CacheEvent(event, timestamp, subEvents, uuid);

        LogUtils.v(TAG, "onEvent:" + event, ce.toString());
        backHandler.execute(new Runnable() {

            @Override
            public void run() {
                // Runs on the pool thread; addEvent returns the table size after the insert, and
                // that size drives the thresholds below.
                long count = database.addEvent(ce);

                Log.v(TAG, "DB Table Size:" + count);

                // Above 5000 rows the whole table is deleted without upload; from 101 to 5000 rows
                // the pending rows are uploaded synchronously on this pool thread. Example: count
                // 150 uploads, count 5001 wipes.
                if (count > 5000) {
                    Log.e(TAG, "DB Table Size > 8000, Need clean " + count);
                    long size = database.cleanAll();
                    Log.e(TAG, "Clean " + size + " Records");
                } else if (count > 100) {
                    Log.w(TAG, "DB Table Size > 100, Will flush");
                    reporter.report(true);
                }
            }
        });
    }

    /**
     * Empty key or value fall back to DEFAULT and __TIMES__; getMap("", "x") gives {DEFAULT: x}.
     */
    public Map<String, String> getMap(String subEvent, String subValue) {
        Map<String, String> events = new HashMap<>();
        subEvent = TextUtils.isEmpty(subEvent) ? "DEFAULT" : subEvent;
        subValue = TextUtils.isEmpty(subValue) ? "__TIMES__" : subValue;
        events.put(subEvent, subValue);
        return events;
    }

    /**
     * Posts the upload to the reporter's handler thread and returns at once.
     */
    public void flushCache() {
        reporter.report(false);
    }

    String channel() {
        return this.channel;
    }

    String appKey() {
        return this.appKey;
    }

    String secret() {
        return this.secret;
    }

    CacheDao database() {
        return this.database;
    }

    private void checkNull(String string) {
        if (TextUtils.isEmpty(string)) {
            throw new RuntimeException("参数不能为空");
        }
    }

    Gson gson() {
        return this.gson;
    }

    public boolean isDebug() {
        return this.isDebug;
    }

    public List<CacheEvent> getAll() throws Exception {
        return database.queryAll();
    }

    public int versionCode() {
        return this.versionCode;
    }
}
