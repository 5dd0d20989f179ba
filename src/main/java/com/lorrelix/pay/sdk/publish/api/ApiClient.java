package com.lorrelix.pay.sdk.publish.api;

import android.content.Context;

/**
 * The pay host's client: BaseApi on ApiService2, created once by PaySdk's config load.
 */
public class ApiClient extends BaseApi<ApiService2> {

    private static volatile ApiClient instance;

    private ApiClient(String appId, String secret) {
        super(appId, secret, ApiService2.class, "https://open3.pay-api.example/");
    }

    public static synchronized void init(String appId, String secret, Context context) {
        instance = new ApiClient(appId, secret);
        instance.initDeviceInfo(context);
    }

    public static ApiClient getInstance() {
        return instance;
    }
}
