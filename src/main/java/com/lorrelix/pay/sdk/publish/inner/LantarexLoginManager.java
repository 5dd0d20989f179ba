/*
 * Entry points for token login, profile update, event reporting, login dialogs and the floating
 * window of the payment SDK. Each server call first fetches unix time from AccountApi and then
 * sends the real request with it, and the caller's listener hears about a failure in either step.
 * Dialogs never hold the caller's listener directly: showDialog stores it in the static
 * pendingListeners map under a generated key and hands the dialog only that key. Several entry
 * points set PaySdk's app id override first, which changes what PaySdk.getPayAppId returns
 * afterwards.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.abc.def.ghi.BadamListener;
import com.abc.def.ghi.BadamUserListener;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.utils.ToastUtil;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.LoginCallback;
import com.lorrelix.pay.sdk.publish.api.TimeResultCallback;
import com.lorrelix.pay.sdk.publish.api.event.EventItem;
import com.lorrelix.pay.sdk.publish.api.event.EventKey;
import com.lorrelix.pay.sdk.publish.api.event.EventManager;
import com.lorrelix.pay.sdk.publish.api.event.EventType;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.dialog.AccountListLoginDialog;
import com.lorrelix.pay.sdk.publish.dialog.AccountLoginDialog;
import com.lorrelix.pay.sdk.publish.dialog.AppPhoneRegisterDialog;
import com.lorrelix.pay.sdk.publish.dialog.BindingPhoneDialog;
import com.lorrelix.pay.sdk.publish.dialog.PhoneLoginDialog;
import com.lorrelix.pay.sdk.publish.dialog.QickLoginDialog;
import com.lorrelix.pay.sdk.publish.dialog.SdkEnterDialog;
import com.lorrelix.pay.sdk.publish.dialog.SecondBaseDialog;
import com.lorrelix.pay.sdk.publish.gallery.ModifyUserDialog;
import com.lorrelix.pay.sdk.publish.util.AppUtil;
import com.lorrelix.pay.sdk.publish.widget.FloatingWindow;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class LantarexLoginManager {

    /**
     * Logs in with an existing openId and token. The fetched server time is sent with the token
     * request. The listener gets a UserBean with code 0 on success, or null with the error code
     * when either request fails.
     */
    public static void loginWithToken(final Activity activity, final String openId, final String token, final String appId,
                                      final int ts, final String sign, final BadamUserListener listener) {
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int time) {
                User user = new User();
                user.setAppid(appId);
                user.token = token;
                user.openid = openId;
                AccountApi.switchHost().tokenLogin(activity, time, openId, token, appId, ts, sign).enqueue(new LoginCallback(activity, user) {
                    @Override
                    public void success(UserCommRsp rsp) {
                        onLoginSucceed(rsp);
                    }

                    // Builds the saved user from the response, not from the request values, so
                    // AccountManager keeps the token and openId the server returned. rsp.info must
                    // be present here. The display name is set to the device uuid from AppUtil.
                    public void onLoginSucceed(UserCommRsp rsp) {
                        User loggedInUser = new User();
                        loggedInUser.setAppid(appId);
                        loggedInUser.token = rsp.token;
                        loggedInUser.openid = rsp.openId;
                        loggedInUser.avatar = rsp.info.icon;
                        loggedInUser.nickName = rsp.info.nickName;
                        loggedInUser.isBind = rsp.info.isBind;
                        loggedInUser.setDisplayName(AppUtil.getUuid(activity));
                        UserBean userBean = new UserBean(loggedInUser);
                        AccountManager.getInstance().saveUser(loggedInUser);
                        if (listener != null) {
                            listener.onUserResult(userBean, 0, "");
                        }
                    }

                    @Override
                    protected void error(Call<ServerResponse<UserCommRsp>> call, int result, String message, boolean isNetError) {
                        // A toast is shown only when the error is not a network error. The listener is
                        // notified either way.
                        super.error(call, result, message, isNetError);
                        if (!isNetError) {
                            ToastUtil.showLongToast(activity, message);
                        }
                        if (listener != null) {
                            listener.onUserResult(null, result, message);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onUserResult(null, code, msg);
                }
            }
        });
    }

    /**
     * Sends a new icon and nickname once server time is fetched. The listener receives true with
     * code 0 on success, false with the server result code, false with -1 when the request throws,
     * or false with the time request's own code.
     */
    public static void updateAccountInfo(final Activity activity, final String openId, final String token, final String icon,
                                         final String nickname, final BadamListener listener) {
        AccountApi.switchHost().getUnixTime(new TimeResultCallback() {
            @Override
            public void onSuccess(int time) {
                AccountApi.switchHost().updateAccountInfo(activity, time, openId, token, icon, nickname)
                        .enqueue(new ApiCallback<NoneRspMsg>(activity, "updateAccountInfo") {
                    @Override
                    public void success(NoneRspMsg rsp) {
                        onUpdated(rsp);
                    }

                    public void onUpdated(NoneRspMsg rsp) {
                        if (listener != null) {
                            listener.onResult(true, 0, "successful");
                        }
                    }

                    @Override
                    protected void error(Call<ServerResponse<NoneRspMsg>> call, int result, String message, boolean isNetError) {
                        super.error(call, result, message, isNetError);
                        if (listener != null) {
                            listener.onResult(false, result, message);
                        }
                    }

                    @Override
                    protected void failure(Call<ServerResponse<NoneRspMsg>> call, Throwable t) {
                        super.failure(call, t);
                        if (listener != null) {
                            listener.onResult(false, -1, t.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onResult(false, code, msg);
                }
            }
        });
    }

    /**
     * Created lazily by the first reported event and null until then, so uploadEvents sends
     * nothing before any report.
     */
    private static EventManager eventManager;
    /**
     * The key, secret and source are passed unchanged to every addEvent and upload call.
     */
    private static String eventAppKey = "YOUR_EVENT_APP_KEY";
    private static String eventSecret = "YOUR_EVENT_SECRET";
    private static String eventSource = "gamecenter";

    /**
     * 活跃事件
     */
    public static void reportActive(Context context, String appid, String openid) {
        ensureEventManager();

        // An event is dropped without notice when context is null.
        if (eventManager != null && context != null) {
            EventItem eventItem = new EventItem(EventType.active);
            eventItem.addItem(EventKey.appid, appid);
            eventItem.addItem(EventKey.openid, openid);

            eventManager.addEvent(eventAppKey, eventSecret, eventSource, eventItem, context);
        }
    }

    /**
     * 创建角色事件，需在创建角色成功后调用
     */
    public static void reportAddRole(Context context, String appid, String openid,
                                     String name, String area, String roleid, int level) {
        ensureEventManager();

        if (eventManager != null && context != null) {
            EventItem eventItem = new EventItem(EventType.add_role);
            eventItem.addItem(EventKey.appid, appid);
            // Unlike the active event, the role event also carries the device uuid.
            eventItem.addItem(EventKey.uuid, AppUtil.getUuid(context));
            eventItem.addItem(EventKey.openid, openid);
            eventItem.addItem(EventKey.name, name);
            eventItem.addItem(EventKey.level, level);
            eventItem.addItem(EventKey.area, area);
            eventItem.addItem(EventKey.roleid, roleid);

            eventManager.addEvent(eventAppKey, eventSecret, eventSource, eventItem, context);
        }
    }

    private static void ensureEventManager() {
        if (eventManager == null) {
            eventManager = new EventManager();
        }
    }

    /**
     * Called from PaySdk.notifyDestroy to flush queued events; it does nothing if no event was
     * reported since the process started.
     */
    static void uploadEvents(Context context) {
        if (eventManager != null) {
            eventManager.upload(eventAppKey, eventSecret, eventSource, context, true, 0);
        }
    }

    /**
     * Looks up a listener stored by registerListener. With persistent false the entry is removed,
     * so a second lookup with the same key returns null; an empty key is never removed. Returns
     * null when nothing was ever registered or the key is unknown.
     */
    public static BadamUserListener takeListener(String listenerKey, boolean persistent) {
        BadamUserListener listener = null;
        if (pendingListeners != null) {
            listener = pendingListeners.get(listenerKey);

            if (!persistent && !TextUtils.isEmpty(listenerKey)) {
                pendingListeners.remove(listenerKey);
            }
        }
        return listener;
    }

    /**
     * Created on the first registerListener call; each key maps to its listener until takeListener
     * removes it.
     */
    public static Map<String, BadamUserListener> pendingListeners;

    public static String registerListener(BadamUserListener listener) {
        if (pendingListeners == null) {
            pendingListeners = new HashMap<>();
        }

        // The key joins current millis, a number below 100000 and a number below 10000000 with
        // underscores, e.g. "123456_4821_3920011". Two registrations in the same millisecond
        // differ only by the random parts.
        String key = System.currentTimeMillis() + "_" + (int)(Math.random() * 100000) + "_" + (int)(Math.random() * 10000000);
        pendingListeners.put(key, listener);

        return key;
    }

    /**
     * Registers the listener, gives the dialog its key and shows it with a fade transition.
     * Nothing is registered when the activity is null or finishing.
     */
    public static void showDialog(Activity activity, SecondBaseDialog dialog, BadamUserListener listener, Bundle args) {
        if (activity == null || activity.isFinishing())
            return;

        String key = registerListener(listener);
        // The dialog receives only the key; the listener stays in pendingListeners, where
        // takeListener can fetch it.
        dialog.setArgument(key, false);

        // Extra args are merged only into an argument bundle the dialog already has after
        // setArgument.
        if (args != null && dialog.getArguments() != null)
            dialog.getArguments().putAll(args);
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        dialog.show(fragmentTransaction);
    }

    public static void showEnterDialog(Activity activity, String appid, BadamUserListener listener) {
        // Setting the override first makes PaySdk.getPayAppId return this appid while the dialog
        // runs.
        PaySdk.setAppIdOverride(appid);
        showDialog(activity, new SdkEnterDialog(), listener, null);
    }

    public static void showQuickLogin(Activity activity, String appid, BadamUserListener listener) {
        PaySdk.setAppIdOverride(appid);
        showDialog(activity, new QickLoginDialog(), listener, null);
    }

    public static void showBindingPhone(Activity activity, BadamUserListener listener) {
        showDialog(activity, new BindingPhoneDialog(), listener, null);
    }

    public static void showAccountLogin(Activity activity, BadamUserListener listener) {
        User user = AccountManager.getInstance().getUser();
        SecondBaseDialog baseDialog;
        // The saved-account list is offered only when the stored user belongs to the app id now in
        // effect; otherwise the plain account form is shown.
        if (user != null && TextUtils.equals(user.getAppid(), PaySdk.getPayAppId())) {
            baseDialog = new AccountListLoginDialog();
        }
        else {
            baseDialog = new AccountLoginDialog();
        }
        showDialog(activity, baseDialog, listener, null);
    }

    public static void showPhoneRegister(Activity activity, boolean isForgetPass, BadamUserListener listener) {
        Bundle bundle = new Bundle();
        // The flag travels in the dialog's arguments under the key "isSoftKeyboard".
        bundle.putBoolean("isSoftKeyboard", isForgetPass);
        showDialog(activity, new AppPhoneRegisterDialog(), listener, bundle);
    }

    public static void showPhoneLogin(Activity activity, BadamUserListener listener) {
        showDialog(activity, new PhoneLoginDialog(), listener, null);
    }

    public static void showLoginDialog(Activity activity, BadamUserListener listener) {
        showDialog(activity, new ModifyUserDialog(), listener, null);
    }

    /**
     * Sets the app id override as a side effect. Returns null unless a saved user exists for
     * exactly this appid and has a non-empty openid.
     */
    public static UserBean getLoggedInUser(String appid) {
        PaySdk.setAppIdOverride(appid);
        User user = AccountManager.getInstance().getUser();
        if (user == null || !TextUtils.equals(user.getAppid(), appid) || TextUtils.isEmpty(user.openid)) {
            return null;
        }
        return new UserBean(user);
    }

    /**
     * A single floating window is created on first show and reused by later show and hide calls.
     */
    private static FloatingWindow floatWindow;
    public static void showFloatWindow(Activity activity, String appId, BadamUserListener listener) {
        if (floatWindow == null) {
            floatWindow = new FloatingWindow();
        }
        PaySdk.setAppIdOverride(appId);
        floatWindow.show(activity, listener);
    }

    public static void hideFloatWindow(Context context) {
        if (floatWindow != null) {
            floatWindow.dismiss("sdk hide window");
        }
    }
}
