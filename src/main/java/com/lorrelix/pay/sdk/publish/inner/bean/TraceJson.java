/*
 * Carries one trace record of a payment step: a stage name, result, error and third codes, an
 * order id and a message, each reachable through its public field or a getter and setter pair.
 */
package com.lorrelix.pay.sdk.publish.inner.bean;

public class TraceJson {
    public String mStage;
    public int mResultCode;
    public int mErrorCode;
    public int mThirdCode;
    public String mOrderId;
    public String mMsg;

    /**
     * Arguments come in a different order from the fields, with the message second and the three
     * codes after it, so new TraceJson("s", "m", 0, 1005, 4001, "o") stores 4001 as the third
     * code.
     */
    public TraceJson(String stage, String msg, int result, int errorCode, int thirdCode, String orderId) {
        mStage = stage;
        mResultCode = result;
        mErrorCode = errorCode;
        mOrderId = orderId;
        mThirdCode = thirdCode;
        mMsg = msg;
    }

    /**
     * Leaves every code at 0 and both strings at null until the setters fill them.
     */
    public TraceJson() {}

    public int getThirdCode() {
        return mThirdCode;
    }

    public void setThirdCode(int thirdCode) {
        mThirdCode = thirdCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public String getStage() {
        return mStage;
    }

    public void setStage(String stage) {
        mStage = stage;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as the text null, so a partly filled record
        // still renders.
        return "TraceJson{" +
                "mStage='" + mStage + '\'' +
                ", mResultCode=" + mResultCode +
                ", mErrorCode=" + mErrorCode +
                ", mThirdCode=" + mThirdCode +
                ", mOrderId='" + mOrderId + '\'' +
                ", mMsg='" + mMsg + '\'' +
                '}';
    }
}
