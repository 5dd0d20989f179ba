/*
 * Receives the Response for a request; AsyncAction reports success and failure through it.
 */
package com.lorrelix.apkmanager.core;

public interface Callback {
    void onResponse(RequestProtocol request, Response response);
}
