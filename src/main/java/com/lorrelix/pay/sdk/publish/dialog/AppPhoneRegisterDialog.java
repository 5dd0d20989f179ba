/*
 * Reuses the phone register dialog and, when the arguments set "isSoftKeyboard", switches it to
 * its own title and button text. In that mode submit fetches the unix time and resets the password
 * with phone, new password and SMS code. On success it runs a second time fetch and logs in with
 * the same phone and password, finishing in handleLoginSuccess.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.os.Bundle;
import android.view.View;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeResultCallback;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;

/**
 * The app's phone dialog: registers, or with "isSoftKeyboard" (forgot password) sets a new password
 * by SMS code and then logs in with it.
 */
public class AppPhoneRegisterDialog extends PhoneRegisterDialog {
    private boolean forgetPass;

    @Override
    protected void initView(View view, Bundle bundle) {
        super.initView(view, bundle);
        // A missing key reads as false, so plain registration is the default; the bundle must not
        // be null.
        forgetPass = bundle.getBoolean("isSoftKeyboard");
        if (forgetPass) {
            setText(Rm.id.tv_lantarex_game, Rm.string.retrieve_password);
            setText(submitBtn, Rm.string.ok);
        }
    }

    @Override
    protected void submit(final String phone, final String pwd, final String code) {
        // Registration keeps the parent's submit unchanged.
        if (!forgetPass) {
            super.submit(phone, pwd, code);
            return;
        }
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int ts) {
                AccountApi.switchHost().retrievePassword(mContext, ts, phone, pwd, code)
                        .enqueue(new ApiCallback<NoneRspMsg>(mContext, "retrievePassword") {
                            @Override
                            public void success(NoneRspMsg rsp) {
                                login(phone, pwd);
                            }
                        });
            }
        });
    }

    /**
     * Fetches a fresh time stamp instead of reusing the one from the reset call.
     */
    private void login(final String phone, final String pwd) {
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int ts) {
                AccountApi.switchHost().login(mContext, ts, phone, pwd)
                        .enqueue(new ApiCallback<UserCommRsp>(mContext, "accountLogin") {
                            @Override
                            public void success(UserCommRsp rsp) {
                                handleLoginSuccess(rsp, phone, phone);
                            }
                        });
            }
        });
    }
}
