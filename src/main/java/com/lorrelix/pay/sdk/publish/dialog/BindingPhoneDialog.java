/*
 * Shows a form that binds a phone number and password to the logged-in account. initView runs from
 * the base onCreateView, so it finds the widgets by name, labels them and prepares a spinner
 * before onViewCreated attaches the click handlers. The code button validates the phone number and
 * then fetches server time before the SMS request. On success it disables itself for a countdown.
 * The OK button checks the user, the fields and the password, then runs bindMobile. That call
 * reports its outcome through the base loginSuccess or loginFailure, and both of those dismiss the
 * dialog.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.nodoubleclick.DebounceClick;
import com.lorrelix.pay.sdk.library.utils.CountDownTimerUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeResultCallback;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.util.PasswordUtil;

import retrofit2.Call;

public class BindingPhoneDialog extends SecondBaseDialog {

    private EditText phoneEdt, verificationCodeEdt, editPwd;
    private Button getCodeBtn, okBtn;
    private ImageView closeIv;
    private ProgressDialog progressDialog;
    private CountDownTimerUtil timeCounter;

    @Override
    public String getContentView() {
        return Rm.layout.activity_binding_phone;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        Dialog dialog = getDialog();
        if (dialog != null){
            dialog.setCanceledOnTouchOutside(false);
        }
        // Removes the base class's dismiss-on-tap listener from the root. Together with the line
        // above, stray taps no longer close the form.
        view.setOnClickListener(null);
        closeIv = (ImageView) findViewById(Rm.id.iv_close);
        phoneEdt = (EditText) findViewById(Rm.id.edt_phone_number);
        editPwd = (EditText) findViewById(Rm.id.edt_pwd);
        verificationCodeEdt = (EditText) findViewById(Rm.id.edt_verification_code);
        getCodeBtn = (Button) findViewById(Rm.id.btn_get_code);
        okBtn = (Button) findViewById(Rm.id.btn_ok);
        setTextViewLan();
        initDialog();
    }

    private void initDialog() {
        Activity activity = getActivity();
        if (activity != null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Loading。。。");
        }
    }

    private void setTextViewLan() {
        // Both arguments are names, so the base helper finds the view and then resolves the text
        // from the string name.
        setText(Rm.id.tv_binding_phone, Rm.string.binding_phone);
        setHint(Rm.id.edt_phone_number, Rm.string.input_phone_hint);
        setHint(Rm.id.edt_pwd, Rm.string.input_pwd_hint);
        // The verification code hint is drawn at 12 dp regardless of the field's own text size.
        setHint(Rm.id.edt_verification_code, Rm.string.input_verification_code_hint, 12);
        // getCodeBtn is a TextView, so this uses the overload that takes a view and looks up the
        // string by name.
        setText(getCodeBtn, Rm.string.get_verification_code);
        setText(okBtn, Rm.string.ok);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setClickListener(closeIv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindingPhoneDialog.this.dismiss();
            }
        });
        //获取验证码
        DebounceClick.onClick(getCodeBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("get code click...");
                final String phone = phoneEdt.getText().toString().trim();
                // The phone is trimmed before both checks, so input made only of spaces counts as
                // empty.
                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                    return;
                } else {
                    if (!PasswordUtil.isValidPhone(phone)) {
                        showLongToast(Rm.string.incorrect_phone_alter);
                        return;
                    } else {
                        getSmsCode(phone);
                        Logger.debug("get verfi sms...");
                    }
                }
            }
        });

        //确定
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断参数
                final User user = AccountManager.getInstance().getUser();
                // The user is read at click time, so a login or bind that finished after the
                // dialog opened is taken into account.
                if (user == null) {
                    showLongToast(Rm.string.not_login);
                    return;
                }

                // Stops before any request is sent when the account is already marked bound.
                if (user.isBind) {
                    showLongToast(Rm.string.phone_is_bound);
                    return;
                }

                final String phone = phoneEdt.getText().toString().trim();
                final String twCode = verificationCodeEdt.getText().toString().trim();
                final String pwd = editPwd.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                    return;
                } else if (TextUtils.isEmpty(twCode)) {
                    showLongToast(Rm.string.input_verification_code_hint);
                    return;
                } else if (!PasswordUtil.isValidPhone(phone)) {
                    showLongToast(Rm.string.incorrect_phone_alter);
                    return;
                } else if (!checkPwd(pwd)){
                    return;
                }else {
                    Logger.debug("user.openid=" + user.openid);
                    // bindMobile only enqueues the work, so the spinner is shown right after it.
                    // The success and error callbacks hide it again.
                    bindMobile(user, phone, pwd, user.openid, twCode);
                    showDialog(true);
                }
            }
        });
    }

    private void showDialog(boolean isShow) {
        if (progressDialog != null) {
            if (isShow) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 获取短信验证码
     */
    private void getSmsCode(final String number) {
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int time) {
                // The send request is built only after the time call succeeds, and that time value
                // is passed into it.
                Call<ServerResponse<NoneRspMsg>> call = AccountApi.switchHost().sendVerificationCode(mContext, time, number);
                call.enqueue(new ApiCallback<NoneRspMsg>(mContext, "sendVerificationCode") {

                    @Override
                    public void success(NoneRspMsg response) {
                        // The button stays unclickable until onFinish, which re-enables it.
                        getCodeBtn.setClickable(false);
                        // Any running countdown is cancelled first so two timers never write to
                        // the same button.
                        if (timeCounter != null) {
                            timeCounter.cancel();
                        }

                        // Counts down 60 000 ms in 1 000 ms steps. A tick with 59 000 ms left
                        // shows 59 followed by the resend string.
                        timeCounter = new CountDownTimerUtil(60 * 1000, 1 * 1000) {
                            @Override
                            public void onTick(long l) {
                                try {
                                    getCodeBtn.setTextColor(getColor(Rm.color.light_gray));
                                    long second = l / 1000;
                                    String text = second + getResString(Rm.string.resend);
                                    getCodeBtn.setText(text);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                    Logger.error(e.getMessage());
                                }

                            }

                            @Override
                            public void onFinish() {
                                try {
                                    getCodeBtn.setText(getResString(Rm.string.get_verification_code));
                                    getCodeBtn.setTextColor(getColor(Rm.color.text_light));
                                    getCodeBtn.setClickable(true);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                    Logger.error(e.getMessage());
                                }
                            }
                        }.start();
                    }
                });
            }
        });
    }

    /**
     * 绑定手机号
     */
    public void bindMobile(final User user, final String number, final String pwd, final String openId, final String code) {
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int time) {
                Call<ServerResponse<NoneRspMsg>> call = AccountApi.switchHost().bindMobile(mContext,
                        time, number, pwd, openId, code);
                call.enqueue(new ApiCallback<NoneRspMsg>(mContext, "bindMobile") {

                    @Override
                    public void success(NoneRspMsg response) {
                        showLongToast(Rm.string.bound_successful);
                        // isBind is set before saveUser so the stored copy is already marked
                        // bound. loginSuccess then dismisses the dialog and passes the same user
                        // to the waiting listener with code 0.
                        user.isBind = true;
                        saveUser(user);
                        getAccountInfo(user);
                        loginSuccess(user);
                        showDialog(false);
                    }

                    @Override
                    protected void error(Call<ServerResponse<NoneRspMsg>> call, int code, String msg, boolean isNetError) {
                        super.error(call, code, msg, isNetError);
                        // A failed bind also closes the dialog, because loginFailure dismisses it
                        // before forwarding the server code and message.
                        loginFailure(code, msg);
                        showDialog(false);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops the timer from touching getCodeBtn after the view is destroyed.
        if (timeCounter != null) {
            timeCounter.cancel();
            timeCounter = null;
        }
        super.onDestroyView();
    }

    @Override
    protected boolean checkPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)){
            showLongToast(Rm.string.input_new_pwd_hint);
            return false;
        }else if (!PasswordUtil.isValidPassword(pwd)){
            showLongToast(Rm.string.incorrect_pwd_alter);
            return false;
        }
        return true;

    }
}
