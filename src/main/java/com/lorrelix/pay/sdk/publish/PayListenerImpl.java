/*
 * Implements PayListener by forwarding each call to PaySdk or LantarexLoginManager, giving the
 * host one entry point for initialization, login screens, user reports, payments and lifecycle
 * events. The plain login and pay methods pass an empty sub-app id, and the Sub variants pass the
 * caller's id. The pay methods differ only in the cash flag and in the sub-app timestamp and
 * signature, which default to 0 and empty. Version queries read BuildInfo, and getFragment builds
 * a fragment from a class name by reflection.
 */
package com.lorrelix.pay.sdk.publish;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.abc.def.ghi.BadamListener;
import com.abc.def.ghi.BadamUserListener;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.lorrelix.pay.sdk.library.PayListener;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.inner.LantarexLoginManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class PayListenerImpl implements PayListener {
    @Override
    public void initApplication(Application application, String appId, String apiSecret) {
        //在 application 中初始化 sdk
        PaySdk.init(application, appId, apiSecret);
    }

    @Override
    public void initActivity(Activity activity, int lang, InitListener initListener) {
        // Activity-level setup here is only a language change, and the listener is passed along
        // with it to PaySdk.
        PaySdk.changeLanguage(activity, lang, initListener);
    }

    @Override
    public void enterLantarexSdk(Activity activity, BadamUserListener listener) {
        // Passes an empty sub-app id; enterLantarexSdkSub opens the same dialog with the caller's
        // id.
        LantarexLoginManager.showEnterDialog(activity, "", listener);
    }

    @Override
    public void quickLoginLantarexSdk(Activity activity, BadamUserListener listener) {
        LantarexLoginManager.showQuickLogin(activity, "", listener);
    }

    @Override
    public void enterLantarexSdkSub(Activity activity, String subAppId, BadamUserListener listener) {
        LantarexLoginManager.showEnterDialog(activity, subAppId, listener);
    }

    @Override
    public void quickLoginLantarexSdkSub(Activity activity, String subAppId, BadamUserListener listener) {
        LantarexLoginManager.showQuickLogin(activity, subAppId, listener);
    }

    @Override
    public void toBindingPhoneActivity(Activity activity, BadamUserListener listener) {
        LantarexLoginManager.showBindingPhone(activity, listener);
    }

    @Override
    public void toAccountSwitchActivity(Activity activity, BadamUserListener listener) {
        LantarexLoginManager.showAccountLogin(activity, listener);
    }

    @Override
    public void toPhoneRegisterActivity(Activity activity, boolean isForgetPass, BadamUserListener listener) {
        LantarexLoginManager.showPhoneRegister(activity,isForgetPass, listener);
    }

    @Override
    public void toPhoneLoginActivity(Activity activity, BadamUserListener listener) {
        LantarexLoginManager.showPhoneLogin(activity, listener);
    }

    @Override
    public UserBean getUserBean(String appId) {
        return LantarexLoginManager.getLoggedInUser(appId);
    }

    @Override
    public void showWindow(Activity activity, String appId, BadamUserListener listener) {
        LantarexLoginManager.showFloatWindow(activity, appId, listener);
    }

    @Override
    public void hideWindow(Activity activity) {
        LantarexLoginManager.hideFloatWindow(activity);
    }

    @Override
    public void addRole(Context context, String appId, String openId, String roleName, String area, String roleId, int level) {
        LantarexLoginManager.reportAddRole(context, appId, openId, roleName, area, roleId, level);
    }

    @Override
    public void addActive(Context context, String appId, String openId) {
        LantarexLoginManager.reportActive(context, appId, openId);
    }

    @Override
    public void pay(Activity activity, String appOrder, int amount, String goodsName, String userData, String uuid, PayResultListener resultListener) {
        // Sends an empty sub-app id, cash flag false, timestamp 0 and an empty signature; payCash
        // differs only in passing true for the cash flag.
        PaySdk.pay(activity, "", appOrder, amount, goodsName, userData, resultListener, false, uuid, 0, "");
    }

    @Override
    public void payCash(Activity activity, String appOrder, int amount, String goodsName, String userData, String uuid, PayResultListener resultListener) {
        PaySdk.pay(activity, "", appOrder, amount, goodsName, userData, resultListener, true, uuid, 0, "");
    }

    @Override
    public void paySub(Activity activity, String subAppId, String appOrder, int amount, String goodsName, String userData, String uuid, int subAppTs, String subAppSign, PayResultListener resultListener) {
       // Sub-app payments forward the caller's timestamp and signature to PaySdk unchanged.
       PaySdk.pay(activity, subAppId, appOrder, amount, goodsName, userData, resultListener, false, uuid, subAppTs, subAppSign);
   }

    @Override
    public void payCashSub(Activity activity, String subAppId, String appOrder, int amount, String goodsName, String userData, String uuid, int subAppTs, String subAppSign, PayResultListener resultListener) {
        PaySdk.pay(activity, subAppId, appOrder, amount, goodsName, userData, resultListener, true, uuid, subAppTs, subAppSign);
    }

    @Override
    public void loginByToken(Activity activity, String openId, String token, String toAppId, int ts, String sign, BadamUserListener listener) {
        LantarexLoginManager.loginWithToken(activity, openId, token, toAppId, ts, sign, listener);
    }

    @Override
    public void updateAccountInfo(Activity activity, String openId, String token, String icon, String nickname, BadamListener listener) {
        LantarexLoginManager.updateAccountInfo(activity, openId, token, icon, nickname, listener);
    }

    @Override
    public void upateUserInfo(Activity activity, BadamUserListener listener) {
        // Opens the login dialog through LantarexLoginManager.showLoginDialog; no user fields are
        // passed.
        LantarexLoginManager.showLoginDialog(activity, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PaySdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume(Activity activity) {
        // Resume, pause and destroy all pass false as the second argument to PaySdk.
        PaySdk.notifyResume(activity, false);
    }

    @Override
    public void onPause(Activity activity) {
        PaySdk.notifyPause(activity, false);
    }

    @Override
    public void onDestroy(Activity activity) {
        PaySdk.notifyDestroy(activity, false);
    }

    @Override
    public int getMainVersionCode() {
        return BuildInfo.MAIN_VERSION_CODE;
    }

    @Override
    public String getSdkVersionName() {
        int mainVersionCode = getMainVersionCode();
        // Only three-digit codes are accepted: with MAIN_VERSION_CODE 345 the result is "_345",
        // while 99 or 1000 would throw a RuntimeException.
        if(100 <= mainVersionCode && mainVersionCode <= 999){
            return "_" +  mainVersionCode;
        }else{
            throw  new RuntimeException("版本号太小或太大");
        }
    }

    @Override
    public int getUpdateVersionCode() {
        return BuildInfo.UPDATE_VERSION_CODE;
    }

    @Override
    public String adFragment() {
        // Returns a class name string that a caller can pass to getFragment to create an instance
        // by reflection.
        return "com.lorrelix.pay.sdk.publish.AdFragment";
    }

    @Override
    public void splashTo(Class clazz) {
        // Only stores the class through PaySdk.setProxyClass; nothing is started here.
        PaySdk.setProxyClass(clazz);
    }

    @Override
    public Fragment getFragment(String fragmentName) {
        Fragment fragment = null;
        // A null or empty name skips reflection and returns null.
        if(!TextUtils.isEmpty(fragmentName)){
            try {
                Class<?> clazz = Class.forName(fragmentName);
                // The class needs a public no-argument constructor, and it must be an
                // android.app.Fragment subclass for the cast to succeed.
                Constructor constructor = clazz.getConstructor();
                fragment = (Fragment) constructor.newInstance();
            } catch (ClassNotFoundException e) {
                // A missing class logs the version codes instead of the exception, for example
                // "345,0".
                Logger.error(getMainVersionCode() + "," + getUpdateVersionCode());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Logger.error(e);
            } catch (IllegalAccessException e) {
                Logger.error(e);
            } catch (InstantiationException e) {
                Logger.error(e);
            } catch (InvocationTargetException e) {
                Logger.error(e);
            }
        }
        // The result is null on every caught reflection failure, so callers must check it.
        return fragment;
    }

    @Override
    public Object router(String action, Object... extras) {
        // Extension hook: the action string and extras go straight to PaySdk.invokeExtension, and
        // its result is returned as is.
        return PaySdk.invokeExtension(action, extras);
    }
}
