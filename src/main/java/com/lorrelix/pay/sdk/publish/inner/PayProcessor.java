/*
 * Runs one payment from start to finish. requestPayInfo syncs server time and fetches the pay ways
 * the server offers, which are then shown in an ISelectPayWay dialog. An order is created for the
 * chosen way and handed to the matching SDK processor, and if needed the server is polled until
 * the order settles. Each stage runs in an asynchronous callback that starts the next one. Every
 * failure, cancel or success ends in finishPay, which reports to the PaymentCallback. The stages
 * share sdkList, totalAmount, orderId, tryCount and one reusable progress dialog.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.ISelectPayWay.OnSelectResult;
import com.abc.def.ghi.ISelectPayWay.PayWay;
import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.ToastUtil;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.ApiClient;
import com.lorrelix.pay.sdk.publish.api.TimeResultCallback;
import com.lorrelix.pay.sdk.publish.api.model.ListBean;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderWaitRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.PayWayInfoRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.ISdkProcessor;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkPayListener;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;
import com.lorrelix.pay.sdk.publish.util.AppUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayProcessor {
    /**
     * Candidate SDK ids sent with each request. It starts as every SDK the manager reports, is
     * replaced by the selected way's SDKs, and is pruned after each SDK failure.
     */
    private final List<Integer> sdkList;
    private final String appOrder;
    /**
     * Not final because selecting a discounted pay way reduces it before the order is created.
     */
    private int totalAmount;
    private final String userData;
    private final String goodsName;
    private final PaymentCallback paymentCallback;
    private final WeakReference<Activity> activityRef;
    private ProgressDialog progressDialog;
    /**
     * Null until an order is created, and reset at the start of each attempt.
     */
    private String orderId;
    private long payStartTime;
    /**
     * Set by createOrder and cleared by finishPay. isPaying also treats it as false once 3 seconds
     * have passed since payStartTime.
     */
    private boolean paying;
    /**
     * Counts createOrder attempts across SDK-failure retries.
     */
    private int tryCount = 0;
    /**
     * Created with the no-argument Handler, so it posts to the looper of the thread that ran the
     * constructor.
     */
    private Handler handler;
    private ISelectPayWay payWayDialog;
    private Res res;
    private PayWay selectedPayWay;
    private final boolean forceCash;
    private String subAppId;
    private int subAppTs;
    private String subAppSign;
    private String deviceId;
    /**
     * baseSeconds is the server epoch time from the last sync, and startTime is the local clock at
     * that moment; together they feed elapsedSeconds.
     */
    private int baseSeconds;
    private long startTime;

    // The paying flag expires 3 seconds after the last order attempt
    boolean isPaying() {
        if (System.currentTimeMillis() - payStartTime > 3000) {
            paying = false;
        }
        return paying;
    }

    void setPayWayDialog(ISelectPayWay payWayDialog) {
        this.payWayDialog = payWayDialog;
    }

    /**
     * Replaces any current spinner with a new one that cannot be cancelled and shows the resolved
     * text. Any exception is only logged, so the flow continues without a spinner.
     */
    private void showProgress(String resId) {
        try {
            Activity context = activityRef.get();
            String msg = getText(resId);
            if (progressDialog != null) {
                dismissProgress(true);
            }
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(msg);
            progressDialog.show();
        } catch (Exception e) {
            Logger.debug("dialog error: %s", e.getMessage());
        }
    }

    /**
     * Looks up the resource id for key through Res, creating Res lazily from the activity. An id
     * above zero yields the localized string; otherwise the key itself is returned, so an unknown
     * key is shown as its raw name.
     */
    private String getText(String key) {
        if (res == null) {
            res = Res.getInstance(activityRef.get().getApplicationContext());
        }
        int str = res.getString(key);
        return str > 0 ? activityRef.get().getString(str) : key;
    }

    /**
     * With destroy false, the spinner is hidden but kept, and a later showProgress dismisses and
     * replaces it. With destroy true, the reference is dropped as well. Dismiss failures are
     * logged and ignored.
     */
    private void dismissProgress(boolean destroy) {
        Logger.debug("destroy:" + destroy);
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        if (destroy) {
            progressDialog = null;
        }
    }

    PayProcessor(Activity context,
                 String subAppId,
                 final String appOrder,
                 int totalAmount,
                 String goodsName,
                 String userData,
                 int subAppTs,
                 String subAppSign,
                 boolean forceCash,
                 PaymentCallback paymentCallback,
                 String deviceId) {
        this.activityRef = new WeakReference<>(context);
        this.appOrder = appOrder;
        this.totalAmount = totalAmount;
        this.goodsName = goodsName;
        this.userData = userData;
        this.paymentCallback = paymentCallback;
        this.forceCash = forceCash;
        this.subAppId = subAppId;
        this.subAppTs = subAppTs;
        this.subAppSign = subAppSign;
        // This list is later cleared, refilled and pruned in place.
        this.sdkList = SdkProcessorManager.getInstance().getBothSdks();
        handler = new Handler();
        if (context != null) {
            res = Res.getInstance(context.getApplicationContext());
        }
        // A device id is derived only when none is passed and a context is available; otherwise
        // the passed value is kept, even if it is empty.
        if (TextUtils.isEmpty(deviceId) && context != null) {
            this.deviceId = DeviceInfoUtil.getDeviceId(context.getApplicationContext());
        } else {
            this.deviceId = deviceId;
        }
    }

    // Server time in seconds, extrapolated from the last fetched server time
    private int elapsedSeconds() {
        // Example: a sync at 1000 s followed by 2,500 ms of local time gives 1000 + 2 = 1002,
        // since the division truncates.
        return baseSeconds + (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    void requestPayInfo() {
        showProgress(Rm.string.get_pay_info);
        // Time must be synced first because every request is stamped with elapsedSeconds, which
        // reads the baseSeconds and startTime set in onSuccess.
        ApiClient.getInstance().syncTime(true, new TimeResultCallback() {
            @Override
            public void onSuccess(int epochSeconds) {
                baseSeconds = epochSeconds;
                startTime = System.currentTimeMillis();
                if (activityRef.get() != null) {
                    ApiClient.getInstance().getPayWayInfo(
                            activityRef.get(),
                            elapsedSeconds(),
                            sdkList,
                            subAppId,
                            deviceId,
                            subAppTs,
                            subAppSign,
                            appOrder, goodsName, userData, totalAmount
                    ).enqueue(createPayWayCallback(activityRef.get()));
                } else {
                    finishPay(orderId, -1, 9999, "activity destroy!", -1);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.error("request pay2 server fail. get time fail");
                // The sync failure's own code and message are passed through unchanged.
                finishPay(orderId, -1, code, msg, -1);
            }
        });

    }

    /**
     * ApiCallback is used as a raw type, so each success payload arrives as Object and is cast to
     * the type this request returns.
     */
    @SuppressWarnings("unchecked")
    private Callback<ServerResponse<ListBean<PayWayInfoRspMsg>>> createPayWayCallback(final Activity activity) {
        return new ApiCallback(activity, "getPayWayInfo") {

            @Override
            public void success(Object data) {
                onPayWaysLoaded((ListBean<PayWayInfoRspMsg>) data);
            }

            @Override
            protected void failure(Call call, Throwable t) {
                Logger.error("request pay2 server fail. exeception message: %s", t.getMessage());
                finishPay(orderId, -1, 1003, "get startPaying info error: " + t.getMessage(), -1);
            }

            @Override
            protected void error(Call call, int code, String errorMsg, boolean isNetError) {
                // Server codes 10001 and 10002 are replaced with localized signature and timestamp
                // messages; any other code keeps the server text. The result is shown as a toast,
                // passed to the base handler and reported with error code 1004.
                switch (code) {
                    case 10001:
                        errorMsg = getText(Rm.string.pay_sign_error);
                        break;
                    case 10002:
                        errorMsg = getText(Rm.string.pay_ts_out);
                        break;
                }
                ToastUtil.showLongToast(activity, errorMsg);
                super.error(call, code, errorMsg, isNetError);
                Logger.error("request pay2 server fail. http %d", code);
                finishPay(orderId, -1, 1004, "get startPaying info error: " + errorMsg, -1);
            }

            // Any exception while building or showing the choices ends the payment with code 1018
            // instead of escaping the callback.
            public void onPayWaysLoaded(ListBean<PayWayInfoRspMsg> listBean) {
                try {
                    showPayWays(listBean, activity);
                } catch (Exception e) {
                    finishPay(orderId, -1, 1018, "show dialog failed:" + e.getMessage(), -1);
                }
            }

        };

    }

    private void showPayWays(ListBean<PayWayInfoRspMsg> listBean, Activity activity) {
        // A dialog injected through setPayWayDialog takes precedence; otherwise the built-in
        // PayWayDialog is created once and kept.
        if (payWayDialog == null) {
            payWayDialog = new PayWayDialog(activity);
        }
        List<PayWay> payWays = new ArrayList<>();
        final SparseArray<PayWayInfoRspMsg> infoByType = new SparseArray<>();
        Map<PayWay, String> discountMsgs = new HashMap<>();
        // Entries whose type maps to no PayWay, or that AppUtil reports as unavailable, are
        // skipped. The rest are kept in server order and indexed by type for lookup after
        // selection.
        for (PayWayInfoRspMsg msg : listBean.mList) {
            PayWay way = PayWay.get(msg.mType);
            if (way != null) {
                if (AppUtil.isPayWayAvailable(activity, way)) {
                    payWays.add(way);
                    infoByType.put(msg.mType, msg);
                    String discountMsg = null;
                    try {
                        // The discount is shown with one decimal, so 85 becomes 8.5 in the
                        // server's format string. A bad format leaves discountMsg null, and the
                        // way is shown without a label.
                        discountMsg = String.format(Locale.CHINA, msg.mDiscountMsg, msg.mDiscount / 10.0f);
                    } catch (Exception e) {
                        Logger.debug("discount msg has error!");
                    }
                    // Only discounts strictly between 0 and 100 are labelled, which is the same
                    // range that reduces the price after selection.
                    if (discountMsg != null && msg.mDiscount > 0 && msg.mDiscount < 100) {
                        discountMsgs.put(way, discountMsg);
                    }
                }
            }
        }
        if (payWays.size() <= 0) {
            finishPay(orderId, -1, 1018, "get startPaying info failed: size<=0", -1);
        } else {
            // The spinner is hidden but not destroyed while the user chooses.
            dismissProgress(false);
            try {
                payWayDialog.showSelectUi(
                        activity,
                        totalAmount,
                        goodsName,
                        payWays,
                        discountMsgs,
                        new OnSelectResult() {
                            @Override
                            public void startPay(PayWay way) {
                                // A null way means the dialog was closed, so the flow ends as a
                                // cancel with result -2.
                                if (way == null) {
                                    finishPay(orderId, -2, 1007, "Close dialog!", -1);
                                } else {
                                    // The selected way's SDKs replace the full candidate list
                                    // before the order is created.
                                    sdkList.clear();
                                    PayWayInfoRspMsg msg = infoByType.get(way.getType());
                                    sdkList.addAll(msg.mSdks);
                                    Logger.debug("the selected startPaying way %s and this way contains %s sdk", way.name(), Arrays.toString(sdkList.toArray()));
                                    selectedPayWay = way;
                                    int dist = msg.mDiscount;
                                    // Example: a price of 999 with discount 85 gives (int)(0.85 ×
                                    // 999) = (int)849.15 = 849; the cast drops the fraction.
                                    if (dist > 0 && dist < 100) {
                                        totalAmount = ((int) ((dist / 100.0f) * totalAmount));
                                    }
                                    createOrder();
                                }
                            }
                        });
            } catch (Exception e) {
                finishPay(orderId, -1, 9999, e.getMessage(), -1);
            }

        }
    }

    private void createOrder() {
        // Ends the flow with 1006 once every candidate SDK has been dropped after failures.
        if (sdkList == null || sdkList.size() < 1) {
            finishPay(orderId, -1, 1006, "not find an available startPaying channel!", -1);
            return;
        }
        // tryCount is checked before it is incremented, so calls one to four proceed and the fifth
        // call is refused with 1017.
        if (tryCount > 3) {
            finishPay(orderId, -1, 1017, "try payment times up to limit!", -1);
            return;
        }
        // Clearing orderId first means a failure before the server replies reports no order id.
        orderId = null;
        tryCount++;
        Logger.debug("pay trying count = " + tryCount);
        paying = true;
        payStartTime = System.currentTimeMillis();
        showProgress(Rm.string.create_order);
        if (activityRef.get() != null) {
            // selectedPayWay is set by the dialog selection before the first createOrder, so
            // getType() is available on every attempt, including SDK-failure retries.
            ApiClient.getInstance().createOrder(
                    elapsedSeconds(),
                    totalAmount,
                    subAppId,
                    appOrder,
                    goodsName,
                    userData,
                    sdkList,
                    forceCash,
                    selectedPayWay.getType(),
                    deviceId,
                    subAppTs,
                    subAppSign)
                    .enqueue(createOrderCallback(activityRef.get()));
        } else {
            finishPay(orderId, -1, 9999, "your activity has destroy", -1);
        }
    }

    @SuppressWarnings("unchecked")
    private Callback<ServerResponse<OrderCreateRspMsg>> createOrderCallback(final Activity activity) {
        return new ApiCallback(activity, "createOrder") {
            @Override
            public void success(Object data) {
                onOrderCreated((OrderCreateRspMsg) data);
            }

            @Override
            protected void failure(Call call, Throwable t) {
                Logger.error("request pay2 server fail. exeception message: %s", t.getMessage());
                finishPay(orderId, -1, 1003, "create order error: " + t.getMessage(), -1);
            }

            @Override
            protected void error(Call call, int code, String errorMsg, boolean isNetError) {
                super.error(call, code, errorMsg, isNetError);
                Logger.error("request pay2 server fail. http %d", code);
                finishPay(orderId, -1, 1004, "create order error: " + errorMsg, -1);
            }

            public void onOrderCreated(OrderCreateRspMsg data) {
                // orderId is stored before the hand-off, so every later finishPay in this attempt
                // reports it.
                orderId = data.orderId;
                startSdkPay(activity, data);
            }
        };
    }

    private void startSdkPay(final Activity activity, final OrderCreateRspMsg order) {
        Logger.debug("request pay2 success. sdk %d", order.sdk);
        // The server's order names the SDK to use. One that is missing or not initialized ends the
        // flow with 1007.
        ISdkProcessor sdkProcessor = SdkProcessorManager.getInstance().getProcessor(order.sdk);
        if (sdkProcessor == null || !sdkProcessor.isInitialized()) {
            finishPay(orderId, -1, 1007, "no match sdk", -1);
        } else {
            // The spinner is hidden while the SDK runs; onSdkResult may show a new one.
            dismissProgress(false);
            if (selectedPayWay != null) {
                sdkProcessor.setPayWay(selectedPayWay);
            }
            try {
                sdkProcessor.pay(activity, order, new SdkPayListener() {
                    @Override
                    public void onResult(final int sdkResult, final int errorCode, final int subCode, final String errorMsg) {
                        // Results are always handled on the main thread
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            onSdkResult(sdkResult, errorCode, subCode, errorMsg, order);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onSdkResult(sdkResult, errorCode, subCode, errorMsg, order);
                                }
                            });
                        }
                    }
                });
            } catch (final Exception e) {
                // Only exceptions thrown synchronously by pay reach here. They end the flow with
                // 9999 and a message naming channel, way, error and amount.
                String errMsg = new StringBuilder("Error Detail:")
                        .append("\n\tPay Channel:").append(order.sdk)
                        .append("\n\tPay Way:").append(selectedPayWay == null ? "null" : selectedPayWay)
                        .append("\n\tMessage:").append(e.getMessage())
                        .append("\n\tPay Amount:").append(order.amount)
                        .toString();
                finishPay(orderId, -1, 9999, errMsg, -1);
            }
        }
    }

    private void onSdkResult(int sdkResult, int errorCode, int subCode, String errorMsg, OrderCreateRspMsg order) {
        // Result 0 is success, -2 is a user cancel passed through with its codes, and any other
        // value counts as a failed SDK.
        switch (sdkResult) {
            case 0:
                // When the order needs no server check, success is reported at once; otherwise the
                // server is polled with a 3-second budget under a check spinner.
                if (order.noCheckOrder) {
                    finishPay(order.orderId, 0, 0, "success", -1);
                } else {
                    waitOrder(order, 3);
                    showProgress(Rm.string.check_order);
                }
                break;
            case -2:
                finishPay(orderId, sdkResult, errorCode, errorMsg, subCode);
                break;
            default:
                // Drop the failed sdk and retry with the remaining ones
                sdkList.remove(order.sdk);
                // The retry is bounded by tryCount and by the empty-list check in createOrder.
                createOrder();
                break;
        }
    }

    private void waitOrder(final OrderCreateRspMsg order, final int waitSeconds) {
        // now is taken before the request, so the round trip counts against the budget in
        // retryWaitOrder.
        final long now = System.currentTimeMillis();
        // A budget of zero or less ends the poll with timeout code 1013.
        if (waitSeconds <= 0) {
            finishPay(order.orderId, -1, 1013, "wait order timeout!", -1);
        } else {
            Call<ServerResponse<OrderWaitRspMsg>> call = ApiClient.getInstance()
                    .waitOrder(elapsedSeconds(), order.orderId, 5);
            call.enqueue(new Callback<ServerResponse<OrderWaitRspMsg>>() {
                @Override
                public void onResponse(Call<ServerResponse<OrderWaitRspMsg>> call, Response<ServerResponse<OrderWaitRspMsg>> response) {
                    // Only HTTP 200 with result 0 is read. Any other response, like a network
                    // failure, is retried while the budget lasts.
                    if (response.code() == 200 && response.body().result == 0) {
                        OrderWaitRspMsg msg = response.body().data;
                        if (msg == null) {
                            finishPay(order.orderId, -1, 1013, "service check result timeout", -1);
                        } else {
                            switch (msg.status) {
                                case 3:
                                    finishPay(order.orderId, -1, 1013, "failed", -1);
                                    break;
                                case 2:
                                case 4:
                                case 10:
                                    finishPay(order.orderId, 0, 0, "success", -1);
                                    break;
                                case 1:
                                case 254:
                                    // Order still pending: poll again
                                    retryWaitOrder(order, waitSeconds, now);
                                    break;
                                case 255:
                                    // Status 255 is reported as a cancel, with result -2.
                                    finishPay(order.orderId, -2, -1, "user canceled", -1);
                                    break;
                            }
                        }
                    } else {
                        retryWaitOrder(order, waitSeconds, now);
                    }
                }

                @Override
                public void onFailure(Call<ServerResponse<OrderWaitRspMsg>> call, Throwable t) {
                    Logger.debug("waitOrder exception %s", t.getMessage());
                    retryWaitOrder(order, waitSeconds, now);
                }
            });
            Logger.debug("begin wait order %s", order.orderId);
        }
    }

    private void retryWaitOrder(OrderCreateRspMsg order, int waitSeconds, long requestTime) {
        // This pause blocks the thread that delivered the response before the next query.
        SystemClock.sleep(300);
        // The budget drops by the seconds since this query started, rounded up, including the 300 ms
        // pause. For example, 3 seconds with a 1.4 s round leaves 1. At zero or below, waitOrder
        // reports a timeout.
        long diff = waitSeconds - (System.currentTimeMillis() - requestTime + 999) / 1000;
        int customTimeout = (int) diff;
        Logger.debug("Check startPaying order, after %d second finish!", customTimeout);
        waitOrder(order, customTimeout);
    }

    /**
     * Final step for every path: clears the paying flag, destroys the spinner and calls the
     * callback, passing subCode before errorMsg.
     */
    public void finishPay(String orderId, int sdkResult, int errorCode, String errorMsg, int subCode) {
        paying = false;
        dismissProgress(true);
        paymentCallback.onPayFinished(orderId, sdkResult, errorCode, subCode, errorMsg);
    }

    /**
     * Tears down the spinner without reporting a result.
     */
    void dismissAll() {
        dismissProgress(true);
    }
}
