/*
 * Shared base for the login dialogs: it turns a login response into a User, saves it through
 * AccountManager, reports the active user and completes the login. It also offers password checks,
 * verification codes, account info refresh and toast display of names with phone masking. Every
 * server call follows the same two-step pattern: fetch the server time with getUnixTime, then send
 * the request with that timestamp from inside the time callback. Errors get only the default
 * ApiCallback handling, except where a method overrides error to pass the code on.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.abc.def.ghi.BadamListener;
import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.widget.LantarexToast;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeResultCallback;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserAccountInfo;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.pay.sdk.publish.inner.LantarexLoginManager;
import com.lorrelix.pay.sdk.publish.util.CommonUtil;
import com.lorrelix.pay.sdk.publish.util.AppUtil;
import com.lorrelix.pay.sdk.publish.util.PasswordUtil;

import java.util.regex.Pattern;

import retrofit2.Call;

public abstract class SecondBaseDialog extends BaseFragmentDialog {

    protected void saveUser(User user) {
        AccountManager.getInstance().saveUser(user);
    }

    /**
     * Builds a fresh User from the response; appid comes from AppUtil.getSdkId and the display
     * name defaults to the device uuid, while account is not set. response.info must be non-null,
     * or reading its fields throws NullPointerException.
     */
    protected User getUser(UserCommRsp response) {
        User user = new User();
        user.setAppid(AppUtil.getSdkId());
        user.token = response.token;
        user.openid = response.openId;
        user.avatar = response.info.icon;
        user.nickName = response.info.nickName;
        user.isBind = response.info.isBind;
        user.setDisplayName(AppUtil.getUuid(getActivity()));
        return user;
    }

    /**
     * Order matters: the response is converted, the caller's account and display name override the
     * defaults, the user is reported active under the pay app id, saved, and only then passed to
     * loginSuccess.
     */
    protected void handleLoginSuccess(UserCommRsp response, String account,String displayName) {
        User user = getUser(response);
        user.account = account;
        user.setDisplayName(displayName);
        LantarexLoginManager.reportActive(getActivity(), PaySdk.getPayAppId(), user.openid);
        saveUser(user);
        loginSuccess(user);
    }

    /**
     * callback may be null and fires only on success; failures get only the default ApiCallback
     * handling.
     */
    protected void sendVerification(final String number, final VerificationCallback callback) {
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int ts) {
                AccountApi.switchHost().sendVerificationCode(mContext, ts, number).enqueue(new ApiCallback<NoneRspMsg>(mContext, "sendVerificationCode") {
                    @Override
                    public void success(NoneRspMsg noneRspMsg) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true only for a non-empty password that PasswordUtil accepts; otherwise it shows a
     * long toast naming the problem, checking the empty case first.
     */
    protected boolean checkPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            showLongToast(Rm.string.input_new_pwd_hint);
        } else if (!PasswordUtil.isValidPassword(pwd)) {
            showLongToast(Rm.string.incorrect_pwd_alter);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Unlike handleLoginSuccess, this reports the user under AppUtil.getSdkId and does not save
     * it; a null user is ignored.
     */
    protected void autoLogin(User user) {
        if (user == null) {
            return;
        }
        LantarexLoginManager.reportActive(mContext, AppUtil.getSdkId(), user.openid);
        loginSuccess(user);
    }

    /**
     * Joins the fields as a query-style string and upper-cases the CommonUtil.md5 result; for
     * example ts 100, appId "a" and key "k" hash the text appid=a&ts=100&key=k.
     */
    protected String tokenLoginSign(int ts, String appId, String key) {
        return CommonUtil.md5("appid=" + appId + "&ts=" + ts + "&key=" + key).toUpperCase();
    }

    protected interface VerificationCallback {
        void onSuccess();
    }

    protected final void getAccountInfo(final User user) {
        getAccountInfo(user, null);
    }

    /**
     * A null user returns without calling listener. On success the bind flag, avatar and nickname
     * are written into the passed User itself, which is then saved, and the listener gets (true,
     * 0, ""); on error it gets false with the server code and message.
     */
    protected final void getAccountInfo(final User user, final BadamListener listener) {
        if (user == null) {
            return;
        }
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int ts) {
                AccountApi.switchHost().getAccountInfo(mContext, ts, user.openid)
                        .enqueue(new ApiCallback<UserCommRsp>(mContext, "getCoountInfo") {
                            @Override
                            public void success(UserCommRsp userCommRsp) {
                                UserAccountInfo info = userCommRsp.info;
                                user.isBind = info.isBind;
                                user.avatar = info.icon;
                                user.nickName = info.nickName;
                                saveUser(user);
                                if (listener != null) {
                                    listener.onResult(true, 0, "");
                                }
                            }

                            @Override
                            protected void error(Call<ServerResponse<UserCommRsp>> call, int code, String msg, boolean isNetError) {
                                super.error(call, code, msg, isNetError);
                                if (listener != null) {
                                    listener.onResult(false, code, msg);
                                }
                            }
                        });

            }
        });
    }

    public void showNameLong(User user) {
        showUser(getActivity(), user, Toast.LENGTH_LONG);
    }

    public void showNameShort(User user) {
        showUser(getActivity(), user, Toast.LENGTH_SHORT);
    }

    private void showUser(Context context, User user, int length) {
        // Prefers the account; without one, the nickname plus a trailing space is shown instead.
        String phone = TextUtils.isEmpty(user.account) ? (user.nickName + " ") : user.account;
        showPhone(context, phone, length);
    }

    /**
     * Only strings matching isMobile are masked; anything else, such as a uuid or nickname, is
     * shown unchanged.
     */
    protected void showPhone(Context context, String phone, int length) {
        String mobile = phone;
        if (isMobile(phone)) {
            mobile = maskPhoneNumber(phone);
        }
        LantarexToast.show(context, mobile, length);
    }


    protected void showPhoneLong(Context context, String phone) {
        showPhone(context, phone, Toast.LENGTH_LONG);
    }

    protected void showPhoneShort(Context context, String phone) {
        showPhone(context, phone, Toast.LENGTH_SHORT);
    }

    /**
     * Keeps the first three and the characters from index seven on, so 13812345678 becomes
     * 138****5678; callers pass only strings that passed isMobile, which are at least eleven
     * characters, so both substrings stay in range.
     */
    private String maskPhoneNumber(String phoneNumber) {
        return phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, phoneNumber.length());
    }

    /**
     * The whole string must match: an optional 0, 86 or 17951 prefix, then 1 and two digits, then
     * eight more digits, giving eleven digits after the prefix.
     */
    private boolean isMobile(String str) {
        return Pattern.matches("^(0|86|17951)?(1[0-9][0-9])[0-9]{8}$", str);
    }

    /**
     * A null view is skipped instead of throwing.
     */
    protected void setClickListener(View v, View.OnClickListener listener) {
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

}
