/*
 * Single-method policy deciding from a Context and a RequestProtocol whether data may be fetched.
 */
package com.lorrelix.apkmanager.interfaces;

import android.content.Context;

import com.lorrelix.apkmanager.core.RequestProtocol;

public interface NetworkStrategy {
    boolean allowFetchData(Context context, RequestProtocol protocol);
}
