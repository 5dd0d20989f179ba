package com.lorrelix.pay.sdk.publish.api;

/**
 * Result of the big-data host's time request.
 */
public interface TimestampListener {
    void unixTime(boolean success, int unix);
}
