/*
 * Checks that CompatStatics events reach both the MobclickAgent entry, recorded by the Umeng
 * shadow, and the statistics SDK's cache, and how that cache is uploaded to the stub
 * StatisticsServer. Each test gets the SDK from the application, waits for a nonzero timestamp,
 * reports an event, then polls the cache and the server through await until rows appear or vanish.
 * The @After hook clears the SDK's static instance so the next test starts a new one. The shadow's
 * event list is shared by all tests, so each reads only its last entry.
 */
package com.lorrelix.softcenter.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorrelix.baselibrary.utils.PrefUtil;
import com.lorrelix.sdk.statistic.CacheEvent;
import com.lorrelix.sdk.statistic.LantarexStatistics;
import com.lorrelix.sdk.statistic.TimeUtils;
import com.lorrelix.softcenter.manager.NewBuddyManager;
import com.lorrelix.stubs.ReplacementServers;
import com.lorrelix.stubs.StatisticsServer;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * S28: CompatStatics events go to Umeng and to the statistics SDK, which caches them in SQLite with the
 * server time and uploads them signed to the replacement server, deleting what the server took.
 * The SDK is a process singleton bound to the first Application, so this class runs in its own sandbox
 * and lets each test's BaseApp start it afresh. Umeng's side is seen at MobclickAgent's entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.lorrelix.sdk.statistic", "com.umeng.analytics"},
        shadows = CompatStaticsTest.Umeng.class)
public class CompatStaticsTest {

    @BeforeClass
    public static void servers() throws Exception {
        // The stub servers start once for the whole class, and every test here talks to them.
        ReplacementServers.start();
    }

    @After
    public void releaseSdk() throws Exception {
        // Clears the private static singleton by reflection; without this, the next test's get
        // would return the instance bound to the previous test's Application.
        Field f = LantarexStatistics.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void eventIsCachedThenUploadedSignedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LantarexStatistics sdk = LantarexStatistics.get(app);
        // Waits until TimeUtils reports a nonzero timestamp, so the cached event carries a real
        // time for the 60-second check below.
        await(() -> TimeUtils.currentTimestamp() > 0);

        CompatStatics.h5LoadTime("page", "https://h5.apps.example/", 3);
        // The shadow records the id plus the map's toString, so this shows the URL and the 3
        // joined by a colon under the page key.
        assertEquals("h5_load_time{page=https://h5.apps.example/:3}", Umeng.events.get(Umeng.events.size() - 1));

        await(() -> find(sdk.getAll(), "h5_load_time") != null);
        JsonObject cached = find(sdk.getAll(), "h5_load_time");
        assertEquals("https://h5.apps.example/:3", cached.getAsJsonObject("event_map").get("page").getAsString());
        // The stored timestamp is in seconds, so it is compared with the local clock divided by
        // 1000.
        assertTrue(Math.abs(cached.get("timestamp").getAsLong() - System.currentTimeMillis() / 1000) < 60);

        // Any new activity makes the SDK upload its cache.
        Robolectric.buildActivity(Activity.class).create();
        await(() -> find(sdk.getAll(), "h5_load_time") == null);
        JsonObject sent = sentEvent("h5_load_time");
        assertEquals("https://h5.apps.example/:3", sent.getAsJsonObject("event_map").get("page").getAsString());
        // The upload's request fields as the stub server recorded them; the last entry is this
        // test's.
        Map<String, String> upload = StatisticsServer.uploads().get(StatisticsServer.uploads().size() - 1);
        assertEquals("official", upload.get("channel"));
        assertEquals("1", upload.get("version"));
    }

    @Test
    public void refusedUploadKeepsRowsUntilAccepted() throws Exception {
        LantarexStatistics sdk = LantarexStatistics.get(RuntimeEnvironment.getApplication());
        await(() -> TimeUtils.currentTimestamp() > 0);
        // Without this app entry the stub server refuses the signed upload. The value is kept and
        // put back in finally, so a failed assertion does not leave later tests refused too.
        String secret = StatisticsServer.APPS.remove("softcenter_umeng_key");
        try {
            CompatStatics.reportWebGameHall("hall_refused", "u1");
            await(() -> find(sdk.getAll(), "hall_refused") != null);
            // The baseline is taken before the flush, so the await below sees a refusal caused by
            // this flush.
            int refused = StatisticsServer.refused();
            sdk.flushCache();
            await(() -> StatisticsServer.refused() > refused);
            assertTrue(find(sdk.getAll(), "hall_refused") != null);
        } finally {
            StatisticsServer.APPS.put("softcenter_umeng_key", secret);
        }
        sdk.flushCache();
        await(() -> find(sdk.getAll(), "hall_refused") == null);
        assertEquals("u1", sentEvent("hall_refused").getAsJsonObject("event_map").get("url").getAsString());
    }

    @Test
    public void moreThanHundredCachedRowsAreUploadedWithoutFlush() throws Exception {
        LantarexStatistics sdk = LantarexStatistics.get(RuntimeEnvironment.getApplication());
        await(() -> TimeUtils.currentTimestamp() > 0);
        // 0 through 100 inclusive makes 101 events, one past 100, with no flushCache call, so the
        // upload must start on its own.
        for (int i = 0; i <= 100; i++) {
            CompatStatics.reportPosForms2("bulk", i, "home");
        }
        await(() -> count(StatisticsServer.events(), "bigdata_bulk") >= 101);
        await(() -> find(sdk.getAll(), "bigdata_bulk") == null);
    }

    @Test
    public void newUserDaysCountFromFirstStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three days plus one minute before now, so this start falls in the fourth day, which the
        // times4 key below expects.
        long threeDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3) - 60000;
        PrefUtil.putLong(app, "new_buddy_after_install_day_times", threeDaysAgo);
        NewBuddyManager.get().init(app); // the app starts again three days after its first start
        CompatStatics.downloadReport("Pocket Notes", 1001);
        assertEquals("new_buddy_download_event{times4=download:1001}", Umeng.events.get(Umeng.events.size() - 1));
    }

    /** The cached event of that id, as the SDK serialises it for upload. */
    private static JsonObject find(List<CacheEvent> events, String id) {
        // A new Gson per event serialises it with its field names. The first match wins, and null
        // means no cached row has that id.
        for (CacheEvent e : events) {
            JsonObject json = new Gson().toJsonTree(e).getAsJsonObject();
            if (id.equals(json.get("event_id").getAsString())) return json;
        }
        return null;
    }

    private static int count(List<JsonObject> events, String id) {
        int n = 0;
        for (JsonObject e : events) {
            if (id.equals(e.get("event_id").getAsString())) n++;
        }
        return n;
    }

    private static JsonObject sentEvent(String id) {
        for (JsonObject e : StatisticsServer.events()) {
            if (id.equals(e.get("event_id").getAsString())) return e;
        }
        // Failing here names the missing id instead of leaving a null to fail later.
        throw new AssertionError(id + " not uploaded");
    }

    @Implements(MobclickAgent.class)
    public static class Umeng {
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String id, Map<String, String> map) {
            // Entries are the id followed by the map's toString; the list is never cleared.
            events.add(id + map);
        }
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 200 ms for up to 15 seconds; an exception from the condition ends the wait
        // at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(200);
        }
    }
}
