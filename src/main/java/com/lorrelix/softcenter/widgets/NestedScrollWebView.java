package com.lorrelix.softcenter.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The X5 web view that a pull-to-refresh parent holds: it reports the page's own scroll, so the
 * parent only pulls when the page is at its top.
 */
public class NestedScrollWebView extends WebView {

    public NestedScrollWebView(Context context) {
        super(context);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? getWebScrollY() > 0 : super.canScrollVertically(direction);
    }
}
