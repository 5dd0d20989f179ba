/*
 * Ends the chain without calling proceed and returns an UNKNOWN invalid response for the origin
 * request and its current status, so each interceptor above decides from isValid false whether to
 * handle the action.
 */
package com.lorrelix.apkmanager.core.interceptors;

import com.lorrelix.apkmanager.core.Interceptor;
import com.lorrelix.apkmanager.core.ModifiableRequest;
import com.lorrelix.apkmanager.core.Response;

import java.io.IOException;

public class InvalidInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        ModifiableRequest request = chain.request();
        return Response.getInvalidResponse(request.getOriginRequest(), request.status());
    }
}
