package com.lorrelix.softcenter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorrelix.softcenter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "weiyu";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final boolean WEIYU_APP = true;
}
