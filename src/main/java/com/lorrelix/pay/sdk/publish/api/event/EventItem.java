/*
 * Holds one event, made of its type and a string-keyed map of values, and carries both across
 * Android Parcels. Callers fill it through addItem. The manager then uses getName, getItems and
 * toString to build the stored record and its sequence hash.
 */
package com.lorrelix.pay.sdk.publish.api.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class EventItem implements Parcelable {
    private EventType type;
    private Map<String, Object> items;

    public EventItem(EventType type) {
        this.type = type;
        items = new HashMap<>();
    }

    /**
     * Reads in the same order writeToParcel writes, type name first and then the map, so changing
     * one side alone breaks unparceling.
     */
    private EventItem(Parcel in) {
        this.type = EventType.valueOf(in.readString());
        items = new HashMap<>();
        in.readMap(items, HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeMap(items);
    }

    public static Creator<EventItem> CREATOR = new Creator<EventItem>() {

        @Override
        public EventItem createFromParcel(Parcel source) {
            return new EventItem(source);
        }

        @Override
        public EventItem[] newArray(int size) {
            return new EventItem[size];
        }
    };

    public String getName() {
        return type.name();
    }

    /**
     * Stores under the key's enum name. Empty strings are dropped, but null and every non-String
     * value are stored, and a repeated key overwrites the earlier value.
     */
    public void addItem(EventKey key, Object value) {
        if (value instanceof String) {
            if (!TextUtils.isEmpty((String) value))
                items.put(key.name(), value);
        } else {
            items.put(key.name(), value);
        }
    }

    public Map<String, Object> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    /**
     * Produces text such as TYPE{k1:v1,k2:v2}, with entries in HashMap iteration order; this text
     * feeds the event's sequence hash.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type.toString());
        sb.append("{");
        boolean flag = true;
        for (String key : items.keySet()) {
            if (!flag) {
                sb.append(",");
            }
            flag = false;
            sb.append(key);
            sb.append(":");
            sb.append(items.get(key));
        }
        sb.append("}");
        return sb.toString();
    }
}
