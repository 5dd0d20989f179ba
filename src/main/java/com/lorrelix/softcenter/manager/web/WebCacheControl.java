/*
 * Chooses a web view's cache mode from how long ago a URL was last fetched from the network. The
 * last fetch times are kept in preferences keyed by the URL.
 */
package com.lorrelix.softcenter.manager.web;

import android.content.Context;
import android.webkit.WebSettings;

import com.tencent.smtt.sdk.WebView;
import com.lorrelix.baselibrary.utils.PrefUtil;

public class WebCacheControl {

    public static void setupWebCacheControl(Context context, WebView webView, String originUrl, int maxAge) {
        // A zero or negative maxAge turns the time check off, so the default network-aware mode is
        // always used.
        if (maxAge <= 0) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            PrefUtil prefUtil = PrefUtil.getInstance(context, "web_cache_control");
            long lastCheckTime = prefUtil.getLong(originUrl);
            long currentTime = System.currentTimeMillis();
            //从未检查过或已超过最大 cache时间，则重新请求并记录时间
            if (lastCheckTime == 0 || currentTime - lastCheckTime > maxAge) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                prefUtil.putLong(originUrl, currentTime);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }
    }

}
