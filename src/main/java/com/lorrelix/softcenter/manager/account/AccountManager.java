/*
 * Wraps a single payment-and-account SDK instance behind one lazily created manager, so callers
 * never touch the SDK directly. The host app calls init(Application) once, then init(Activity) and
 * the lifecycle forwarders from its activities. Login, account switch, token login, phone binding
 * and profile editing all go through the same path: checkLoginResult runs first, then the SDK's
 * UserBean becomes a UserProfile, then the caller's LoggedResultCallback gets it. Whether the host
 * is logged in is not cached here; each query asks the SDK for the user bean stored under APP_ID.
 */
package com.lorrelix.softcenter.manager.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.abc.def.ghi.PayResultListener;
import com.google.gson.annotations.SerializedName;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.pay.sdk.library.LantarexSdk;
import com.lorrelix.pay.sdk.library.PayListener;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.utils.Logger;

/**
 * Wraps the LantarexSdk singleton. Every login-style callback passes a UserProfile only when errCode
 * is 0 and the SDK returned a user; otherwise it passes null along with the SDK's message and
 * code.
 */
public class AccountManager {
    private final static String TAG = AccountManager.class.getSimpleName();
    public final static String APP_ID = "YOUR_APP_ID";
    public final static String API_SECRET = "YOUR_API_SECRET";

    public final static int LOGIN_TYPE_QUICK = 0;
    public final static int LOGIN_TYPE_ACCOUNT = 1;

    /**
     * Obtained once in the constructor; every public method below delegates to this object.
     */
    private PayListener mLantarexSdk;

    /**
     * Created on the first get() call and reused afterwards; there is no reset.
     */
    private static AccountManager mAccountManager;


    /**
     * Caller-facing copy of the SDK's UserBean; the SerializedName keys give the JSON field names
     * when Gson serialises it.
     */
    public static class UserProfile {

        @SerializedName("openid")
        public String openid;

        @SerializedName("token")
        public String token;

        @SerializedName("bind_phone")
        public boolean bindPhone;

        @SerializedName("app_id")
        public String appId;

        @SerializedName("avatar")
        public String avatar;

        @SerializedName("account")
        public String account;

        @SerializedName("nick_name")
        public String nickName;

        /**
         * Copies seven fields one to one, so userBean must be non-null; every caller in this class
         * checks for null first.
         */
        UserProfile(UserBean userBean) {
            this.openid = userBean.openid;
            this.token = userBean.token;
            this.bindPhone = userBean.isBind;
            this.appId = userBean.appid;
            this.avatar = userBean.avatar;
            this.account = userBean.account;
            this.nickName = userBean.nickname;
        }

        /**
         * Prints only openid, token, bindPhone and appId; avatar, account and nickName are left
         * out.
         */
        @Override
        public String toString() {
            return "User{" +
                    "openid='" + openid + '\'' +
                    ", token='" + token + '\'' +
                    ", bindPhone=" + bindPhone +
                    ", appId='" + appId + '\'' +
                    '}';
        }
    }


    public interface LoggedResultCallback {
        /**
         * result is null whenever code is non-zero; msg and code are passed through from the SDK
         * unchanged.
         */
        void onLogged(UserProfile result, String msg, int code);
    }


    /**
     * Logging order: get() disables the SDK logger, then the constructor re-enables it on the
     * first call only, so logging ends up enabled after the first get() and disabled after any
     * later one.
     */
    public static AccountManager get() {
        Logger.setEnable(false);
        if (mAccountManager == null) {
            mAccountManager = new AccountManager();
        }
        return mAccountManager;
    }

    private AccountManager() {
        mLantarexSdk = LantarexSdk.getInstance();
        Logger.setEnable(true);
    }

