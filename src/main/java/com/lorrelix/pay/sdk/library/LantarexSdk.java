package com.lorrelix.pay.sdk.library;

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
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.modle.UserBean;

public class LantarexSdk implements PayListener {

    private PayListener mRealPayListener;
    private String mMainAppId;
    private String mApiSecret;
    public Class splash;

    private RealListenerLoader mInnerImpl;

    private LantarexSdk(RealListenerLoader loader) {
        this.mInnerImpl = loader;

    }

    public static PayListener getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final LantarexSdk INSTANCE = new LantarexSdk(new RealListenerLoader());
    }

    @Override
    public void initApplication(Application application, String mainAppId, String apiSecret) {
        mRealPayListener = mInnerImpl.loadPayListener(application);
        this.mMainAppId = mainAppId;
        this.mApiSecret = apiSecret;
        mRealPayListener.initApplication(application, mainAppId, apiSecret);
    }

    @Override
    public void splashTo(Class splash) {
        if (mRealPayListener != null) {
            mRealPayListener.splashTo(splash);
            this.splash = splash;
        }
    }

    @Override
    public void initActivity(Activity activity, int lang, InitListener listener) {
        InnerConsts.setLang(lang);
        if (mInnerImpl.hasUpdate() && activity != null) {
            mRealPayListener.hideWindow(activity);
            initApplication(activity.getApplication(), mMainAppId, mApiSecret);
        } else {
            mInnerImpl.checkUpdate(mRealPayListener, false);
        }
        mRealPayListener.initActivity(activity, lang, listener);
    }

    @Override
    public void enterLantarexSdk(Activity activity, BadamUserListener listener) {
        mRealPayListener.enterLantarexSdk(activity, listener);
    }

    @Override
    public void enterLantarexSdkSub(Activity activity, String lang, BadamUserListener listener) {
        mRealPayListener.enterLantarexSdkSub(activity, lang, listener);
    }

    @Override
    public void quickLoginLantarexSdk(Activity activity, BadamUserListener listener) {
        mRealPayListener.quickLoginLantarexSdk(activity, listener);
    }

    @Override
    public void quickLoginLantarexSdkSub(Activity activity, String appId, BadamUserListener listener) {
        mRealPayListener.quickLoginLantarexSdkSub(activity, appId, listener);
    }

    @Override
    public void toBindingPhoneActivity(Activity activity, BadamUserListener lantarexUserListener) {
        mRealPayListener.toBindingPhoneActivity(activity, lantarexUserListener);
    }

    @Override
    public void toAccountSwitchActivity(Activity activity, BadamUserListener listener) {
        mRealPayListener.toAccountSwitchActivity(activity, listener);
    }

    @Override
    public void toPhoneRegisterActivity(Activity activity, boolean isToLogin, BadamUserListener listener) {
        mRealPayListener.toPhoneRegisterActivity(activity, isToLogin, listener);
    }

    @Override
    public void toPhoneLoginActivity(Activity activity, BadamUserListener listener) {
        mRealPayListener.toPhoneLoginActivity(activity, listener);
    }

    @Override
    public void upateUserInfo(Activity context, BadamUserListener lantarexUserListener) {
        mRealPayListener.upateUserInfo(context, lantarexUserListener);
    }

    @Override
    public UserBean getUserBean(String sdkId) {
        return mRealPayListener.getUserBean(sdkId);
    }

    @Override
    public void showWindow(Activity activity, String lang, BadamUserListener listener) {
        mRealPayListener.showWindow(activity, lang, listener);
    }

    @Override
    public void hideWindow(Activity activity) {
        mRealPayListener.hideWindow(activity);
    }

    @Override
    public void addRole(Context activity, String roleName, String roleId, String serverId, String serverName, String lang, int count) {
        mRealPayListener.addRole(activity, roleName, roleId, serverId, serverName, lang, count);
    }

    @Override
    public void addActive(Context activity, String actId, String actTitle) {
        mRealPayListener.addActive(activity, actId, actTitle);
    }

    @Override
    public void pay(Activity activity, String goodsId, int num, String lang, String subject, String orderId, PayResultListener listener) {
        mRealPayListener.pay(activity, goodsId, num, lang, subject, orderId, listener);
    }

    @Override
    public void payCash(Activity activity, String goodsId, int num, String lang, String subject, String orderId, PayResultListener listener) {
        mRealPayListener.payCash(activity, goodsId, num, lang, subject, orderId, listener);
    }

    @Override
    public void paySub(Activity activity, String appId, String goodsId, int num, String lang, String subject, String billno, int num2, String notifyUrl, PayResultListener listener) {
        mRealPayListener.paySub(activity, appId, goodsId, num, lang, subject, billno, num2, notifyUrl, listener);
    }

    @Override
    public void payCashSub(Activity activity, String appId, String goodsId, int num, String lang, String subject, String billno, int num2, String notifyUrl, PayResultListener listener) {
        mRealPayListener.payCashSub(activity, appId, goodsId, num, lang, subject, billno, num2, notifyUrl, listener);
    }

    @Override
    public void loginByToken(Activity activity, String sdkId, String accessToken, String tokenSecret, int thirdType, String appName, BadamUserListener listener) {
        mRealPayListener.loginByToken(activity, sdkId, accessToken, tokenSecret, thirdType, appName, listener);
    }

    @Override
    public void updateAccountInfo(Activity context, String realName, String passport, String email, String nickname, BadamListener lantarexUserListener) {
        mRealPayListener.updateAccountInfo(context, realName, passport, email, nickname, lantarexUserListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mRealPayListener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume(Activity activity) {
        mRealPayListener.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mRealPayListener.onPause(activity);

    }

    @Override
    public void onDestroy(Activity activity) {
        mRealPayListener.onDestroy(activity);
    }

    @Override
    public int getMainVersionCode() {
        return mRealPayListener.getMainVersionCode();
    }

    @Override
    public String getSdkVersionName() {
        return mRealPayListener.getSdkVersionName();
    }

    @Override
    public int getUpdateVersionCode() {
        return mRealPayListener.getUpdateVersionCode();
    }

    @Override
    public String adFragment() {
        return mRealPayListener != null ? mRealPayListener.adFragment() : null;
    }

    @Override
    public Fragment getFragment(String adFragment) {
        return mRealPayListener != null ? mRealPayListener.getFragment(adFragment) : null;
    }

    @Override
    public Object router(String router, Object... params) {
        return mRealPayListener != null && !TextUtils.isEmpty(router) ? mRealPayListener.router(router, params) : null;
    }
}
