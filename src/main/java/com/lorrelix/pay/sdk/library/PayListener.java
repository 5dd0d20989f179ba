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
    void initApplication(Application application, String mainAppId, String apiSecret);

    void splashTo(Class splash);

    void initActivity(Activity activity, int lang, InitListener initListener);

    void enterLantarexSdk(Activity activity, BadamUserListener lantarexUserListener);

    void enterLantarexSdkSub(Activity activity, String sdkId, BadamUserListener lantarexUserListener);

    void quickLoginLantarexSdk(Activity activity, BadamUserListener lantarexUserListener);

    void quickLoginLantarexSdkSub(Activity activity, String sdkId, BadamUserListener lantarexUserListener);

    void toBindingPhoneActivity(Activity context, BadamUserListener lantarexUserListener);

    void toAccountSwitchActivity(Activity context, BadamUserListener lantarexUserListener);

    void toPhoneRegisterActivity(Activity context, boolean isToLogin, BadamUserListener lantarexUserListener);

    void toPhoneLoginActivity(Activity context, BadamUserListener lantarexUserListener);

    void upateUserInfo(Activity context, BadamUserListener lantarexUserListener);

    UserBean getUserBean(String appName);

    void showWindow(Activity activity, String appName, BadamUserListener lantarexUserListener);

    void hideWindow(Activity context);

    void addRole(Context activity, String roleName, String roleId, String serverId, String serverName, String levelStr, int level);

    void addActive(Context activity, String actId, String actTitle);

    void pay(Activity activity, String desc, int quantity, String roleName, String itemId, String uriScheme, PayResultListener payResultListener);

    void payCash(Activity activity, String desc, int quantity, String roleName, String itemId, String uriScheme, PayResultListener payResultListener);

    void paySub(Activity activity, String appId, String desc, int quantity, String roleName, String itemId, String uriScheme, int score, String extra, PayResultListener payResultListener);

    void payCashSub(Activity activity, String appId, String desc, int quantity, String roleName, String itemId, String uriScheme, int score, String extra, PayResultListener payResultListener);

    void loginByToken(Activity context, String sdkId, String accessToken, String tokenSecret, int thirdType, String appName, BadamUserListener listener);

    void updateAccountInfo(Activity context, String realName, String passport, String email, String nickname, BadamListener lantarexUserListener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    int getMainVersionCode();

    String getSdkVersionName();

    int getUpdateVersionCode();

    String adFragment();

    Fragment getFragment(String method);

    Object router(String method, Object... objects);
}
