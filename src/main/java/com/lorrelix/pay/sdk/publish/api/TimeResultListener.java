/*
 * Receives whether a time request succeeded, and the unix time.
 */
package com.lorrelix.pay.sdk.publish.api;

public interface TimeResultListener {
    void onTimeResult(boolean ok, int unixtime);
}
