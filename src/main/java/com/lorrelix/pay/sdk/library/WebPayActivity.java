/*
 * Shows a payment page in a WebView and turns what happens there into an Activity result for the
 * caller. onCreate reads the page URL and a JavaScript bridge name from the launching Intent,
 * builds the WebView, and loads the URL with itself as Referer. The page can end the flow through
 * the bridge's payResult or backKeydown, a load error ends it with an error code, and back
 * navigation ends it once the WebView has no history left. Non-http links open in an external app
 * and set paymentStarted, which turns a later back press or backKeydown into a success result.
 */
package com.lorrelix.pay.sdk.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Utils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class WebPayActivity extends Activity {

    /**
     * onCreate requires both EXTRA_PAY_URL and EXTRA_JS_BIND.
     */
    public static final String EXTRA_PAY_URL = "extra_pay_url";
    public static final String JS_BIND_OBJECT_KEY = "js_bind_object_key";
    public static final String EXTRA_JS_BIND = "extra_js_bind";
    public static final String JS_INTERFACE_NAME = "AndroidFunction";
    /**
     * These codes go under error_code in the result Intent. Every result this class sets uses
     * RESULT_OK as the Activity result code, so callers must read this extra to tell the outcomes
     * apart.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_ERROR = -1;
    private static final int RESULT_CANCELED = -2;
    private static final String RESULT_MSG_KEY = "result_msg";
    private static final String ERROR_CODE_KEY = "error_code";
    private WebView webView;
    private String payUrl;
    private ProgressBar progressBar;
    /**
     * Non-null once payResult has run; onBackPressed treats that as success.
     */
    private Intent resultIntent;
    /**
     * Set after an external app has been launched for a non-http link, and never cleared.
     */
    private boolean paymentStarted;
    private BackForWeixin jsBridge;
    private TextView errorView;
    private FrameLayout webContainer;
    private Res res;
    private String jsBindName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = Res.getInstance(getApplicationContext());
        Log.d("tag", "" + LantarexSdk.getInstance());
        setContentView(res.getLayout("activity_web_pay"));
        payUrl = getIntent().getStringExtra(EXTRA_PAY_URL);
        jsBindName = getIntent().getStringExtra(EXTRA_JS_BIND);
        // An empty pay URL or bridge name throws here, crashing the Activity before the WebView is
        // built.
        if (TextUtils.isEmpty(payUrl) || TextUtils.isEmpty(jsBindName)) {
            throw new RuntimeException("Pay url can't be empty.");
        }
        progressBar = (ProgressBar) findViewById(res.getId("load_progress_bar"));
        webContainer = (FrameLayout) findViewById(res.getId("webView_container"));
        errorView = (TextView) findViewById(res.getId("error_msg"));
        initWebView();
        Map<String, String> header = new HashMap<>();
        // The pay URL is sent as Referer only on this first load; later loads through
        // shouldOverrideUrlLoading carry no extra headers.
        header.put("Referer", payUrl);
        webView.loadUrl(payUrl, header);
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        if (getApplicationContext() == null) {
            return;
        }
        // The WebView is built with the application context rather than the Activity and is added
        // to the container in code.
        webView = new WebView(getApplicationContext());
        webContainer.addView(webView);
        WebSettings webSettings = webView.getSettings();
        // 不缓存
        webSettings.setAppCacheEnabled(false);

        webSettings.setDomStorageEnabled(false);
        webSettings.setDatabaseEnabled(false);

        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setAllowFileAccess(true);
        // 设置字体的最小显示尺寸
        webSettings.setMinimumFontSize(16);
        // 是否支持JavaScript
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 是否支持放大缩小页面
        webSettings.setSupportZoom(true);
        // 是否显示缩放工具条
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 隐藏缩放按钮
            webSettings.setDisplayZoomControls(false);
        }
        // Appends a fixed token to the default user agent string sent with every request.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " For IAppPay");
        webSettings.setAllowContentAccess(true);
        // 字符集编码
        webSettings.setDefaultTextEncodingName("utf-8");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, http subresources on an https page are blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        }
        jsBridge = new BackForWeixin();
        // The page reaches BackForWeixin under the name passed in EXTRA_JS_BIND, and only its
        // @JavascriptInterface methods can be called from script.
        webView.addJavascriptInterface(jsBridge, jsBindName);
        webView.setWebViewClient(new WebViewClient() {

            // Load http(s) links in this WebView, hand other schemes to an external app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        startExternalApp(url);
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                Log.d("tag", url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
                webContainer.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(description + "\n请返回重新尝试!");
                // A failed load ends the Activity at once with RESULT_ERROR and the description,
                // because payResult calls finish.
                jsBridge.payResult(RESULT_ERROR, description);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load rather than proceeding.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    // newProgress runs from 0 to 100.
                    progressBar.setProgress(newProgress);
                }
            }

        });
    }

    private void startExternalApp(String uriStr) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(uriStr));
            startActivity(intent);
            // This is set only after startActivity returns, so a missing handler leaves it false
            // and shows the toast instead.
            paymentStarted = true;
        } catch (Exception e) {
            Utils.showToast(this, "请检查是否安装最新版应用");
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history, and only at its start does it report a result and
        // finish.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (resultIntent != null || paymentStarted) {
                // An earlier payResult or an external app launch counts as success; otherwise the
                // user is treated as having cancelled.
                jsBridge.payResult(RESULT_SUCCESS, "succeed payment!");
            } else {
                jsBridge.payResult(RESULT_CANCELED, "user canceled");
            }
            finish();
        }
    }

    /**
     * JavaScript bridge whose methods run on a WebView background thread rather than the UI
     * thread; each call ends the Activity.
     */
    private class BackForWeixin {
        @JavascriptInterface
        public void backKeydown() {
            // Reports success only if an external app was launched, and sends the same message
            // either way.
            payResult(paymentStarted ? RESULT_SUCCESS : RESULT_CANCELED, "fetch service!");
        }

        @JavascriptInterface
        public void payResult(int code, String msg) {
            // This replaces any earlier result Intent, so the last payResult call before the
            // Activity closes decides what the caller receives.
            resultIntent = new Intent();
            resultIntent.putExtra(ERROR_CODE_KEY, code);
            resultIntent.putExtra(RESULT_MSG_KEY, msg);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
