package com.abc.def.ghi;

/**
 * Payment result: resultCode 0 paid, -1 failed, -2 cancelled.
 */
public interface PayResultListener {
    void onPayResult(String orderId, int resultCode, int errorCode, String msg);
}
