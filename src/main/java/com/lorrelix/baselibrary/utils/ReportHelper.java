/*
 * Collects an event name, an optional label and optional string arguments through chained setters,
 * then sends them as one Umeng MobclickAgent event when report is called.
 */
package com.lorrelix.baselibrary.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ReportHelper {

    private final Context mContext;

    /**
     * Created on the first addArgument; a repeated key overwrites the earlier value.
     */
    private Map<String, String> mArgs;

    private String mEvent;

    private String mLabel;

    public ReportHelper(Context context) {
        mContext = context;
    }

    public ReportHelper setEvent(String event) {
        mEvent = event;
        return this;
    }

    public ReportHelper addArgument(String key, String value) {
        if (mArgs == null) {
            mArgs = new HashMap<>();
        }
        mArgs.put(key, value);
        return this;
    }

    public ReportHelper setLabel(String label) {
        mLabel = label;
        return this;
    }

    /**
     * Without an event nothing is sent. A label takes priority and causes any arguments to be
     * dropped, and an empty argument map sends the bare event.
     */
    public void report() {
        if (mEvent == null) {
            return;
        }
        if (mLabel != null) {
            MobclickAgent.onEvent(mContext, mEvent, mLabel);
        } else if (mArgs == null || mArgs.isEmpty()) {
            MobclickAgent.onEvent(mContext, mEvent);
        } else {
            MobclickAgent.onEvent(mContext, mEvent, mArgs);
        }
    }


}
