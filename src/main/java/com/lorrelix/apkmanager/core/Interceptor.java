/*
 * One step in a chain; it may change the request and call proceed for the remaining steps.
 */
package com.lorrelix.apkmanager.core;

import java.io.IOException;

public interface Interceptor {

  Response intercept(Chain chain) throws IOException;

  interface Chain {
    ModifiableRequest request();

    Response proceed(ModifiableRequest request) throws IOException;
  }
}
