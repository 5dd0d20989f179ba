/*
 * Waits for SDK initialization to finish, then either reports an init failure or retries a payment
 * with the arguments captured at construction. The constructor stores every pay argument except
 * the result listener, which setResultListener supplies. onInitResult clears PaySdk.payInProgress
 * and, on success, passes all stored values plus that listener to PaySdk.pay.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;

import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;

class PayInitListener implements InitListener {
    private Activity activity;
    private String subAppId;
    private String appOrder;
    private int amount;
    private String goodsName;
    private PayResultListener resultListener;
    private boolean forceCash;
    private String userData;
    private String uuid;
    private int subAppTs;
    private String subAppSign;

    PayInitListener(
            Activity activity,
            String subAppId,
            String appOrder,
            int amount,
            String goodsName,
            String userData,
            boolean forceCash,
            String uuid,
            int subAppTs,
            String subAppSign
    ) {
        this.activity = activity;
        this.subAppId = subAppId;
        this.appOrder = appOrder;
        this.amount = amount;
        this.goodsName = goodsName;
        this.forceCash = forceCash;
        this.userData = userData;
        this.uuid = uuid;
        this.subAppTs = subAppTs;
        this.subAppSign = subAppSign;
    }

    /**
     * Call this before onInitResult fires. Otherwise a failed init is reported to nobody, and a
     * successful one calls PaySdk.pay with a null listener.
     */
    public void setResultListener(PayResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void onInitResult(boolean success, int resultCode, String msg) {
        PaySdk.payInProgress = false;
        // A failure is reported with a null order id, result -1 and error code 1000.
        if (!success && resultListener != null) {
            resultListener.onPayResult(null, -1, 1000, "Please initialized sdk in the application and the activity before use.");
        } else if (success) {
            PaySdk.pay(activity, subAppId, appOrder, amount, goodsName, userData, resultListener,
                    forceCash, uuid, subAppTs, subAppSign);
        }
    }
}
