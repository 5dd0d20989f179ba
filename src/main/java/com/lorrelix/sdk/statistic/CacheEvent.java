/*
 * Holds one analytics event and converts it three ways: to ContentValues for an insert, from a
 * Cursor row when reading back, and to JSON through Gson for logs and upload. The key/value map
 * lives in the msg column as a JSON string, and the SerializedName annotations set the keys that
 * each element of the uploaded events array carries.
 */
package com.lorrelix.sdk.statistic;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class CacheEvent {

    /**
     * One shared Gson instance serves the msg column conversion and toString for every event.
     */
    private static final Gson gson = new Gson();

    @SerializedName("event_map")
    private Map<String, String> msg;

    @SerializedName("event_id")
    private String event;

    @SerializedName("seq")
    private String uuid;

    @SerializedName("timestamp")
    private long timestamp;

    /* package */
    CacheEvent(String event, long timestamp, Map<String, String> msg, String uuid) {
        this.msg = msg;
        this.event = event;
        this.uuid = uuid;
        this.timestamp = timestamp;
    }

    /**
     * Used by cursorToModel, which fills the fields directly from the row.
     */
    private CacheEvent() {

    }

    public String uuid() {
        return this.uuid;
    }

    /**
     * A missing column makes getColumnIndex return -1 and the getter throw; queryAll catches that
     * per row.
     */
    static CacheEvent cursorToModel(Cursor c) {

        CacheEvent event = new CacheEvent();
        event.timestamp = c.getLong(c.getColumnIndex(DbHelper.TIME));

        String map = c.getString(c.getColumnIndex(DbHelper.MSG));

        event.msg = gson.fromJson(map, new TypeToken<Map<String, String>>() {
        }.getType());
        event.event = c.getString(c.getColumnIndex(DbHelper.EVENT));
        event.uuid = c.getString(c.getColumnIndex(DbHelper.UUID));

        return event;
    }

    static ContentValues modelToValues(CacheEvent event) {

        ContentValues values = new ContentValues();

        values.put(DbHelper.EVENT, event.event);
        values.put(DbHelper.TIME, event.timestamp);
        // A null map is written as the JSON text null, which still satisfies the msg not null
        // constraint.
        values.put(DbHelper.MSG, gson.toJson(event.msg, new TypeToken<Map<String, String>>() {
        }.getType()));
        values.put(DbHelper.UUID, event.uuid);

        return values;
    }

    @Override
    public String toString() {
        return gson.toJson(this, CacheEvent.class);
    }
}
