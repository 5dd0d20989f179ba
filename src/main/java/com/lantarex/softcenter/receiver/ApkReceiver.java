/*
 * Receives broadcasts but takes no action, because onReceive has an empty body.
 */
package com.lantarex.softcenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ApkReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
