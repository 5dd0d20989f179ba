/*
 * Estimates the server's clock in seconds by keeping its offset from the device's monotonic
 * elapsed-realtime clock. currentTimestamp adds that offset to the current elapsed time. While no
 * offset is known, it returns -1 and calls initTimestamp, which starts a background thread making
 * up to two blocking POST requests through updateTimestamp. The offset, a running flag and a
 * shared attempt budget are static, so every caller sees the same state.
 */
package com.lorrelix.sdk.statistic;

import com.lorrelix.baselibrary.utils.ServerAddress;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TimeUtils {

    /**
     * Server seconds minus elapsed-realtime seconds; zero means unknown, so a true offset of
     * exactly zero also reads as unknown.
     */
    private static volatile long sServerDiffElapsedTimestamp = 0;
    /**
     * True while a fetch thread is running.
     */
    private static volatile boolean sInitRunning = false;
    /**
     * Attempt budget: each fetch thread spends one or two attempts, and no thread starts once the
     * budget is zero or below.
     */
    private static long sInitTimes = 10;

    /**
     * 服务器真实时间戳
     */
    public static long currentTimestamp() {
        long result;
        if (sServerDiffElapsedTimestamp == 0) {
            initTimestamp();
            result = -1;
        } else {
            // Example: an offset of 900000 with elapsedRealtime at 5,060,000 ms gives 5060 +
            // 900000 = 905060.
            long currentElapsedTimestamp = SystemClock.elapsedRealtime() / 1000;
            result = currentElapsedTimestamp + sServerDiffElapsedTimestamp;
        }
        return result;
    }

    public static synchronized void initTimestamp() {
        // The synchronized check-and-set keeps two callers from both starting a thread; the thread
        // clears the flag when it finishes.
        if (!sInitRunning && sInitTimes > 0) {
            sInitRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateTimestamp();
                    sInitTimes--;

                    if (sServerDiffElapsedTimestamp == 0) {
                        updateTimestamp();
                        sInitTimes--;
                    }
                    sInitRunning = false;
                }
            }).start();
        }
    }

    private static void updateTimestamp() {
        OkHttpClient mClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        FormBody formBody = new FormBody.Builder().build();

        String url = ServerAddress.of("https://stats.example/api/event/get_timestamp/");
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // The baseline is read before the call, so the request's travel time ends up in the
        // offset.
        long currentTimestamp = SystemClock.elapsedRealtime() / 1000;
        try (Response response = mClient.newCall(request).execute()) {
            if (response.isSuccessful() || response.code() == 200) {
                ResponseBody res = response.body();//返回的json字符串
                if (res != null) {
                    String json = res.string();
                    if (!TextUtils.isEmpty(json)) {
                        ServerTimeBean serverTime = new Gson().fromJson(json, ServerTimeBean.class);
                        if (serverTime.getResult() == 0) {
                            sServerDiffElapsedTimestamp = serverTime.getData().getTimestamp() - currentTimestamp;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
