package com.lorrelix.pay.sdk.publish.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.abc.def.ghi.BadamUserListener;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lorrelix.pay.sdk.library.utils.FileUtils;
import com.lorrelix.pay.sdk.library.utils.HttpDownloader;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.web.JsBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 1.预读取javascript,css等资源文件
 * 2.拦截客户端协议，交给协议处理器处理
 * 3.显示或者隐藏进度条
 */
public class X5WebView extends WebView {

    /**
     * showProgress gets each value below 100; hideProgress is called once loading reaches 100.
     */
    public static interface ProgressListener {
        void showProgress(int progress);

        void hideProgress();
    }

    public static interface ProtocolHandler {
        public boolean handleProtocol(String url);
    }

    protected ProgressListener progressListener = null;

    /**
     * Set only by the listener constructor, and read when configureSettings builds the JsBridge.
     */
    private BadamUserListener userListener;

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        // Inflation constructor: no user listener is set, so the bridge receives null.
        super(context, attrs);
        // The client fields are already set here, because field initialisers run right after
        // super().
        this.setWebViewClient(webViewClient);
        this.setWebChromeClient(chromeClient);
        configureSettings();
        Logger.debug("user_init x5webview");
        this.getView().setClickable(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, BadamUserListener listener) {
        super(context);
        // Assigned before configureSettings because the JsBridge is created there with this value.
        this.userListener = listener;
        this.setWebViewClient(webViewClient);
        this.setWebChromeClient(chromeClient);
        configureSettings();
        this.getView().setClickable(true);
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * 处理url协议
     */
    public void setProtocolHandle(ProtocolHandler handler) {
        this.protocolHandler = handler;
    }
    private WebViewClient webViewClient = new WebViewClient() {

        @SuppressLint("NewApi")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL returns false and the web view proceeds as usual.
            if (url != null && !url.isEmpty()) {
                boolean ret = false;
                if (url.startsWith("zp://")) {
                    // without a handler the protocol url is left to the web view
                    ret = protocolHandler == null || protocolHandler.handleProtocol(url);
                } else {
                    //always to load.
                    view.loadUrl(url);
                    ret = false;
                }
                return !ret;
            }
            return false;
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            HttpDownloader downloader = new HttpDownloader();
            String url = request.getUrl().toString();
            String path = downloader.getPath(url);

            // Requests outside the cache path, and any failure below, fall through to the default
            // handling at the end.
            if (path.contains("vendor-cdn.example") && path.contains("sdk/cache")) {
                path = "vendor" + File.separator + downloader.getFileName(url);
                Logger.debug(path);
                if (downloader.exist("x5", path)) {
                    try {
                        File file = downloader.getFile("x5", path);
                        FileInputStream in = new FileInputStream(file);
                        // The response takes the stream and it is not closed here.
                        return buildResponse(path, in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        InputStream in = downloader.assets(getContext(), path);
                        if (in != null) {
                            return buildResponse(path, in);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Return codes 0 and 1 both count as a usable file on disk; anything else
                    // falls through to the network request.
                    int ret = downloader.downloadFiles(url, "x5", path);
                    if (ret == 1 || ret == 0) {
                        try {
                            File file = downloader.getFile("x5", path);
                            FileInputStream in = new FileInputStream(file);
                            return buildResponse(path, in);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, com.tencent.smtt.export.external.interfaces.SslErrorHandler handler, com.tencent.smtt.export.external.interfaces.SslError error) {
            // Any SSL error cancels the load.
            handler.cancel();
        }

    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 only hideProgress is called; smaller values go to showProgress.
            if (progressListener != null && newProgress == 100) {
                progressListener.hideProgress();
            } else if (progressListener != null) {
                progressListener.showProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
        @Override
        public boolean onConsoleMessage(com.tencent.smtt.export.external.interfaces.ConsoleMessage consoleMessage) {
            Logger.debug("[" + consoleMessage.messageLevel() +
                    "-" + consoleMessage.lineNumber() + "] " +
                    consoleMessage.message() );
            return super.onConsoleMessage(consoleMessage);
        }
    };

    /**
     * MIME type comes from FileUtils by file name; the charset is always utf-8.
     */
    private WebResourceResponse buildResponse(String path, InputStream in)
    {
        return new WebResourceResponse(contentType(path), "utf-8", in);
    }

    private String contentType(String url) {
        return FileUtils.getContentType(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        final WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");

        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath("x5web");
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // Cap of 100 MiB (104857600 bytes).
        settings.setAppCacheMaxSize(104857600L);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // allow passive mixed content only, block insecure scripts
            settings.setMixedContentMode(2);
        }

        // default cache mode
        settings.setCacheMode(-1);
        settings.setUserAgentString(settings.getUserAgentString() + " For IAppPay");
        Activity activity = null;
        // The bridge gets an Activity only when the view was created with one; otherwise it
        // receives null.
        if(getContext() instanceof  Activity){
            activity = (Activity)getContext();
        }
        JsBridge jsBridge = new JsBridge(activity, userListener);
        // Page scripts reach the bridge as window.android.
        addJavascriptInterface(jsBridge, "android");
    }

    /**
     * Below API 21 the legacy sync manager writes cookies to storage, and from 21
     * CookieManager.flush does; startSync runs either way and is stopped in onDetachedFromWindow.
     */
    @SuppressWarnings("deprecation")
    public void syncCookies() {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        CookieSyncManager syncManager = CookieSyncManager.createInstance(getContext());
        if (Build.VERSION.SDK_INT < 21) {
            syncManager.sync();
        } else {
            manager.flush();
        }
        syncManager.startSync();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // createInstance returns the shared manager, so this stops the sync started by
        // syncCookies.
        CookieSyncManager manager = CookieSyncManager.createInstance(getContext());
        manager.stopSync();
    }

    protected ProtocolHandler protocolHandler;
}
