package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;

import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;

/**
 * Holds the arguments of a pay call that had to wait for SDK initialization. It replays that call
 * once initialization succeeds.
 */
class PayInitListener implements InitListener {
    private Activity activity;
    private String appId;
    private String appSecret;
    private int channelId;
    private String userId;
    private PayResultListener resultListener;
    private boolean sandboxMode;
    private String extraInfo;
    private String notifyUrl;
    private int payType;
    private String payExtra;

    PayInitListener(
            Activity activity,
            String appId,
            String appSecret,
            int channelId,
            String userId,
            String extraInfo,
            boolean sandboxMode,
            String notifyUrl,
            int payType,
            String payExtra
    ) {
        this.activity = activity;
        this.appId = appId;
        this.appSecret = appSecret;
        this.channelId = channelId;
        this.userId = userId;
        this.sandboxMode = sandboxMode;
        this.extraInfo = extraInfo;
        this.notifyUrl = notifyUrl;
        this.payType = payType;
        this.payExtra = payExtra;
    }

    public void setResultListener(PayResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void onInitResult(boolean success, int resultCode, String msg) {
        // The in-progress flag is cleared first, so the replayed pay call is not refused as a
        // duplicate.
        PaySdk.payInProgress = false;
        // A failed initialization with no listener set ends silently.
        if (!success && resultListener != null) {
            resultListener.onPayResult(null, -1, 1000, "Please initialized sdk in the application and the activity before use.");
        } else if (success) {
            PaySdk.pay(activity, appId, appSecret, channelId, userId, extraInfo, resultListener,
                    sandboxMode, notifyUrl, payType, payExtra);
        }
    }
}
