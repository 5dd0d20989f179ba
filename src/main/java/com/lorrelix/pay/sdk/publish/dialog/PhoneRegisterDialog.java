/*
 * Registers a new account from a phone number, an SMS code and a password. The phone check and the
 * 60-second resend countdown are PhoneLoginDialog's static helpers, so both dialogs behave the
 * same way. The submit button checks the phone, then the code, then the password, and only then
 * calls submit. submit fetches the server time and calls registerAccount with it. A successful
 * reply is treated as a login through handleLoginSuccess.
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
 * Register with a phone number, its SMS code and a password; the new account is logged in.
 */
public class PhoneRegisterDialog extends SecondBaseDialog {
    /**
     * These fields are protected and are filled in initView. submit itself reads none of them and
     * works only from its arguments.
     */
    protected EditText phoneEdt;
    protected EditText codeEdt;
    protected EditText pwdEdt;
    protected Button submitBtn;

    @Override
    protected String getContentView() {
        return Rm.layout.phone_register_layout;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        setText(Rm.id.tv_lantarex_game, Rm.string.register);
        phoneEdt = (EditText) findViewById(Rm.id.edt_phone_number);
        codeEdt = (EditText) findViewById(Rm.id.edt_verification_code);
        pwdEdt = (EditText) findViewById(Rm.id.edt_pwd);
        final Button getCodeBtn = (Button) findViewById(Rm.id.btn_get_code);
        submitBtn = (Button) findViewById(Rm.id.btn_register);
        setHint(phoneEdt, Rm.string.input_phone_hint);
        setHint(codeEdt, Rm.string.input_verification_code_hint);
        setHint(pwdEdt, Rm.string.input_pwd_hint);
        setText(getCodeBtn, Rm.string.get_verification_code);
        setText(submitBtn, Rm.string.register);
        setText(Rm.id.tv_account_login, Rm.string.account_login);
        setClickListener(findViewById(Rm.id.tv_account_login), v -> toDialog(new AccountLoginDialog()));
        setClickListener(getCodeBtn, v -> {
            String phone = PhoneLoginDialog.checkedPhone(this, phoneEdt);
            if (phone != null) {
                // The countdown is tied to this dialog and its button, and it starts only after
                // sendVerification reports success.
                sendVerification(phone, () -> PhoneLoginDialog.countDown(this, getCodeBtn));
            }
        });
        setClickListener(submitBtn, v -> {
            String phone = PhoneLoginDialog.checkedPhone(this, phoneEdt);
            String code = codeEdt.getText().toString().trim();
            String pwd = pwdEdt.getText().toString().trim();
            // The checks stop at the first failure: phone, then an empty code, then checkPwd.
            // submit runs only when all three pass.
            if (phone == null) {
                return;
            }
            if (TextUtils.isEmpty(code)) {
                showLongToast(Rm.string.input_verification_code_hint);
            } else if (checkPwd(pwd)) {
                submit(phone, pwd, code);
            }
        });
    }

    /**
     * Like login in PhoneLoginDialog, the call is made from the time callback because
     * registerAccount needs the server timestamp. The phone number is passed as both string
     * arguments of handleLoginSuccess.
     */
    protected void submit(final String phone, final String pwd, final String code) {
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int ts) {
                AccountApi.switchHost().registerAccount(mContext, ts, phone, pwd, code)
                        .enqueue(new ApiCallback<UserCommRsp>(mContext, "registerAccount") {
                            @Override
                            public void success(UserCommRsp rsp) {
                                handleLoginSuccess(rsp, phone, phone);
                            }
                        });
            }
        });
    }
}
