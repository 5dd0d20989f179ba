package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Activity;

/**
 * Told when an SDK dialog comes into view (true) and when it is dismissed (false).
 */
public interface DialogLifeListener {
    void intoView(boolean visible, Activity activity);
}
