package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.abc.def.ghi.ISelectPayWay;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;

public interface ISdkProcessor {

    /**
     * 获取该sdkprocessor对应的PayWay
     * @return 该sdkprocessor对应的PayWay
     */
    ISelectPayWay.PayWay getPayWay();

    /**
     * 设置该sdkprocessor对应的PayWay
     * @param payWay
     */
    void setPayWay(ISelectPayWay.PayWay payWay);

    /**
     * 获取sdkType
     * @return  返回sdkType
     */
    int getSdkType();

    /**
     * 设置sdkType
     * @param type type
     */
    void setSdkType(int type);

    /**
     * 是否已经完成初始化
     * @return true if init.
     */
    boolean isInitialized();

    /**
     *
     * @param activity          上下文
     * @param orderCreateRspMsg 订单信息
     * @param payListener       支付回调
     */
    void pay(Activity activity, OrderCreateRspMsg orderCreateRspMsg, SdkPayListener payListener);

    /**
     * 该sdk是否受支持
     * @return true 该sdk受支持。
     */
    boolean isSupported();

    /**
     * 初始化该sdk信息
     * @param application
     * @return true if init success.
     */
    boolean init(Application application);

    boolean init(Activity activity, AppSdkConfig config, boolean isFirst);

    boolean onlyLocal();

    void onPause(Context context);

    void onResume(Context context);

    void onDestroy(Context context);

    void errorHandle(int code, SdkPayListener listener, String msg);
}
