/*
 * Builds a Retrofit implementation of a service interface for a given base URL, using a new
 * OkHttpClient limited to HTTP/1.1 and Gson to convert bodies.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.baselibrary.utils.ServerAddress;
import com.lorrelix.pay.sdk.library.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class RetrofitFactory<T> {

    T createService(Class<T> clz, String baseUrl) {
        OkHttpClient.Builder oBuilder = new OkHttpClient.Builder();
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        oBuilder.protocols(protocols);
        OkHttpClient client = oBuilder.build();
        // Builder failures, such as a base URL Retrofit rejects, are logged and then rethrown
        // unchanged, so the caller still sees the exception.
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerAddress.of(baseUrl))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            return retrofit.create(clz);
        } catch (Exception e) {
            Logger.error(e);
            throw e;
        }
    }
}
