/*
 * Builds and holds two Retrofit services, the main API and a common API. Each runs on its own
 * OkHttp client with HTTP/1.1 only, a 10 MiB response cache, fixed timeouts and an interceptor
 * that appends device and app query parameters to every request. A single lazily created instance
 * backs both static getters, and each service passes through RetrofitCacheProxy.createInstance
 * before it is handed out.
 */
package com.lorrelix.softcenter.api;

import com.lorrelix.baselibrary.utils.ServerAddress;
import android.content.Context;

import com.google.gson.GsonBuilder;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {

    private ApiService mService;
    private CommonApiService mCommonApiService;
    private static ApiManager sInstance;

    public static ApiService getApiService(Context context) {
        // The first call of either getter creates the one instance with the application context,
        // so both services come from it and any later context argument is ignored.
        if (sInstance == null) {
            sInstance = new ApiManager(context.getApplicationContext());
        }
        return sInstance.mService;
    }

    public static CommonApiService getCommApiService(Context context) {
        if (sInstance == null) {
            sInstance = new ApiManager(context.getApplicationContext());
        }
        return sInstance.mCommonApiService;
    }

    private ApiManager(Context context) {
        mService = createNewApiService(context, ApiService.BASE_URL, ApiService.class, "service_cache_dir");
        mCommonApiService = createNewApiService(context, "https://common.apps.example/", CommonApiService.class, "common_service_cache_dir");
    }

    private <T> T createNewApiService(Context context, String BASE_URL, Class<T> tClass, String cacheDir) {
        Retrofit retrofit = getRetrofitByBaseUri(context, BASE_URL);
        T service = retrofit.create(tClass);
        // Callers get whatever the cache proxy returns for the interface, not the raw Retrofit
        // implementation.
        return RetrofitCacheProxy.createInstance(context, service, tClass, "");
    }

    private Retrofit getRetrofitByBaseUri(Context context, String baseUri) {
        OkHttpClient okHttpClient = getClientBuilder(context).build();
        return new Retrofit.Builder()
                .baseUrl(ServerAddress.of(baseUri))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(getGsonBuilder().create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    private OkHttpClient.Builder getClientBuilder(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Restricts the client to HTTP/1.1, so HTTP/2 is never negotiated.
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        File cacheDir = BusinessUtil.getDiskCacheDir(context, "http_get_cache", true);
        if (cacheDir == null) {
            // Without a cache directory the manager cannot be built, so the getter that triggered
            // construction throws.
            throw new RuntimeException("can't get cache dir!");
        }

        // The size limit is 10 * 1024 * 1024 = 10,485,760 bytes.
        builder.cache(new Cache(cacheDir, 10 * 1024 * 1024));
        builder.addInterceptor(new CommonParamInterceptor());
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        return builder;
    }

    private GsonBuilder getGsonBuilder() {
        // Lenient parsing lets responses that are not strictly valid JSON still be read.
        return new GsonBuilder()
                .generateNonExecutableJson()
                .setLenient()
                .disableHtmlEscaping()
                .setPrettyPrinting();
    }


    private class CommonParamInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            // Parameters are appended, not replaced, so an endpoint that already sends one of
            // these names, such as uuid in getGiftBag, ends up with both values in the URL. The
            // timestamp is in seconds: 12,345,678 ms becomes 12345.
            HttpUrl commReqUrl = original.url().newBuilder()
                    .addQueryParameter("timestamp", Long.toString(System.currentTimeMillis() / 1000))
                    .addQueryParameter("operator", AppUtils.getOperator(BaseApp.sContext))
                    .addQueryParameter("uuid", AppUtils.getUUID(BaseApp.sContext))
                    .addQueryParameter("vercode", Integer.toString(AppUtils.getVersionCode(BaseApp.sContext)))
                    .addQueryParameter("ident", "0")
                    .addQueryParameter("channel", AppUtils.getChannel(BaseApp.sContext))
                    .build();

            Request.Builder requestBuilder = original.newBuilder().url(commReqUrl);

            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }


}
