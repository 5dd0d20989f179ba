/*
 * Fetches a remote JSON config at most about once an hour and serves two parts of it to the app.
 * The "switch" part is a flat map of string values read through the typed getters. The "gray" part
 * holds per-key rollout rules tested against the installed version, channel and device id. The
 * singleton loads the last saved parts from preferences on construction, so values exist before
 * any network call. Each getter calls updateConfig, which enqueues an asynchronous OkHttp request;
 * onResponse then stores the fetch time, saves both parts and replaces the in-memory maps, so a
 * refreshed value only shows on a later call.
 */
package com.lorrelix.softcenter.manager;

import com.lorrelix.baselibrary.utils.ServerAddress;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.softcenter.base.BaseApp;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own OkHttp callback, so a fetch started in updateConfig ends in onFailure or
 * onResponse on an OkHttp worker thread.
 */
public class OnlineParams implements Callback {

    private static final String TAG = OnlineParams.class.getSimpleName();
    private static final String CONFIG_URL = "https://appmarket.example/ime_param.conf";

    private static final String ONLINE_PARAMS_NAME = "online_params_shared_preferences_name";
    private static final String LAST_FETCH_DATE = "online_params_last_fetch_date";
    private static final String JSON_KEY_OF_GRAY = "online_params_json_key_of_gray";
    private static final String JSON_KEY_OF_SWITCH = "online_params_json_key_of_siwtch";

    /**
     * Double-checked locking in get needs volatile so another thread never sees a half-built
     * instance.
     */
    private static volatile OnlineParams INSTANTS;
    private OkHttpClient mClient;
    private PrefUtil mPrefUtil;
    private JsonParser mJsonParser;
    /**
     * Replaced as a whole under LOCK_GRAY on each parse; starts empty and stays so until a saved
     * or fetched gray part exists.
     */
    private Map<String, Gray> mGrays;
    private Gson mGson;
    private static final Object LOCK_GRAY = new Object();
    private static final Object LOCK_SWITCH = new Object();
    /**
     * Null until a switch part has been parsed; until then getSwitch yields null for every key, so
     * the getters fall back to their defaults.
     */
    private Map<String, String> mSwitchs;

    public static OnlineParams get(Context context) {
        if (INSTANTS == null) {
            synchronized (OnlineParams.class) {
                if (INSTANTS == null) {
                    INSTANTS = new OnlineParams(context.getApplicationContext());
                }
            }
        }
        return INSTANTS;
    }

    private OnlineParams(Context context) {
        mPrefUtil = PrefUtil.getInstance(context, ONLINE_PARAMS_NAME);
        //cache 1m
        File cacheFile = new File(context.getCacheDir(), "online_params");
        Cache cache = new Cache(cacheFile, 1024 * 1024);
        mClient = new OkHttpClient.Builder()
                .cache(cache)
                .build();
        mGrays = new HashMap<>();
        mJsonParser = new JsonParser();
        mGson = new Gson();
        // With null, parseJson skips the network branch, and parseGray and parseSwitch read the
        // copies saved by an earlier run.
        parseJson(null);
    }

    public void updateConfig() {
        long current = System.currentTimeMillis();
        long last = mPrefUtil.getLong(LAST_FETCH_DATE, 0);
        // Fetch when nothing was ever fetched or more than 1000*60*60 = 3,600,000 ms have passed;
        // the time is stored only on a successful response, so after failures every getter call
        // starts a new request.
        if (last == 0 || current - last > 1000 * 60 * 60) {
            //每小时更新一次
            //定义缓存
            CacheControl cacheControl = new CacheControl.Builder().maxAge(1, TimeUnit.HOURS).build();
            Request req = new Request.Builder().url(ServerAddress.of(CONFIG_URL)).cacheControl(cacheControl).build();

            mClient.newCall(req).enqueue(this);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogManager.d(TAG, "update config failed:" + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                LogManager.d(TAG, "update config failed:" + response.code());
                response.close();
            } else {
                // The fetch time is stored before parsing, so a body that fails to parse is caught
                // below and still counts as the hour's fetch.
                String json = new String(response.body().bytes());
                LogManager.d(TAG, "fetch config succeed:" + json);
                //更新上次获取时间
                mPrefUtil.putLong(LAST_FETCH_DATE, System.currentTimeMillis());
                //保存json
                parseJson(json);
            }
        } catch (Exception e) {
            Log.d(TAG, "update config failed:" + e.getMessage());
        }
    }

    /**
     * Null or empty json means reload both parts from preferences; otherwise the "gray" and
     * "switch" objects are saved as strings first and the same strings parsed, so the next start
     * reuses them.
     */
    private void parseJson(String json) {
        String grayJson = null;
        String switchJson = null;
        if (!TextUtils.isEmpty(json)) {
            LogManager.d(TAG, "parse json params is not empty!");
            JsonObject object = (JsonObject) mJsonParser.parse(json).getAsJsonObject();
            JsonObject grays = object.getAsJsonObject("gray");
            grayJson = grays.toString();
            mPrefUtil.putString(JSON_KEY_OF_GRAY, grayJson);
            JsonObject switchs = object.getAsJsonObject("switch");
            switchJson = switchs.toString();
            mPrefUtil.putString(JSON_KEY_OF_SWITCH, switchJson);
        }
        LogManager.d(TAG, "parse gray and switch json!");
        parseGray(grayJson);
        parseSwitch(switchJson);

    }


