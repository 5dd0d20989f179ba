/*
 * Exposes a single process-wide PayListener that forwards almost every call to a second
 * PayListener obtained from a RealListenerLoader. initApplication must run first: it loads the
 * delegate, stores the main app id and secret, and initializes the delegate. Most other methods
 * dereference mRealPayListener without a null check. initActivity also sets the language and
 * consults the loader about updates. When an update is reported, it hides the current delegate's
 * window and reruns initApplication with the saved credentials, which loads the delegate again
 * before initActivity is forwarded. Only splashTo, adFragment, getFragment and router tolerate a
 * missing delegate.
 */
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

    /**
     * Delegate that receives the forwarded calls; it is null until initApplication runs and is
     * reassigned whenever initApplication runs again.
     */
    private PayListener mRealPayListener;
    /**
     * Kept so initActivity can pass the same id and secret back into initApplication when it
     * reloads the delegate.
     */
    private String mMainAppId;
    private String mApiSecret;
    /**
     * Public, and set only by splashTo once a delegate exists.
     */
    public Class splash;

    /**
     * Supplies the delegate and answers hasUpdate and checkUpdate; it is fixed at construction.
     */
    private RealListenerLoader mLoader;

    private LantarexSdk(RealListenerLoader loader) {
        this.mLoader = loader;

    }

    /**
     * The holder class defers creating the instance until this first call, and class
     * initialization ensures it is created only once. Callers see it only through the PayListener
     * interface.
     */
    public static PayListener getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final LantarexSdk INSTANCE = new LantarexSdk(new RealListenerLoader());
    }

    @Override
    public void initApplication(Application application, String mainAppId, String apiSecret) {
        mRealPayListener = mLoader.loadPayListener(application);
        this.mMainAppId = mainAppId;
        this.mApiSecret = apiSecret;
        mRealPayListener.initApplication(application, mainAppId, apiSecret);
    }

    @Override
    public void splashTo(Class splash) {
        if (mRealPayListener != null) {
            mRealPayListener.splashTo(splash);
            // The splash class is recorded only after the delegate receives it; before
            // initApplication the call is silently dropped.
            this.splash = splash;
        }
    }

    @Override
    public void initActivity(Activity activity, int lang, InitListener listener) {
        // The language is set before the update check, so it applies whether the delegate is
        // reused or reloaded.
        InnerConsts.setLang(lang);
        // A null activity skips the reload even when an update exists, because its Application is
        // needed for initApplication. hideWindow runs on the old delegate before it is replaced.
        if (mLoader.hasUpdate() && activity != null) {
            mRealPayListener.hideWindow(activity);
            initApplication(activity.getApplication(), mMainAppId, mApiSecret);
        } else {
            // Without a reload, the loader is asked to check for an update against the current
            // delegate.
            mLoader.checkUpdate(mRealPayListener, false);
        }
        // This goes to whichever delegate is current after the branch above, so after an update it
        // reaches the reloaded one.
        mRealPayListener.initActivity(activity, lang, listener);
    }

    @Override
    public void enterLantarexSdk(Activity activity, BadamUserListener listener) {
        mRealPayListener.enterLantarexSdk(activity, listener);
    }

    @Override
    public void enterLantarexSdkSub(Activity activity, String subAppId, BadamUserListener listener) {
        mRealPayListener.enterLantarexSdkSub(activity, subAppId, listener);
    }

    @Override
    public void quickLoginLantarexSdk(Activity activity, BadamUserListener listener) {
        mRealPayListener.quickLoginLantarexSdk(activity, listener);
    }

    @Override
    public void quickLoginLantarexSdkSub(Activity activity, String subAppId, BadamUserListener listener) {
        mRealPayListener.quickLoginLantarexSdkSub(activity, subAppId, listener);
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
    public void toPhoneRegisterActivity(Activity activity, boolean isForgetPass, BadamUserListener listener) {
        mRealPayListener.toPhoneRegisterActivity(activity, isForgetPass, listener);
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
    public UserBean getUserBean(String appId) {
        return mRealPayListener.getUserBean(appId);
    }

    @Override
    public void showWindow(Activity activity, String appId, BadamUserListener listener) {
        mRealPayListener.showWindow(activity, appId, listener);
    }

    @Override
    public void hideWindow(Activity activity) {
        mRealPayListener.hideWindow(activity);
    }

    @Override
    public void addRole(Context activity, String appId, String openId, String roleName, String area, String roleId, int level) {
        mRealPayListener.addRole(activity, appId, openId, roleName, area, roleId, level);
    }

    @Override
    public void addActive(Context activity, String appId, String openId) {
        mRealPayListener.addActive(activity, appId, openId);
    }

    @Override
    public void pay(Activity activity, String appOrder, int amount, String goodsName, String userData, String uuid, PayResultListener listener) {
        // amount and the order fields pass through unchanged; no validation happens at this layer.
        mRealPayListener.pay(activity, appOrder, amount, goodsName, userData, uuid, listener);
    }

    @Override
    public void payCash(Activity activity, String appOrder, int amount, String goodsName, String userData, String uuid, PayResultListener listener) {
        mRealPayListener.payCash(activity, appOrder, amount, goodsName, userData, uuid, listener);
    }

    @Override
    public void paySub(Activity activity, String subAppId, String appOrder, int amount, String goodsName, String userData, String uuid, int subAppTs, String subAppSign, PayResultListener listener) {
        mRealPayListener.paySub(activity, subAppId, appOrder, amount, goodsName, userData, uuid, subAppTs, subAppSign, listener);
    }

    @Override
    public void payCashSub(Activity activity, String subAppId, String appOrder, int amount, String goodsName, String userData, String uuid, int subAppTs, String subAppSign, PayResultListener listener) {
        mRealPayListener.payCashSub(activity, subAppId, appOrder, amount, goodsName, userData, uuid, subAppTs, subAppSign, listener);
    }

    @Override
    public void loginByToken(Activity activity, String openId, String token, String toAppId, int ts, String sign, BadamUserListener listener) {
        mRealPayListener.loginByToken(activity, openId, token, toAppId, ts, sign, listener);
    }

    @Override
    public void updateAccountInfo(Activity context, String openId, String token, String icon, String nickname, BadamListener lantarexUserListener) {
        mRealPayListener.updateAccountInfo(context, openId, token, icon, nickname, lantarexUserListener);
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
        // Unlike the plain forwards above, adFragment, getFragment and router return null instead
        // of throwing when no delegate has been loaded.
        return mRealPayListener != null ? mRealPayListener.adFragment() : null;
    }

    @Override
    public Fragment getFragment(String adFragment) {
        return mRealPayListener != null ? mRealPayListener.getFragment(adFragment) : null;
    }

    @Override
    public Object router(String router, Object... params) {
        // A null or empty router name also yields null without reaching the delegate, since
        // TextUtils.isEmpty covers both cases.
        return mRealPayListener != null && !TextUtils.isEmpty(router) ? mRealPayListener.router(router, params) : null;
    }
}
