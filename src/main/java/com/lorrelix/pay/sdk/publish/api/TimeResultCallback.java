/*
 * Turns the boolean time result into onSuccess with the seconds, or onFailure(1001, "get time
 * fail"), whose default does nothing.
 */
package com.lorrelix.pay.sdk.publish.api;

public abstract class TimeResultCallback implements TimeResultListener {

    @Override
    public final void onTimeResult(boolean ok, int unixtime) {
        if(ok) {
            onSuccess(unixtime);
        } else {
            onFailure(1001, "get time fail");
        }
    }

    public abstract void onSuccess(int unixtime);

    public void onFailure(int statusCode, String error) {
    }
}