    /**
     * Falls back to the saved string when given none; if that is empty too, the current map stays
     * as it is.
     */
    private void parseGray(String json) {
        if (TextUtils.isEmpty(json)) {
            json = mPrefUtil.getString(JSON_KEY_OF_GRAY, "");
        }
        LogManager.d(TAG, "parse gray json is:" + json);
        if (!TextUtils.isEmpty(json)) {
            synchronized (LOCK_GRAY) {
                mGrays = mGson.fromJson(json, new TypeToken<HashMap<String, Gray>>() {
                }.getType());
                LogManager.d(TAG, "parse gray succeed!");
            }
        }
    }

    private void parseSwitch(String json) {
        if (TextUtils.isEmpty(json)) {
            json = mPrefUtil.getString(JSON_KEY_OF_SWITCH, "");
        }
        LogManager.d(TAG, "parse switch json is:" + json);
        if (!TextUtils.isEmpty(json)) {
            synchronized (LOCK_SWITCH) {
                mSwitchs = mGson.fromJson(json, new TypeToken<HashMap<String, String>>() {
                }.getType());
                LogManager.d(TAG, "parse switch succeed!");
            }
        }
    }

    /**
     * Returns null for an empty key, an absent key or when no switch map is loaded, and in every
     * non-empty-key case checks whether a refresh is due.
     */
    private String getSwitch(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String result = null;
        if (mSwitchs != null && mSwitchs.size() > 0) {
            result = mSwitchs.get(key);
        }
        updateConfig();
        return result;
    }

    public Gray getGray(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Gray result = null;
        if (mGrays != null && mGrays.size() > 0) {
            result = mGrays.get(key);
        }
        updateConfig();
        return result;
    }

    /**
     * Both an absent key and an empty value give def.
     */
    public String getString(String key, String def) {
        if (TextUtils.isEmpty(key)) {
            throw new RuntimeException("key can't be empty!");
        }
        try {
            String str = getSwitch(key);
            if (TextUtils.isEmpty(str)) {
                return def;
            }
            return str;
        } catch (Exception e) {
            return def;
        } finally {
            updateConfig();
        }
    }

    public int getInt(String key, int def) {
        if (TextUtils.isEmpty(key)) {
            throw new RuntimeException("key can't be empty!");
        }
        try {
            String str = getSwitch(key);
            LogManager.d(TAG, "OnlineParams get " + key + ":" + str);
            // An absent key gives null, and parseInt(null) throws NumberFormatException, caught
            // below: "12" gives 12, while "abc" or an absent key gives def.
            return Integer.parseInt(str);
        } catch (Exception e) {
            return def;
        } finally {
            updateConfig();
        }
    }

    public boolean getBoolean(String key, boolean def) {
        if (TextUtils.isEmpty(key)) {
            throw new RuntimeException("key can't be empty!");
        }
        try {
            String str = getSwitch(key);
            LogManager.d(TAG, "OnlineParams get " + key + ":" + str);
            // A missing key gives def; any text other than "true" (in any case) gives false.
            return str == null ? def : Boolean.parseBoolean(str);
        } catch (Exception e) {
            return def;
        } finally {
            updateConfig();
        }
    }

    public long getLong(String key, long def) {
        if (TextUtils.isEmpty(key)) {
            throw new RuntimeException("key can't be empty!");
        }
        try {
            String str = getSwitch(key);
            // Same as getInt: "5000" gives 5000L, and a missing or non-numeric value gives def.
            return Long.parseLong(str);
        } catch (Exception e) {
            return def;
        } finally {
            updateConfig();
        }
    }

    //grayTest
    public boolean grayTest(String key) {
        // A key with no rule yields false, so an absent rule keeps the feature off.
        Gray gray = getGray(key);
        return gray != null && gray.grayTest();
    }

    /**
     * Rollout rule for one key, filled by Gson from the "gray" JSON object; numeric fields missing
     * from the JSON stay 0.
     */
    public static class Gray {

        @SerializedName("channel")
        String channel;

        @SerializedName("min")
        int min;

        @SerializedName("max")
        int max;

        @SerializedName("version")
        int versionCode;

        public int versionCode() {
            return this.versionCode;
        }

        public String channel() {
            return channel;
        }

        public int min() {
            return min;
        }

        public int max() {
            return max;
        }

        public boolean filterVersionCode() {
            // A version of 0 matches every install; otherwise the installed version must be
            // strictly greater, e.g. rule 120 rejects 120 and accepts 121.
            return versionCode == 0 || AppUtils.getVersionCode(BaseApp.sContext) > versionCode;
        }

        public boolean filterChannel() {
            boolean result = false;
            // An empty channel matches all; otherwise the list is split on commas without
            // trimming, so the app's channel must equal an entry exactly, e.g. "a,b" matches "b"
            // but "a, b" does not.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    List<String> channels = Arrays.asList(channel.split(","));
                    result = channels.contains(AppUtils.getChannel(BaseApp.sContext));
                } catch (Exception e) {
                    Log.d(TAG, "split channels string failed:" + channel);
                }
            } else {
                result = true;
            }
            return result;
        }

        public boolean filterRnd() {
            // Buckets the device by its id into 0..9999 with both bounds exclusive: hash -123456
            // gives 3456, which passes for min 0 and max 5000 but not for min 3456. With min and
            // max both 0, no device passes.
            int rnd = Math.abs(AppUtils.getUUID(BaseApp.sContext).hashCode()) % 10000;
            return rnd > min && rnd < max;
        }

        public boolean grayTest() {
            return filterVersionCode() && filterChannel() && filterRnd();
        }

        @Override
        public String toString() {
            return "Gray{" +
                    "channel='" + channel + '\'' +
                    ", min=" + min +
                    ", max=" + max +
                    ", versionCode=" + versionCode +
                    '}';
        }
    }
}
