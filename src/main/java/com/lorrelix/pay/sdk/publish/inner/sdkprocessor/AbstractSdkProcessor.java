/*
 * Base for payment processors that holds the pay way, the sdk type and an initialized flag, and
 * gives each other operation a default that does nothing, returns true or reports unsupported.
 * Subclasses set the type in their constructor and report init results through setInitialized.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.abc.def.ghi.ISelectPayWay;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;

public abstract class AbstractSdkProcessor implements ISdkProcessor {
    private ISelectPayWay.PayWay mPayWay;
    /**
     * Stays at DEFAULT_SDK until setSdkType is called, and getSdkType refuses to hand that value
     * out.
     */
    private int mDefaultSdkType = DEFAULT_SDK;
    private boolean initialized;

    static final int DEFAULT_SDK = -1;

    @Override
    public ISelectPayWay.PayWay getPayWay() {
        return mPayWay;
    }

    @Override
    public void setPayWay(ISelectPayWay.PayWay payWay) {
        mPayWay = payWay;
    }

    @Override
    public int getSdkType() {
        // Reading the type before it is set throws, so a processor needs its type before it is
        // registered or initialized.
        if (mDefaultSdkType == DEFAULT_SDK) {
            throw new RuntimeException("未设置SDK type!");
        }
        return mDefaultSdkType;
    }

    @Override
    public void setSdkType(int type) {
        mDefaultSdkType = type;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void pay(Activity activity, OrderCreateRspMsg rspMsgd, SdkPayListener listener) {

    }

    @Override
    public boolean isSupported() {
        return false;
    }

    /**
     * Returns the value it stores so an init override can end with return setInitialized(result).
     */
    boolean setInitialized(boolean initialized) {
        this.initialized = initialized;
        return initialized;
    }

    @Override
    public boolean init(Application application) {
        return true;
    }

    @Override
    public boolean init(Activity activity, AppSdkConfig config, boolean isFirst) {
        // Calls getSdkType for the log line, so this also throws when no type was set.
        Logger.info(getClass().getSimpleName() + " with type:" + getSdkType() + " init succeed!, isFirst:" + isFirst);
        return true;
    }

    @Override
    public boolean onlyLocal() {
        return false;
    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onDestroy(Context context) {

    }

    @Override
    public void errorHandle(int code, SdkPayListener listener, String msg) {

    }
}
