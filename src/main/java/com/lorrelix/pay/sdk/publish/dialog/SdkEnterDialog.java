/*
 * Entry dialog that offers registration, account login or a one-tap device login, and on open
 * tries to resume a stored session. If the saved user belongs to the current pay app id, it shows
 * that user's name, fetches the server time and checks the token. The result then decides between
 * a direct login, a device login, the account list, or keeping the user. The play link and a
 * device-account token failure both go through loginByUuid, which calls fastLogin and hands the
 * response to the shared login helpers in SecondBaseDialog.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeResultCallback;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.pay.sdk.publish.util.AppUtil;

import retrofit2.Call;

public class SdkEnterDialog extends SecondBaseDialog {
    private Button mRegisterBtn;
    private Button mLoginBtn;
    private TextView mPlayTv;
    /**
     * Stored user read in onViewCreated; it stays null when nothing is saved, and the token error
     * path reads it again.
     */
    private User mUser = null;

    @Override
    public String getContentView() {
        return Rm.layout.sdk_enter_layout;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mRegisterBtn = (Button) findViewById(Rm.id.btn_register);
        mLoginBtn = (Button) findViewById(Rm.id.btn_login);
        mPlayTv = (TextView) findViewById(Rm.id.tv_play);
        // Runs after the lookups above because it sets text on the fields they assign.
        setTextViewLan();
    }


    private void setTextViewLan(){
        setText(Rm.id.tv_lantarex_game,Rm.string.lantarex_game);
        setText(mRegisterBtn,Rm.string.register);
        setText(mLoginBtn,Rm.string.login);
        setText(mPlayTv,Rm.string.play);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUser = AccountManager.getInstance().getUser();
        // A session saved under a different app id is ignored, so the dialog just waits for a
        // button press.
        if (mUser != null && TextUtils.equals(mUser.getAppid(), PaySdk.getPayAppId())) {
            showNameShort(mUser);
            verifyToken(mUser);
        }
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog(new PhoneRegisterDialog());
            }
        });
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog(new AccountListLoginDialog());
            }
        });
        mPlayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast shows the device uuid before the request is sent; showPhone masks it
                // only if it matches the mobile number pattern.
                showPhoneShort(getActivity(), AppUtil.getUuid(getActivity()));
                loginByUuid();
            }
        });
    }

    /**
     * The token check needs a server timestamp, so checkToken is issued only inside the time
     * callback's onSuccess.
     */
    private void verifyToken(final User u) {
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int ts) {
                AccountApi.switchHost().checkToken(mContext, ts, u.openid, u.token)
                        .enqueue(new ApiCallback<NoneRspMsg>(mContext, "checkToken") {
                            @Override
                            public void success(NoneRspMsg msg) {
                                // A valid token logs in with the stored user as it is, without
                                // saving it again.
                                autoLogin(u);
                            }

                            @Override
                            protected void error(Call<ServerResponse<NoneRspMsg>> call, int code, String msg, boolean isNetError) {
                                super.error(call, code, msg, isNetError);
                                // Device accounts, whose account equals the device id, are
                                // re-created through fastLogin on any error; isInvalidToken is
                                // called here but its boolean result is not used.
                                if (mUser.account.equals(DeviceInfoUtil.getDeviceId(mContext))){
                                    AccountManager.getInstance().isInvalidToken(code,u);
                                    loginByUuid();
                                }else if (!isNetError && AccountManager.getInstance().isInvalidToken(code,u)) {
                                    toDialog(new AccountListLoginDialog());
                                }else {
                                    loginSuccess(u);
                                }
                            }
                        });
            }
        });
    }

    private void loginByUuid() {
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int ts) {
                AccountApi.switchHost().fastLogin(mContext, ts)
                        .enqueue(new ApiCallback<UserCommRsp>(mContext, "fastLogin") {
                            @Override
                            public void success(UserCommRsp userCommRsp) {
                                // getUser does not set account, so the value passed on is whatever
                                // a new User holds; the display name is the device uuid.
                                User user = getUser(userCommRsp);
                                handleLoginSuccess(userCommRsp, user.account,user.getDisplayName());
                            }

                            @Override
                            protected void error(Call<ServerResponse<UserCommRsp>> call, int code, String msg, boolean isNetError) {
                                super.error(call, code, msg, isNetError);
                                // loginFailure gets the server code and message after the base
                                // ApiCallback error handling has run.
                                loginFailure(code,msg);
                            }
                        });
            }
        });
    }

}
