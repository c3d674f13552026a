package com.kg.sdk.privacy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.kg.sdk.privacy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "koa";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String KG_VERSION = "24.1.0";
  public static final String BUILD_TIME = "2024.03.20-18.13.51";
  public static final String SDK_VERSION = "3.0.0";
  public static final String SDK_NAME = "sdk-privacy-policy";
  public static final String GCID = "2d57b81c5525c87abddaa509a132cf81bca87483";
}
