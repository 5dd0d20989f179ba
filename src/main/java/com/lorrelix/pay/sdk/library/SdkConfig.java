/*
 * Holds compile-time build constants: a debug flag, build identity, two server addresses wrapped
 * through ServerAddress.of, the class names of two PayListener implementations, and an SDK code.
 */
package com.lorrelix.pay.sdk.library;

import com.lorrelix.baselibrary.utils.ServerAddress;

public final class SdkConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorrelix.pay.sdk.library";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String SERVER_URL = ServerAddress.of("https://api.sdk.example/");
  /**
   * These are fully qualified class names held as strings, so this class has no compile-time
   * reference to those classes.
   */
  public static final String PAY_LISTENER_CLASS = "com.lorrelix.pay.sdk.publish.PayListenerImpl";
  public static final String UPDATE_SERVER_URL = ServerAddress.of("https://update.sdk.example/");
  public static final int SDK_CODE = 345;
  public static final String UPDATE_LISTENER_CLASS = "com.lorrelix.pay.sdk.update.PayListenerImpl";
}
