package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

/**
 * A pay processor's result: sdkResult 0 paid, -1 failed, -2 cancelled.
 */
public interface SdkPayListener {
    void onResult(int sdkResult, int errorCode, int subCode, String errorMsg);
}
