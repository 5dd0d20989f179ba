/*
 * Splits a URL into a base and a map of decoded query parameters, lets callers add or replace
 * parameters, and rebuilds the URL with Uri.Builder, which encodes them again. Construction throws
 * IllegalArgumentException for a null or empty URL.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlBuilder {

    /**
     * 用于解析查询字符串的分隔符
     */
    private final static String queryStart = "?";
    private final static String keyValueSeparator = "=";
    private final static String paramSeparator = "&";

    private String baseUrl;
    /**
     * A HashMap keeps one value per name, so a repeated name keeps its last value. build emits the
     * names in hash order, not in input order.
     */
    private Map<String,String> params = new HashMap<>();

    public UrlBuilder(String url) {
        parseUrl(url);
    }

    public void addParam(String name,String value) {
        // Pairs with an empty name or value are ignored, so this can neither add an empty value
        // nor remove a parameter.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            params.put(name, value);
        }
    }

    private void parseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("待解析的网址为空");
        }
        params.clear();

        int pos = url.indexOf(queryStart);
        // A "#fragment" after the query is not split off and ends up inside the last parameter's
        // value.
        if (pos == -1) {
            baseUrl = url;
        } else {
            baseUrl = url.substring(0, pos);
            // A trailing "?" with nothing after it leaves the parameter map empty.
            if (url.length() > pos + 1) {
                String paramStr = url.substring(pos + 1);
                String[] paramAry = paramStr.split(paramSeparator);
                for (String p : paramAry) {
                    if (!TextUtils.isEmpty(p)) {
                        // Only pieces with exactly one "=" and text on both sides are kept;
                        // "flag", "a=" and "a=b=c" are dropped. Names and values are stored decoded and
                        // are encoded by build().
                        String[] paramAry2 = p.split(keyValueSeparator);
                        if (paramAry2.length == 2) {
                            params.put(Uri.decode(paramAry2[0]),Uri.decode(paramAry2[1]));
                        }
                    }
                }
            }
        }
    }

    public String build() {
        // For example, base "/p" with a=1 and b="x y" gives "/p?a=1&b=x%20y", with the two pairs
        // in map order.
        Uri uri = Uri.parse(baseUrl);
        Uri.Builder builder = uri.buildUpon();
        Set<String> paramNames = params.keySet();
        for (String name : paramNames) {
            builder.appendQueryParameter(name, params.get(name));
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return build();
    }

}
