/*
 * Builds the password change form and a close button. On submit it needs a logged-in user from
 * AccountManager, a non-empty old password and a new one accepted by checkPwd. It then fetches the
 * unix time and sends the user's open id with both trimmed passwords through the host from
 * switchHost(). On success it toasts and passes the same user to loginSuccess.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeResultCallback;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.common.AccountManager;

/**
 * Change the logged-in user's password: old one, new one. A wrong old password is toasted and the
 * dialog stays.
 */
public class ModifyPwdDialog extends SecondBaseDialog {
    private EditText oldPwdEdt;
    private EditText newPwdEdt;

    @Override
    protected String getContentView() {
        return Rm.layout.modify_pwd_layout;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // Drops any click listener on the root view of this dialog's layout.
        view.setOnClickListener(null);
        setText(Rm.id.tv_modify_pwd, Rm.string.modify_pwd);
        oldPwdEdt = (EditText) findViewById(Rm.id.edt_old_pwd);
        newPwdEdt = (EditText) findViewById(Rm.id.edt_new_pwd);
        Button okBtn = (Button) findViewById(Rm.id.btn_ok);
        setHint(oldPwdEdt, Rm.string.input_old_pwd_hint);
        setHint(newPwdEdt, Rm.string.input_new_pwd_hint);
        setText(okBtn, Rm.string.ok);
        setClickListener(findViewById(Rm.id.iv_close), v -> dismiss());
        setClickListener(okBtn, v -> submit());
    }

    private void submit() {
        // The user is read once here, and the same object is used for the request and for
        // loginSuccess after it.
        final User user = AccountManager.getInstance().getUser();
        final String oldPwd = oldPwdEdt.getText().toString().trim();
        final String newPwd = newPwdEdt.getText().toString().trim();
        if (user == null) {
            showLongToast(Rm.string.not_login);
            return;
        }
        if (TextUtils.isEmpty(oldPwd)) {
            showLongToast(Rm.string.input_old_pwd_hint);
            return;
        }
        // Unlike the old password, the new one is checked by checkPwd rather than only for
        // emptiness.
        if (!checkPwd(newPwd)) {
            return;
        }
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int ts) {
                // The request is built inside onSuccess because it needs the fetched time stamp.
                AccountApi.switchHost().modifyPassword(mContext, ts, user.openid, oldPwd, newPwd)
                        .enqueue(new ApiCallback<NoneRspMsg>(mContext, "modifyPassword") {
                            @Override
                            public void success(NoneRspMsg rsp) {
                                showLongToast(Rm.string.modify_pwd_successful);
                                loginSuccess(user);
                            }
                        });
            }
        });
    }
}
