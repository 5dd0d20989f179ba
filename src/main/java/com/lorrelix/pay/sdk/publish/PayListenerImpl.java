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
    public void initApplication(Application application, String gId, String appShort) {
        //在 application 中初始化 sdk
        PaySdk.init(application, gId, appShort);
    }

    @Override
    public void initActivity(Activity activity, int loginType, InitListener initListener) {
        PaySdk.changeLanguage(activity, loginType, initListener);
    }

    @Override
    public void enterLantarexSdk(Activity activity, BadamUserListener listener) {
        LantarexLoginManager.showEnterDialog(activity, "", listener);
    }

    @Override
    public void quickLoginLantarexSdk(Activity activity, BadamUserListener listener) {
        LantarexLoginManager.showQuickLogin(activity, "", listener);
    }

    @Override
    public void enterLantarexSdkSub(Activity activity, String permission, BadamUserListener listener) {
        LantarexLoginManager.showEnterDialog(activity, permission, listener);
    }

    @Override
    public void quickLoginLantarexSdkSub(Activity activity, String permission, BadamUserListener listener) {
        LantarexLoginManager.showQuickLogin(activity, permission, listener);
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
    public void toPhoneRegisterActivity(Activity activity, boolean isBinding, BadamUserListener listener) {
        LantarexLoginManager.showPhoneRegister(activity,isBinding, listener);
    }

    @Override
    public void toPhoneLoginActivity(Activity activity, BadamUserListener listener) {
        LantarexLoginManager.showPhoneLogin(activity, listener);
    }

    @Override
    public UserBean getUserBean(String openid) {
        return LantarexLoginManager.getLoggedInUser(openid);
    }

    @Override
    public void showWindow(Activity activity, String key, BadamUserListener listener) {
        LantarexLoginManager.showFloatWindow(activity, key, listener);
    }

    @Override
    public void hideWindow(Activity activity) {
        LantarexLoginManager.hideFloatWindow(activity);
    }

    @Override
    public void addRole(Context context, String oPenId, String serverId, String serverName, String roleId, String roleName, int type) {
        LantarexLoginManager.reportAddRole(context, oPenId, serverId, serverName, roleId, roleName, type);
    }

    @Override
    public void addActive(Context context, String oPenId, String serverId) {
        LantarexLoginManager.reportActive(context, oPenId, serverId);
    }

    @Override
    public void pay(Activity activity, String subAppId, int productId, String gId, String serverId, String openId, PayResultListener resultListener) {
        PaySdk.pay(activity, "", subAppId, productId, gId, serverId, resultListener, false, openId, 0, "");
    }

    @Override
    public void payCash(Activity activity, String subAppId, int productId, String gId, String serverId, String openId, PayResultListener resultListener) {
        PaySdk.pay(activity, "", subAppId, productId, gId, serverId, resultListener, true, openId, 0, "");
    }

    @Override
    public void paySub(Activity activity, String openId, String subAppId, int productId, String gId, String serverId, String gameAreaId, int price, String gameAreaName, PayResultListener resultListener) {
       PaySdk.pay(activity, openId, subAppId, productId, gId, serverId, resultListener, false, gameAreaId, price, gameAreaName);
   }

    @Override
    public void payCashSub(Activity activity, String openId, String subAppId, int productId, String gId, String serverId, String gameAreaId, int price, String gameAreaName, PayResultListener resultListener) {
        PaySdk.pay(activity, openId, subAppId, productId, gId, serverId, resultListener, true, gameAreaId, price, gameAreaName);
    }

    @Override
    public void loginByToken(Activity activity, String token, String accountName, String userId, int age, String skipBirthInput, BadamUserListener listener) {
        LantarexLoginManager.loginWithToken(activity, token, accountName, userId, age, skipBirthInput, listener);
    }

    @Override
    public void updateAccountInfo(Activity activity, String accountName, String loginType, String loginAccount, String touristKey, BadamListener listener) {
        LantarexLoginManager.updateAccountInfo(activity, accountName, loginType, loginAccount, touristKey, listener);
    }

    @Override
    public void upateUserInfo(Activity activity, BadamUserListener listener) {
        LantarexLoginManager.showLoginDialog(activity, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PaySdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume(Activity activity) {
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
        return "com.lorrelix.pay.sdk.publish.AdFragment";
    }

    @Override
    public void splashTo(Class clazz) {
        PaySdk.setProxyClass(clazz);
    }

    @Override
    public Fragment getFragment(String fragmentName) {
        Fragment fragment = null;
        if(!TextUtils.isEmpty(fragmentName)){
            try {
                Class<?> clazz = Class.forName(fragmentName);
                Constructor constructor = clazz.getConstructor();
                fragment = (Fragment) constructor.newInstance();
            } catch (ClassNotFoundException e) {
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
        return fragment;
    }

    @Override
    public Object router(String action, Object... extras) {
        return PaySdk.invokeExtension(action, extras);
    }
}
