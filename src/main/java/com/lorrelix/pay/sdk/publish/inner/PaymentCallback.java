package com.lorrelix.pay.sdk.publish.inner;

/**
 * The end of a payment: sdkResult 0 paid, -1 failed, -2 cancelled; errorCode and subCode tell why.
 */
public interface PaymentCallback {
    void onPayFinished(String orderId, int sdkResult, int errorCode, int subCode, String msg);
}
