/*
 * Callback for a view to hand over a window token with its context and package.
 */
package com.lorrelix.pay.sdk.publish.widget;

import android.content.Context;
import android.os.IBinder;

public interface WindowAttachListener {
    void attachToWindow(Context context, IBinder applicationWindowToken, int instanceCount, String packageName);
}
