/*
 * Object exposed to page scripts, whose @JavascriptInterface methods let the page read the stored
 * user's openid and token, open the entry or phone registration dialogs, start a payment, and read
 * the server host. The activity and user listener are fixed at construction and used by the dialog
 * and pay methods. Those methods do nothing when the activity is null.
 */
package com.lorrelix.pay.sdk.publish.web;

import com.lorrelix.baselibrary.utils.ServerAddress;
import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.abc.def.ghi.BadamUserListener;
import com.abc.def.ghi.PayResultListener;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.model.SdkInfo;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.dialog.PhoneRegisterDialog;
import com.lorrelix.pay.sdk.publish.dialog.SdkEnterDialog;
import com.lorrelix.pay.sdk.publish.inner.LantarexLoginManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

public class JsBridge {

    private Activity activity;

    private BadamUserListener listener;

    public JsBridge(Activity activity, BadamUserListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @JavascriptInterface
    public void UserCookies(String str, String str2) {
        System.out.println("JS调用了Android的hello方法");
    }

    @JavascriptInterface
    public SdkInfo getUser() {
        // getUser prefers the newest stored user for the pay app id. With no users, an SdkInfo
        // with empty openid and token is returned instead of null.
        User user = AccountManager.getInstance().getUser();
        if (null == user) {
            return new SdkInfo("", "");
        } else {
            return new SdkInfo(user.openid, user.token);
        }
    }

    @JavascriptInterface
    public void login() {
        if (activity != null) {
            // The dialog is shown on the held activity and reports to the listener given at
            // construction.
            LantarexLoginManager.showDialog(activity, new SdkEnterDialog(), listener, null);
        }
    }

    @JavascriptInterface
    public void register() {
        if (activity != null) {
            LantarexLoginManager.showDialog(activity, new PhoneRegisterDialog(), listener, null);
        }
    }


    @JavascriptInterface
    public void pay(){
        if (activity != null) {
            PaySdk.pay(activity, "SAMPLEAPP", "test", 10, "ad", "1234", new PayResultListener() {
                @Override
                public void onPayResult(String orderId, int resultCode, int errorCode, String msg) {

                }
            }, true, PaySdk.channel, 0, "");
        }
    }

    @JavascriptInterface
    public Boolean loaded() {
        // Both loaded and onexit report true unconditionally.
        return true;
    }

    @JavascriptInterface
    public Boolean onexit() {
        return true;
    }

    @JavascriptInterface
    public String host() {
        // The host string is whatever ServerAddress.of returns for the fixed base address.
        return ServerAddress.of("https://open3.sample.example/");
    }

    @JavascriptInterface
    public void event(String str, String value) {
    }

}
