/*
 * Reads an app id and a key pair from the sdk config, starts the IAppPay SDK in the activity's
 * current orientation and sends orders through it. pay signs the order with the private key, and
 * the result callback checks the returned signature with the public key before reporting success.
 * Every other outcome goes through errorHandle, which maps the SDK code onto the listener's
 * result, error and third codes.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.abc.def.ghi.Utils;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.util.ConfigEntry;
import com.lorrelix.pay.sdk.publish.util.ConfigInjector;

public class IAppPaySdkProcessor extends AbstractSdkProcessor {

    /**
     * These three fields are set only by ConfigInjector.injectConfigs during init.
     */
    @ConfigEntry(key = "APP_ID", required = true)
    private String mAppId;

    @ConfigEntry(key = "PUBLIC_KEY", required = true)
    private String mPublicKey;

    @ConfigEntry(key = "PRIVATE_KEY", required = true)
    private String mPrivateKey;

    public IAppPaySdkProcessor(Integer sdkType) {
        setSdkType(sdkType);
    }

    @Override
    public boolean init(Activity activity, AppSdkConfig config, boolean isFirst) {
        super.init(activity, config, isFirst);
        // A false return from the injector marks the processor uninitialized and skips starting
        // the SDK.
        if (!ConfigInjector.injectConfigs(this, config)) {
            return setInitialized(false);
        }
        // Landscape is the default and only a portrait configuration switches it, so an undefined
        // or square orientation also starts in landscape.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        int requestOrientation = activity.getResources().getConfiguration().orientation;
        if (requestOrientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        IAppPay.init(activity, orientation, mAppId);
        return setInitialized(true);
    }

    @Override
    public void pay(Activity activity, OrderCreateRspMsg rspMsgd, final SdkPayListener listener) {
        IAppPayOrderUtils payOrderUtils = new IAppPayOrderUtils();
        payOrderUtils.setAppid(mAppId);
        payOrderUtils.setWaresid(rspMsgd.goodsId);
        payOrderUtils.setWaresname(rspMsgd.goodsName);
        payOrderUtils.setCporderid(rspMsgd.orderId);
        payOrderUtils.setAppuserid(Utils.subString(rspMsgd.uuid, 31));
        // The amount is in hundredths, so an amount of 199 becomes a price of 1.99.
        payOrderUtils.setPrice(rspMsgd.amount * 1.0 / 100);
        payOrderUtils.setNotifyurl(rspMsgd.notifyAddr);

        String transdata = payOrderUtils.getTransdata(mPrivateKey);

        Logger.debug(transdata);


        IAppPay.startPay(activity, transdata, new IPayResultCallback() {
            @Override
            public void onPayResult(int resultCode, String signvalue,
                    String resultInfo) {
                // Success only when the signature of the result checks out
                if (resultCode == 0 && IAppPayOrderUtils.checkPayResult(signvalue, mPublicKey)) {
                    listener.onResult(0, -1, -1, "success");
                } else {
                    Logger.error("dx fail. code %d msg %s", resultCode, resultInfo);
                    errorHandle(resultCode, listener, resultInfo);
                }
            }

        });
    }

    @Override
    public void errorHandle(int code, SdkPayListener listener, String msg) {
        int errorCode = 9999;
        switch (code) {
            case 2:
                // Code 2 is reported as result -2 with no error code or third code.
                listener.onResult(-2, -1, -1, "付费失败！原因：" + code + ":" + msg);
                break;
            // 1010 and 4001 are reported as error 1005, everything else as 9999
            case 1010:
            case 4001:
                errorCode = 1005;
            default:
                // The raw SDK code is passed as the third code: code 4001 gives result -1, error
                // 1005 and third code 4001, while code 7 gives result -1, error 9999 and third
                // code 7.
                listener.onResult(-1, errorCode, code, "付费失败！原因：" + code + msg);
                break;
        }
    }
}
