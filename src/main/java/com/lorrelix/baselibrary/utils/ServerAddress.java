package com.lorrelix.baselibrary.utils;

/**
 * The setting that points the app's server addresses at replacement servers: when the system
 * property "lorrelix.server" is set (e.g. http://127.0.0.1:40123), https://host/path becomes
 * &lt;server&gt;/host/path; unset, every address stands as named.
 */
public final class ServerAddress {

    private ServerAddress() {
    }

    public static String of(String url) {
        String server = System.getProperty("lorrelix.server");
        int start = url == null ? -1 : url.indexOf("://");
        if (server == null || server.isEmpty() || start < 0) {
            return url;
        }
        return (server.endsWith("/") ? server : server + "/") + url.substring(start + 3);
    }
}
