/*
 * Wraps LantarexStatistics in a fluent builder. newEvent fixes the event name, add fills a map
 * that is created on first use, and report sends with the app context, using the plain event call
 * when nothing was added.
 */
package com.lorrelix.softcenter.statistics;

import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.sdk.statistic.LantarexStatistics;
import com.lorrelix.softcenter.base.BaseApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder for one LantarexStatistics event: collect sub-values with add, then call report once.
 */
public class LantarexStatics {
    private Map<String, String> subEvent;
    private String event;

    public static LantarexStatics newEvent(String evt) {
        return new LantarexStatics(evt);
    }

    private LantarexStatics(String event) {
        this.event = event;
    }

    /**
     * value must be non-null because toString is called on it; a repeated key overwrites the
     * earlier value.
     */
    public LantarexStatics add(String key, Object value) {
        if (subEvent == null)
            subEvent = new HashMap<>();
        subEvent.put(key, value.toString());
        return this;
    }

    /**
     * If nothing has been added yet, the caller's map itself is kept, so later add calls write
     * into that map. Otherwise its entries are copied in, replacing equal keys.
     */
    public LantarexStatics add(Map<String, String> map) {
        if (subEvent != null && subEvent.size() > 0) {
            subEvent.putAll(map);
        } else {
            subEvent = map;
        }
        return this;
    }

    public LantarexStatics uuid() {
        return this;
    }

    public void report() {
        LantarexStatistics bs = LantarexStatistics.get(BaseApp.sContext);
        if (subEvent == null) {
            bs.onEvent(event);
        } else {
            bs.onEvent(event, subEvent);
        }
        LogManager.d(LantarexStatics.class.getSimpleName(), "event:" + event + "\n" + String.valueOf(subEvent));
    }
}
