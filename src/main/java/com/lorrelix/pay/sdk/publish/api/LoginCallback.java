package com.lorrelix.pay.sdk.publish.api;

import android.content.Context;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.common.AccountManager;

import retrofit2.Call;

/**
 * Callback of a login with a saved user's token: a server answer that the token is no longer
 * valid drops that user from the saved list.
 */
public abstract class LoginCallback extends ApiCallback<UserCommRsp> {
    private final User user;

    public LoginCallback(Context context, User user) {
        super(context, "login");
        this.user = user;
    }

    @Override
    protected void error(Call<ServerResponse<UserCommRsp>> call, int errorCode, String message, boolean isNetError) {
        super.error(call, errorCode, message, isNetError);
        if (!isNetError && user != null) {
            AccountManager.getInstance().isInvalidToken(errorCode, user);
        }
    }
}