    /**
     * Any exception from the SDK is printed and swallowed, so the caller gets no signal that
     * initialisation failed.
     */
    public void init(Application app) {
        try {
            mLantarexSdk.initApplication(app, APP_ID, API_SECRET);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(Activity activity) {
        init(activity, -1);
    }

    public void init(Activity activity, int language) {
        // falls back to language 3 when none is given
        int lang = language >= 0 ? language : 3;
        // The initialisation result callback is empty, so success or failure of activity setup is
        // not reported.
        mLantarexSdk.initActivity(activity, lang, (result, code, failedMsg) -> {
        });
    }

    public void onPause(Activity activity) {
        mLantarexSdk.onPause(activity);
    }

    public void onResume(Activity activity) {
        mLantarexSdk.onResume(activity);
    }

    public void onDestroy(Activity activity) {
        mLantarexSdk.onDestroy(activity);
    }

    /**
     * The activity argument is accepted for symmetry but not forwarded; only the three result
     * values reach the SDK.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mLantarexSdk.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Both pay methods pass their arguments straight to the SDK and report through the listener;
     * no login check is made here.
     */
    public void hostPay(Activity activity, String appOrder, int amount, String goodsName, String userData, String uuid, PayResultListener listener) {
        mLantarexSdk.pay(activity, appOrder, amount, goodsName, userData, uuid, listener);
    }

    public void subAppPay(Activity activity, String subAppId, String appOrder, int amount, String goodsName, String userData,
                          String uuid, int timestamp, String subAppSignature, PayResultListener listener) {
        mLantarexSdk.paySub(activity, subAppId, appOrder, amount, goodsName, userData, uuid, timestamp, subAppSignature, listener);
    }

    /**
     * A null activity makes this return without calling the SDK, so the callback is never invoked;
     * callback itself is used without a null check and must be non-null.
     */
    public void hostAccountLogin(Activity activity, LoggedResultCallback callback) {
        if (activity != null) {
            mLantarexSdk.enterLantarexSdk(activity, (userBean, errCode, errMsg) -> {
                // Runs before the profile is built: errCode 0 with a null user throws here, so the
                // callback only ever sees a null profile together with a non-zero code.
                checkLoginResult(userBean, errCode, errMsg);
                UserProfile user = errCode == 0 && userBean != null ? new UserProfile(userBean) : null;
                callback.onLogged(user, errMsg, errCode);
            });
        }
    }

    /**
     * Unlike the account login, a null callback is tolerated here and the result is simply
     * dropped.
     */
    public void hostQuickLogin(Activity activity, LoggedResultCallback callback) {
        // 快捷登录
        if (activity != null) {
            mLantarexSdk.quickLoginLantarexSdk(activity, (userBean, errCode, errMsg) -> {
                checkLoginResult(userBean, errCode, errMsg);
                UserProfile user = errCode == 0 && userBean != null ? new UserProfile(userBean) : null;
                if (callback != null) {
                    callback.onLogged(user, errMsg, errCode);
                }
            });
        }
    }

    public void hostSwitchAccount(Activity activity, LoggedResultCallback callback) {
        // 切换登录
        if (activity != null) {
            mLantarexSdk.toAccountSwitchActivity(activity, (userBean, errCode, errMsg) -> {
                checkLoginResult(userBean, errCode, errMsg);
                UserProfile user = errCode == 0 && userBean != null ? new UserProfile(userBean) : null;
                callback.onLogged(user, errMsg, errCode);
            });
        }
    }


    /**
     * Same conversion path as the other logins, using the host's openId and token plus the
     * caller's timestamp and signature.
     */
    public void loginSubAppByHostToken(Activity activity, String openId, String token, String appId, int timestamp, String signature, LoggedResultCallback callback) {
        if (activity != null) {
            mLantarexSdk.loginByToken(activity, openId, token, appId, timestamp, signature, (userBean, errCode, errMsg) -> {
                checkLoginResult(userBean, errCode, errMsg);
                UserProfile user = errCode == 0 && userBean != null ? new UserProfile(userBean) : null;
                callback.onLogged(user, errMsg, errCode);
            });
        }
    }

    /**
     * No null check on activity here; it goes straight to the SDK.
     */
    public void requestBindMobile(Activity activity, LoggedResultCallback callback) {
        mLantarexSdk.toBindingPhoneActivity(activity, (userBean, errCode, errMsg) -> {
            checkLoginResult(userBean, errCode, errMsg);
            UserProfile user = errCode == 0 && userBean != null ? new UserProfile(userBean) : null;
            callback.onLogged(user, errMsg, errCode);
        });
    }

    public void modifyUserInfo(Activity activity, LoggedResultCallback callback) {
        mLantarexSdk.upateUserInfo(activity, (userBean, errCode, errMsg) -> {
            checkLoginResult(userBean, errCode, errMsg);
            UserProfile user = errCode == 0 && userBean != null ? new UserProfile(userBean) : null;
            if (callback != null) {
                callback.onLogged(user, errMsg, errCode);
            }
        });
    }

    /**
     * Does nothing unless the SDK holds a user for APP_ID; when showing, the window's result
     * callback is ignored.
     */
    public void enableFloatWindow(Activity activity, boolean enable) {
        if (isHostLogged()) {
            if (enable) {
                mLantarexSdk.showWindow(activity, APP_ID, (userBean, errCode, errMsg) -> {
                });
            } else {
                mLantarexSdk.hideWindow(activity);
            }
        }
    }

    public void updateRole(Activity activity, String openId, String appId, String roleName, String area, String roleId, int level) {
        // Note the order: the SDK takes appId before openId, the reverse of this method's
        // parameters; activity must be non-null for getApplicationContext.
        mLantarexSdk.addRole(activity.getApplicationContext(), appId, openId, roleName, area, roleId, level);
    }

    public void reportDAU(Activity activity, String appId, String openId) {
        mLantarexSdk.addActive(activity.getApplicationContext(), appId, openId);
    }


    public boolean isHostLogged() {
        // Logged in means the SDK returns a non-null user bean for this APP_ID.
        return mLantarexSdk.getUserBean(APP_ID) != null;
    }

    public UserProfile getHostUserAccount() {
        UserBean userBean = mLantarexSdk.getUserBean(APP_ID);
        return userBean == null ? null : new UserProfile(userBean);
    }

    public String getHostOpenId() {
        UserBean userBean = mLantarexSdk.getUserBean(APP_ID);
        // Returns an empty string, not null, when nobody is logged in.
        return userBean != null ? userBean.openid : "";
    }

    /**
     * Treats a success code with no user as a broken SDK result: the code and message are logged,
     * then a RuntimeException is raised inside the SDK callback.
     */
    private void checkLoginResult(UserBean result, int code, String msg) {
        if (code == 0 && result == null) {
            LogManager.d(TAG, "code:" + code + ",msg:" + msg);
            throw new RuntimeException("Login Result is Null!");
        }
    }

}
