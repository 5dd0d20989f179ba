/* Stand-in for the iAppPay SDK (a billing service not served by any registry): the cashier always answers unpaid. */
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public final class IAppPay {
    /** Cancel: no cashier is here. Package-private, so only code in this package (tests alone) can change the answer. */
    static int sResultCode = 2;
    static String sSignValue;
    static String sResultInfo = "cancelled: no iAppPay cashier in this build";
    static String sLastTransdata;
    private static String sAppId;
    private static int sOrientation;

    private IAppPay() {
    }

    public static void init(Activity activity, int screenOrientation, String appId) {
        sAppId = appId;
        sOrientation = screenOrientation;
    }

    public static void startPay(Activity activity, String transdata, final IPayResultCallback callback) {
        sLastTransdata = transdata;
        final int code = sAppId == null ? 1010 : sResultCode;
        final String sign = sSignValue;
        final String info = sAppId == null ? "not initialised" : sResultInfo;
        activity.runOnUiThread(() -> callback.onPayResult(code, sign, info));
    }
}
