/*
 * Declares the full contract shared by the forwarding LantarexSdk singleton and the delegate it
 * loads. It covers application and activity setup, login and account screens, a floating window,
 * role and activity reporting, four payment entry points, lifecycle hooks, version queries and a
 * fragment and router extension point. Because the forwarding side loads its delegate in
 * initApplication, callers run initApplication before anything else and then initActivity.
 */
package com.lorrelix.pay.sdk.library;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.abc.def.ghi.BadamListener;
import com.abc.def.ghi.BadamUserListener;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.lorrelix.pay.sdk.library.modle.UserBean;

public interface PayListener {
    /**
     * LantarexSdk keeps mainAppId and apiSecret so it can call this again with the same values
     * after an update.
     */
    void initApplication(Application application, String mainAppId, String apiSecret);

    void splashTo(Class splash);

    void initActivity(Activity activity, int lang, InitListener initListener);

    void enterLantarexSdk(Activity activity, BadamUserListener lantarexUserListener);

    /**
     * Differs from enterLantarexSdk only by the extra subAppId argument; quickLoginLantarexSdkSub
     * mirrors quickLoginLantarexSdk the same way.
     */
    void enterLantarexSdkSub(Activity activity, String subAppId, BadamUserListener lantarexUserListener);

    void quickLoginLantarexSdk(Activity activity, BadamUserListener lantarexUserListener);

    void quickLoginLantarexSdkSub(Activity activity, String subAppId, BadamUserListener lantarexUserListener);

    void toBindingPhoneActivity(Activity context, BadamUserListener lantarexUserListener);

    void toAccountSwitchActivity(Activity context, BadamUserListener lantarexUserListener);

    void toPhoneRegisterActivity(Activity context, boolean isForgetPass, BadamUserListener lantarexUserListener);

    void toPhoneLoginActivity(Activity context, BadamUserListener lantarexUserListener);

    void upateUserInfo(Activity context, BadamUserListener lantarexUserListener);

    UserBean getUserBean(String appId);

    void showWindow(Activity activity, String appId, BadamUserListener lantarexUserListener);

    void hideWindow(Activity context);

    void addRole(Context activity, String appId, String openId, String roleName, String area, String roleId, int level);

    void addActive(Context activity, String appId, String openId);

    void pay(Activity activity, String appOrder, int amount, String goodsName, String userData, String uuid, PayResultListener payResultListener);

    void payCash(Activity activity, String appOrder, int amount, String goodsName, String userData, String uuid, PayResultListener payResultListener);

    /**
     * Adds subAppId, subAppTs and subAppSign to pay's arguments; payCashSub relates to payCash in
     * the same way.
     */
    void paySub(Activity activity, String subAppId, String appOrder, int amount, String goodsName, String userData, String uuid, int subAppTs, String subAppSign, PayResultListener payResultListener);

    void payCashSub(Activity activity, String subAppId, String appOrder, int amount, String goodsName, String userData, String uuid, int subAppTs, String subAppSign, PayResultListener payResultListener);

    void loginByToken(Activity context, String openId, String token, String toAppId, int ts, String sign, BadamUserListener listener);

    void updateAccountInfo(Activity context, String openId, String token, String icon, String nickname, BadamListener lantarexUserListener);

    /**
     * LantarexSdk passes these straight through, so the implementation sees activity results and
     * lifecycle events only if the host calls these methods.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    int getMainVersionCode();

    String getSdkVersionName();

    int getUpdateVersionCode();

    String adFragment();

    Fragment getFragment(String method);

    /**
     * Takes a name and varargs and returns an untyped result; the forwarding side returns null for
     * an empty name without calling the implementation.
     */
    Object router(String method, Object... objects);
}
