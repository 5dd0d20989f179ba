/*
 * Logs a user in with a phone number and an SMS code. The get-code button checks the number, asks
 * sendVerification to send a code, and locks itself for 60 seconds once that succeeds. The login
 * button checks the number and the code, fetches the server time, and calls mobileLogin with that
 * time. A successful reply goes to handleLoginSuccess. checkedPhone and countDown are static, so
 * PhoneRegisterDialog uses the same checks and the same countdown.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.utils.CountDownTimerUtil;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeResultCallback;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.util.PasswordUtil;

/**
 * Log in with a phone number and the SMS code sent to it.
 */
public class PhoneLoginDialog extends SecondBaseDialog {
    /**
     * These three views are set in initView, and the click handlers use them later. They are null
     * until initView has run.
     */
    private EditText phoneEdt;
    private EditText codeEdt;
    private Button getCodeBtn;

    @Override
    protected String getContentView() {
        return Rm.layout.phone_login_layout;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        setText(Rm.id.tv_lantarex_game, Rm.string.phone_login);
        phoneEdt = (EditText) findViewById(Rm.id.edt_phone_number);
        codeEdt = (EditText) findViewById(Rm.id.edt_verification_code);
        getCodeBtn = (Button) findViewById(Rm.id.btn_get_code);
        Button loginBtn = (Button) findViewById(Rm.id.btn_login);
        setHint(phoneEdt, Rm.string.input_phone_hint);
        setHint(codeEdt, Rm.string.input_verification_code_hint);
        setText(getCodeBtn, Rm.string.get_verification_code);
        setText(loginBtn, Rm.string.login_game);
        setText(Rm.id.tv_account_login, Rm.string.account_login);
        setClickListener(findViewById(Rm.id.tv_account_login), v -> toDialog(new AccountLoginDialog()));
        setClickListener(getCodeBtn, v -> {
            // checkedPhone has already shown a toast when it returns null, so nothing more is
            // needed here.
            String phone = checkedPhone(this, phoneEdt);
            if (phone != null) {
                // The countdown starts only from sendVerification's completion callback. A failed
                // send leaves the button clickable.
                sendVerification(phone, () -> countDown(this, getCodeBtn));
            }
        });
        setClickListener(loginBtn, v -> login());
    }

    private void login() {
        // The code is read before the phone is checked, but it is used only after the phone
        // passes. An empty phone therefore shows the phone toast, not the code toast.
        final String phone = checkedPhone(this, phoneEdt);
        final String code = codeEdt.getText().toString().trim();
        if (phone == null) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showLongToast(Rm.string.input_verification_code_hint);
            return;
        }
        // The login call needs the server's Unix time, so it runs only from the time callback's
        // onSuccess.
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int ts) {
                AccountApi.switchHost().mobileLogin(mContext, ts, phone, code)
                        .enqueue(new ApiCallback<UserCommRsp>(mContext, "mobileLogin") {
                            @Override
                            public void success(UserCommRsp rsp) {
                                // The checked phone number is passed as both string arguments of
                                // handleLoginSuccess.
                                handleLoginSuccess(rsp, phone, phone);
                            }
                        });
            }
        });
    }

    /** The typed phone number, or null after a toast when it is empty or invalid. */
    static String checkedPhone(BaseFragmentDialog dialog, EditText phoneEdt) {
        String phone = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            dialog.showLongToast(Rm.string.input_phone_hint);
            return null;
        }
        if (!PasswordUtil.isValidPhone(phone)) {
            dialog.showLongToast(Rm.string.incorrect_phone_alter);
            return null;
        }
        return phone;
    }

    /** After a code was sent: the button waits 60 s before it can send again. */
    static void countDown(final BaseFragmentDialog dialog, final Button button) {
        // The button stays unclickable for the whole count, and only onFinish makes it clickable
        // again.
        button.setClickable(false);
        new CountDownTimerUtil(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                button.setTextColor(dialog.getColor(Rm.color.light_gray));
                // Integer division drops the milliseconds: for example, l = 59400 gives 59,
                // followed by the resend text.
                button.setText(l / 1000 + dialog.getResString(Rm.string.resend));
            }

            @Override
            public void onFinish() {
                // The text, the colour and clickability are all restored, so the button is back to
                // how initView set it up.
                button.setText(dialog.getResString(Rm.string.get_verification_code));
                button.setTextColor(dialog.getColor(Rm.color.text_light));
                button.setClickable(true);
            }
        }.start();
    }
}
