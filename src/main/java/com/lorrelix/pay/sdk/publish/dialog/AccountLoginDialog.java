/*
 * Builds the account login form from Rm resources, prefills the account when the arguments carry
 * one, and links to the phone register and phone login dialogs. On submit it checks that both
 * fields are non-empty and fetches the current unix time. It then sends that time with the trimmed
 * account and password through the host chosen by switchHost(), and a successful response goes to
 * handleLoginSuccess.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeResultCallback;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;

/**
 * Log in with account (phone) and password. A server error is toasted and the dialog stays for another try.
 */
public class AccountLoginDialog extends SecondBaseDialog {
    /**
     * Argument key whose string, when non-empty, prefills the account field.
     */
    public static final String ACCOUNT = "account";
    private EditText accountEdt;
    private EditText pwdEdt;

    @Override
    protected String getContentView() {
        return Rm.layout.account_login_layout;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        setText(Rm.id.tv_lantarex_game, Rm.string.account_login);
        accountEdt = (EditText) findViewById(Rm.id.edt_account);
        pwdEdt = (EditText) findViewById(Rm.id.edt_pwd);
        Button loginBtn = (Button) findViewById(Rm.id.btn_login);
        setHint(accountEdt, Rm.string.input_phone_hint);
        setHint(pwdEdt, Rm.string.input_pwd_hint);
        setText(loginBtn, Rm.string.login_game);
        setText(Rm.id.tv_register, Rm.string.go_register);
        setText(Rm.id.tv_other_account_login, Rm.string.phone_login);
        // The bundle is read directly, so it must not be null.
        String account = bundle.getString(ACCOUNT);
        if (!TextUtils.isEmpty(account)) {
            accountEdt.setText(account);
        }
        setClickListener(findViewById(Rm.id.tv_register), v -> toDialog(new PhoneRegisterDialog()));
        setClickListener(findViewById(Rm.id.tv_other_account_login), v -> toDialog(new PhoneLoginDialog()));
        setClickListener(loginBtn, v -> login());
    }

    private void login() {
        // Both values are trimmed, so whitespace-only input counts as empty and is toasted with
        // the matching hint.
        final String account = accountEdt.getText().toString().trim();
        final String pwd = pwdEdt.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showLongToast(Rm.string.input_phone_hint);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showLongToast(Rm.string.input_pwd_hint);
            return;
        }
        // The login call needs the time stamp, so it is sent only from the time callback's
        // onSuccess.
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int ts) {
                AccountApi.switchHost().login(mContext, ts, account, pwd)
                        .enqueue(new ApiCallback<UserCommRsp>(mContext, "accountLogin") {
                            @Override
                            public void success(UserCommRsp rsp) {
                                handleLoginSuccess(rsp, account, account);
                            }
                        });
            }
        });
    }
}
