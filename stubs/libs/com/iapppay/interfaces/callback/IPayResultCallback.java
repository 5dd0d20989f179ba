/* Stand-in for the iAppPay SDK (a billing service not served by any registry): the cashier always answers unpaid. */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
