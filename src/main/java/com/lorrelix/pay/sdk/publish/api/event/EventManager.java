/*
 * Queues analytics events in shared preferences and uploads them in signed batches stamped with
 * server-aligned time. addEvent builds a sequence id, stores the event through addToLocal and then
 * calls upload. upload reads the stored list and obtains a timestamp, and uploadEvent posts every
 * queued event as one JSON array; on success, delete removes the sent ones. The static timeDiff,
 * once learned from fetchBigTime, converts local seconds to server seconds, and the static isStore
 * and isUpload flags make store and upload back off while one is under way.
 */
package com.lorrelix.pay.sdk.publish.api.event;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SaxUtils;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.ApiClient;
import com.lorrelix.pay.sdk.publish.api.UnixTimeCallback;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.pay.sdk.publish.util.AppUtil;
import com.lorrelix.pay.sdk.publish.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventManager {

    private static final String EVENTS_KEY = "events_items";

    // Integer.MIN_VALUE marks that the server time offset is not known yet
    private static long timeDiff = Integer.MIN_VALUE;

    /**
     * Does nothing for a null or empty item. Otherwise it stamps the item, stores it locally and
     * triggers an upload; until the time offset is known, this waits on a server time fetch.
     */
    public void addEvent(String appKey, String secret,
                                String project, EventItem impl, Context context) {
        final Context appContext = context.getApplicationContext();
        if (impl == null || impl.isEmpty()) {
            return;
        }
        final EventItem item = impl;
        // tempTm is the local seconds followed by the digits 1000000, because Math.round(1000 *
        // 1000) is 1000000; at 1700 seconds it reads 17001000000.
        String tempTm = String.valueOf(System.currentTimeMillis() / 1000);
        long tempSecond = Math.round(1000 * 1000);
        tempTm += tempSecond;

        // The sequence id is the event name plus the MD5 of appId_uuid_itemText_tempTm. addToLocal
        // uses it to skip duplicates, and delete uses it to match sent events.
        StringBuilder builder = new StringBuilder();
        builder.append(PaySdk.getAppId());
        builder.append("_");
        builder.append(getUuid(appContext));
        builder.append("_");
        builder.append(item.toString());
        builder.append("_");
        builder.append(tempTm);
        final String seq = item.getName() + "_" + CommonUtil.md5(builder.toString());

        if(timeDiff != Integer.MIN_VALUE){
            // Converts local seconds to server seconds: if local was 1000 when the server said
            // 990, timeDiff is 10, and a later local 1100 gives a stamp of 1090.
            int currUnix = (int)(System.currentTimeMillis()/1000 - timeDiff);
            EventMap eventMap = new EventMap();
            eventMap.name = item.getName();
            eventMap.stamp = currUnix;
            eventMap.seq = seq;
            eventMap.events = item.getItems();
            addToLocal(eventMap);
            upload(appKey, secret, project, appContext, false, currUnix);
        }else {
            ApiClient.getInstance().fetchBigTime(new UnixTimeCallback() {
                @Override
                public void unixTime(boolean success, int unix) {
                    Logger.error("success:" + success + ", unix:" + unix);
                    // Without a server time, the event is stamped with local seconds and timeDiff
                    // stays unknown. upload is passed 0, so it fetches the time again before
                    // sending.
                    if (!success) {
                        unix = (int)(System.currentTimeMillis()/1000);
                    } else {
                        // Learned once; later addEvent and upload calls use it and skip the fetch.
                        timeDiff = System.currentTimeMillis()/1000 - unix;
                    }
                    EventMap eventMap = new EventMap();
                    eventMap.name = item.getName();
                    eventMap.stamp = unix;
                    eventMap.seq = seq;
                    eventMap.events = item.getItems();
                    addToLocal(eventMap);
                    upload(appKey, secret, project, appContext, false, success ? unix : 0);
                }
            });
        }
    }

    private static boolean isStore = false;

    /**
     * Adds map to the stored list unless a stored entry has the same seq, and never stores a stamp
     * of zero or below. isStore is set meanwhile so that upload returns early.
     */
    private static void addToLocal(EventMap map) {
        if (isStore) return;
        if (map.stamp <= 0) return;
        isStore = true;
        List<EventMap> list = SharedPreferencesUtil.getListData(EVENTS_KEY, EventMap.class);
        if (list == null) list = new ArrayList<>();
        boolean isExist = false;
        for (EventMap item : list) {
            if (TextUtils.equals(item.seq, map.seq)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            list.add(map);
            SharedPreferencesUtil.putData(EVENTS_KEY, list);
        }
        isStore = false;
    }

    private static boolean isUpload = false;

    /**
     * Returns without sending while a store or upload is in progress, for a null context, or when
     * nothing is queued.
     */
    public void upload(final String appKey, final String secret,
                              final String project, final Context context,
                              boolean isForce, int unix) {
        if (isStore || isUpload) return;
        if (context == null) return;
        final Context appContext = context.getApplicationContext();
        SharedPreferencesUtil.getInstance(appContext);
        final List<EventMap> list = SharedPreferencesUtil.getListData(EVENTS_KEY, EventMap.class);
        if (list == null || list.isEmpty()) return;

        // A known offset overrides the passed unix, so the caller's value only matters before the
        // first successful time fetch.
        if (timeDiff != Integer.MIN_VALUE) {
            unix = (int)(System.currentTimeMillis()/1000 - timeDiff);
        }
        isUpload = true;

        // A zero unix triggers a server time fetch; if that fails, the flag is cleared and the
        // events stay queued for the next call.
        if (unix == 0) {
            ApiClient.getInstance().fetchBigTime(new UnixTimeCallback() {
                @Override
                public void unixTime(boolean success, int unix) {
                    if (success) {
                        uploadEvent(appKey, secret, project, appContext, unix, list);
                    } else {
                        isUpload = false;
                    }
                }
            });
            return;
        }
        uploadEvent(appKey, secret, project, appContext, unix, list);
    }

    /**
     * Serializes each queued EventMap with Gson and joins them into one JSON array string, sent as
     * the events field and signed by eventSign over the same timestamp.
     */
    private void uploadEvent(String appKey, String secret,
                                    String project, Context context, int unix,
                                    List<EventMap> list) {
        final Context appContext = context.getApplicationContext();
        final int currUnix = unix;

        Map<String, Object> map = new HashMap<>();
        StringBuilder builder = new StringBuilder("[");
        boolean flag = true;

        for (EventMap item : list) {
            if (!flag) {
                builder.append(",");
            }
            flag = false;
            builder.append(new Gson().toJson(item));
        }

        builder.append("]");

        map.put("sign", eventSign(appKey, secret, currUnix));
        map.put("appkey", appKey);
        map.put("project", project);
        map.put("timestamp", currUnix);
        map.put("build", "2018-10-26 10:28:19");
        map.put("uuid", getUuid(appContext));
        map.put("version", "345_0");
        map.put("operator", DeviceInfoUtil.getOperator(appContext));
        map.put("events", builder.toString());

        Call<ServerResponse<NoneRspMsg>> call = ApiClient.getInstance().reportJuniorEvent(map);
        call.enqueue(new Callback<ServerResponse<NoneRspMsg>>() {
            @Override
            public void onResponse(Call<ServerResponse<NoneRspMsg>> call, Response<ServerResponse<NoneRspMsg>> response) {
                // Only a non-null body reporting success removes the sent events. Any other
                // response, or a failure, leaves them queued and only clears the upload flag.
                if (response != null && response.body() != null && response.body().success()) {
                    delete(list);
                }
                isUpload = false;
            }

            @Override
            public void onFailure(Call<ServerResponse<NoneRspMsg>> call, Throwable t) {
                isUpload = false;
            }
        });
    }

    private String getUuid(Context context) {
        return AppUtil.getUuid(context);
    }

    /**
     * Hashes "appkey=K&timestamp=T&appsecret=S" in this fixed order with CommonUtil.md5. For key
     * "a", time 5 and secret "s", the input is "appkey=a&timestamp=5&appsecret=s".
     */
    private String eventSign(String appKey, String secret, int unix) {
        StringBuilder sb = new StringBuilder();
        sb.append("appkey").append("=").append(appKey).append("&");
        sb.append("timestamp").append("=").append(unix).append("&");
        sb.append("appsecret").append("=").append(secret);
        return CommonUtil.md5(sb.toString());
    }

    /**
     * Rewrites the stored list, keeping only entries whose seq is absent from the sent list, so
     * events stored during the upload survive. isStore is held meanwhile so that upload and
     * addToLocal back off.
     */
    private void delete(List<EventMap> list) {
        isStore = true;
        List<EventMap> old = SharedPreferencesUtil.getListData(EVENTS_KEY, EventMap.class);
        List<EventMap> del = new ArrayList<>();
        for (EventMap map : old) {
            boolean isExist = false;//默认不存在
            for (EventMap item : list) {
                if (TextUtils.equals(item.seq, map.seq)) {
                    isExist = true;//有一个相同，则存在
                    break;
                }
            }
            if (!isExist) {
                del.add(map);
            }
        }
        // When nothing is left, the key is removed rather than saved as an empty list.
        if (del.isEmpty()) {
            SharedPreferencesUtil.delete(EVENTS_KEY, SaxUtils.SaxType.STRING);
        } else {
            SharedPreferencesUtil.putListData(EVENTS_KEY, del);
        }
        isStore = false;
    }
}
