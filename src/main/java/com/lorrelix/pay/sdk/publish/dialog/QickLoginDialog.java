/*
 * Logs the saved user back in without any typing. onViewCreated checks that a saved user exists,
 * belongs to the current pay app id and has an openid. It then asks the server to check the user's
 * token, using the server's time. An accepted token leads to autoLogin. A server refusal hands the
 * code to AccountManager.isInvalidToken and opens SdkEnterDialog. A network error or a failed time
 * request goes to loginFailure.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeResultCallback;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import retrofit2.Call;

/**
 * Quick login: the saved user of the current pay app is logged in once its token checks out. With no
 * such user, or a token the server refuses, the login hub is shown instead.
 */
public class QickLoginDialog extends SecondBaseDialog {

    @Override
    protected String getContentView() {
        return Rm.layout.quick_login_layout;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        setText(Rm.id.tv_lantarex_game, Rm.string.lantarex_game);
        setText(Rm.id.tv_loading, Rm.string.loading);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first so the views exist before setText and the dialog switch below.
        super.onViewCreated(view, savedInstanceState);
        final User user = AccountManager.getInstance().getUser();
        // All three checks have to pass: a user, the same app id as PaySdk.getPayAppId(), and a
        // non-empty openid. Otherwise the login hub opens and no request is sent.
        if (user == null || !TextUtils.equals(user.getAppid(), PaySdk.getPayAppId()) || TextUtils.isEmpty(user.openid)) {
            toDialog(new SdkEnterDialog());
            return;
        }
        setText(Rm.id.tv_account, user.getDisplayName());
        showNameLong(user);
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int ts) {
                AccountApi.switchHost().checkToken(mContext, ts, user.openid, user.token)
                        .enqueue(new ApiCallback<NoneRspMsg>(mContext, "checkToken") {
                            @Override
                            public void success(NoneRspMsg msg) {
                                autoLogin(user);
                            }

                            @Override
                            protected void error(Call<ServerResponse<NoneRspMsg>> call, int code, String msg, boolean isNetError) {
                                // super.error runs first in both branches, and the branch then
                                // decides what follows.
                                super.error(call, code, msg, isNetError);
                                // A network error goes to loginFailure and the saved user is not
                                // passed to isInvalidToken. Only a reply from the server leads to
                                // the isInvalidToken call and the switch to the hub.
                                if (isNetError) {
                                    loginFailure(code, msg);
                                } else {
                                    AccountManager.getInstance().isInvalidToken(code, user);
                                    toDialog(new SdkEnterDialog());
                                }
                            }
                        });
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failing to get the server time ends the same way as a network error during the
                // token check.
                loginFailure(code, msg);
            }
        });
    }
}
