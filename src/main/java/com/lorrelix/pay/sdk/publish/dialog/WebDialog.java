/*
 * Shows a web page in a dialog and turns links with the zp scheme into dialog navigation.
 * getContentView returns null, so the layout is built in code by getContentViewSecondary, which
 * creates the X5WebView and stores it in webView. initView then registers this class as the
 * progress and protocol listener and loads the URL, so it relies on that view having been built
 * first. handleProtocol closes the dialog or opens the account, binding or password dialogs, and
 * onDestroy detaches and tears down the web view before the base class finishes.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import com.lorrelix.baselibrary.utils.ServerAddress;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.abc.def.ghi.Rm;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.inner.LantarexLoginManager;
import com.lorrelix.pay.sdk.publish.util.UrlBuilder;
import com.lorrelix.pay.sdk.publish.widget.X5WebView;

public class WebDialog extends SecondBaseDialog implements X5WebView.ProgressListener, X5WebView.ProtocolHandler {
    /**
     * Bundle key for the page to load; the values profile and activity are replaced in initView by
     * the profile page address.
     */
    public static final String URL = "url";
    /**
     * Bundle key under which handleProtocol passes the full zp URL on to the next dialog.
     */
    public static final String PROTOCOL = "protocol";
    private X5WebView webView;

    @Override
    protected String getContentView() {
        return null;
    }

    @Override
    protected View getContentViewSecondary() {
        RelativeLayout frameLayout = null;
        // Without a context nothing is built: null is returned and webView stays unset.
        if (mContext != null) {
            frameLayout = new RelativeLayout(mContext);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = dp2px(3.3f);
            X5WebView x5WebView = new X5WebView(mContext, LantarexLoginManager.takeListener(args.getToken(), true));
            // Checked before any page loads, so the system WebView is used while the X5 core is
            // not initialised.
            if (!QbSdk.isTbsCoreInited()) {
                QbSdk.forceSysWebView();// 强制系统WebView
            }
            ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Height is derived from device width: 90% in landscape and 125% in portrait,
            // truncated to int, e.g. a portrait width of 1080 gives 1350 and a landscape width of
            // 2000 gives 1800.
            int width = getDeviceWidth();
            if (isLandscape()) {
                width = (int) (width * 0.90f);
            } else {
                width = (int) (width * 1.25f);
            }
            x5WebView.setMinimumHeight(100);
            linearParams.height = width;
            x5WebView.setLayoutParams(linearParams);
            x5WebView.setBackgroundColor(getColor(Rm.color.layout_color));
            webView = x5WebView;
            setBackgroundDrawable(webView, Rm.drawable.shadow);
            fullScreen();
            x5WebView.setDrawingCacheBackgroundColor(getColor(Rm.color.layout_color));
            x5WebView.setPadding(padding, padding, padding, padding);
            frameLayout.addView(webView);
        }
        return frameLayout;
    }

    @Override
    protected int getPaddingLr() {
        // Uses half of the base left and right padding.
        return super.getPaddingLr() / 2;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The URL is read from the bundle passed to initView; the profile and activity shortcuts
        // are replaced by the profile page address plus the current LANG.
        String url = savedInstanceState.getString(URL);
        if ("profile".equals(url) || "activity".equals(url)) {
            url = ServerAddress.of("https://h5-sdk.example/profile.html?lang=") + LANG;
        }
        webView.setProgressListener(this);
        webView.setProtocolHandle(this);
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString() + " LANG/" + LANG + " ZP/SDK/3.0";
        settings.setUserAgent(ua);
        // An empty URL loads nothing and leaves the web view blank.
        if (!TextUtils.isEmpty(url)) {
            UrlBuilder urlBuilder = new UrlBuilder(url);
            urlBuilder.addParam("lang", LANG);
            urlBuilder.addParam("sdk_version", "345u0");
            // Cookies are synced before the URL is built and loaded.
            webView.syncCookies();
            url = urlBuilder.build();
            Logger.debug(url);
            webView.loadUrl(url);
            DeviceInfoUtil.getDeviceId(mContext);
        }

    }

    @Override
    public void onDestroy() {
        // The view is removed from its parent first, then stopped, stripped of JavaScript and
        // cleared before destroy; a failing destroy is only logged, so super.onDestroy still runs.
        if (webView != null) {
            ViewParent mWebViewParent = webView.getParent();
            if (mWebViewParent != null) {
                ((ViewGroup) mWebViewParent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        super.onDestroy();
    }

    @Override
    public void showProgress(int progress) {
        // Switches the indicator on for any progress value; hideProgress switches it off.
        showProgress(true);
    }

    @Override
    public void hideProgress() {
        showProgress(false);
    }

    @Override
    public boolean handleProtocol(String url) {
        // Returns false when this dialog acted on the URL and true otherwise; an empty URL just
        // returns true.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        Logger.debug(url);
        if (url.startsWith("zp://close")) {
            dismiss();
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(PROTOCOL, url);
        // Account links first broadcast the logout action with logout_sdk_result set to true, when
        // an activity is still attached. They then open the account list with the protocol URL in
        // the bundle.
        if (url.startsWith("zp://acc/")) {
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent();
                intent.setAction("com.lorrelix.lantarex.sdk.logout");
                intent.putExtra("logout_sdk_result", true);
                activity.sendBroadcast(intent);
            }
            toDialog(new AccountListLoginDialog(), bundle);
            return false;
        } else if (url.startsWith("zp://bin/")) {
            toDialog(new BindingPhoneDialog(), bundle);
            return false;
        } else if (url.startsWith("zp://mod/")) {
            toDialog(new ModifyPwdDialog(), bundle);
            return false;
        }
        // Any other URL, including other zp paths, is not acted on here.
        return true;
    }
}
