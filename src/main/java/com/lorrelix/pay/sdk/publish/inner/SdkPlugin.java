/*
 * Hooks PaySdk calls on each plugin at init, resume, pause and destroy, plus an extension command.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.content.Context;

public interface SdkPlugin {
    void onSdkInit(Context context);
    void onSdkResume(Context context);
    void onSdkPause(Context context);
    void onSdkDestroy(Context context);
    Object invokeExtension(String cmd, Object... args);
}
