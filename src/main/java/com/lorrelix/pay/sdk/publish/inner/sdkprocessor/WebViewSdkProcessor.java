/*
 * Pays through a web page: pay takes the URL from the order's sdk info, opens WebPayActivity for a
 * result and registers itself with PaySdk as the activity result handler. onActivityResult then
 * turns the returned error code into a listener result. The request code and listener stored by
 * pay are the state onActivityResult depends on. The handler is cleared after a handled result, on
 * destroy and on any init after the first.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.WebPayActivity;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.inner.ActivityResultListener;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import java.util.Random;

public class WebViewSdkProcessor extends AbstractSdkProcessor implements ActivityResultListener {

    private int             mRequestCode;
    private SdkPayListener  mPayListener;

    /**
     * Needs no configuration, so it counts as initialized from construction, and onlyLocal
     * returning true puts its type in the manager's both list at registration.
     */
    WebViewSdkProcessor(int sdkType) {
        setSdkType(sdkType);
        setInitialized(true);
    }

    @Override
    public boolean onlyLocal() {
        return true;
    }

    @Override
    public boolean init(Activity activity, AppSdkConfig config, boolean isFirst) {
        super.init(activity, config, isFirst);
        if (!isFirst) {
            PaySdk.setActivityResultHandler((ActivityResultListener) null);
        }
        return true;
    }

    @Override
    public void pay(Activity activity, OrderCreateRspMsg orderCreateRspMsg, SdkPayListener payListener) {
        // A missing order or sdk info is reported as error 1004 before any activity is started.
        if (orderCreateRspMsg == null || orderCreateRspMsg.sdkInfo == null) {
            payListener.onResult(-1, 1004, -1, "Response params is empty.");
            return;
        }

        Context context = activity.getApplicationContext();
        String payUrl = orderCreateRspMsg.sdkInfo.get("extra_pay_url");

        if (TextUtils.isEmpty(payUrl)) {
            payListener.onResult(-1, 1004, -1, "Failed to find valid payment URL.");
            return;
        }

        mPayListener = payListener;
        // Open web page.
        mRequestCode = new Random().nextInt(100) + 1000;
        Intent intent = new Intent(context, WebPayActivity.class);
        intent.putExtra("extra_pay_url", payUrl);
        // Type 3 uses the js_bind_object_key binding, and any other type, such as 19, uses
        // AndroidFunction.
        String jsBindKey = getSdkType() == 3 ?
                "js_bind_object_key" : "AndroidFunction";
        intent.putExtra("extra_js_bind", jsBindKey);
        activity.startActivityForResult(intent, mRequestCode);
        PaySdk.setActivityResultHandler(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each pay overwrites mRequestCode, so a result carrying an earlier call's code is
        // ignored.
        if (requestCode != mRequestCode) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            String msg = data.getStringExtra("result_msg");
            // A missing error_code extra reads as 0 and counts as success.
            int code = data.getIntExtra("error_code", 0);

            if (code == 0) {
                Logger.debug("dx success");
                mPayListener.onResult(0, -1, -1, "success");
            } else {
                Logger.error("dx fail. code %d msg %s", code, msg);
                errorHandle(code, mPayListener, msg);
            }
            PaySdk.setActivityResultHandler((ActivityResultListener) null);
        }
    }

    @Override
    public void errorHandle(int code, SdkPayListener listener, String msg) {
        // Only -2 is reported as a cancel, and every other code becomes error 1003 with the raw
        // code dropped.
        switch (code) {
            case -2:
                listener.onResult(-2, -1, -1, "用户取消");
                break;
            default:
                listener.onResult(-1, 1003, -1, "支付失败");
                break;
        }
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        PaySdk.setActivityResultHandler((ActivityResultListener) null);
    }
}
