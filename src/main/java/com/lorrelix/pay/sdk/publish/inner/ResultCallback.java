/*
 * Passes a finished payment on to the app's PayResultListener. A failed payment is also recorded
 * as a trace, and the recorded traces are uploaded before the listener hears about it. The
 * listener and the trace logger are each optional: a null one is skipped.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.content.Context;

import com.abc.def.ghi.PayResultListener;
import com.lorrelix.pay.sdk.publish.inner.bean.TraceJson;

/**
 * Hands a finished payment to the app's listener; a failed one is also traced and the traces uploaded.
 */
public class ResultCallback implements PaymentCallback {
    private final PayResultListener listener;
    private final Context context;
    private final TraceLogger traceLogger;

    public ResultCallback(PayResultListener listener, Context context, TraceLogger traceLogger) {
        this.listener = listener;
        this.context = context;
        this.traceLogger = traceLogger;
    }

    @Override
    public void onPayFinished(String orderId, int sdkResult, int errorCode, int subCode, String msg) {
        // Only sdkResult -1 is traced. A result of 0 or -2 goes straight to the listener.
        if (sdkResult == -1 && traceLogger != null) {
            traceLogger.addTrace(new TraceJson("Pay", msg, sdkResult, errorCode, subCode, orderId));
            traceLogger.uploadTraces(context, 0);
        }
        if (listener != null) {
            // subCode is not passed to the listener and appears only in the trace. The listener is
            // called whether or not tracing happened.
            listener.onPayResult(orderId, sdkResult, errorCode, msg);
        }
    }
}
