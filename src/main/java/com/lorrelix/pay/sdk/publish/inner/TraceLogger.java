/*
 * Buffers TraceJson records in memory, filled from PaySdk's config failures, and sends them to the
 * server in one batch through ApiClient.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.content.Context;

import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.ApiClient;
import com.lorrelix.pay.sdk.publish.api.TimeResultCallback;
import com.lorrelix.pay.sdk.publish.inner.bean.TraceJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TraceLogger {
    TraceLogger() {}

    private List<TraceJson> traceJsons = new ArrayList<>();

    void addTrace(TraceJson json) { traceJsons.add(json); }

    void uploadTraces(final Context context, final int clientTime) {
        // Does nothing while no trace has been added.
        if (traceJsons.size() > 0) {
            // A clientTime of 0 means no server time is known yet: it fetches unix time and calls
            // itself again with that time. The list is copied for the upload and then cleared, so
            // traces added later go out with the next batch.
            if (clientTime == 0) {
                ApiClient.getInstance().getUnixTime(new TimeResultCallback() {
                    @Override
                    public void onSuccess(int time) {
                        uploadTraces(context, time);
                    }
                });
            }
            else {
                ApiClient.getInstance().reportTraceLogs(context, clientTime, new ArrayList<>(traceJsons));
                Logger.debug("trace log %s", Arrays.toString(traceJsons.toArray()));
                traceJsons.clear();
            }
        }
    }
}
