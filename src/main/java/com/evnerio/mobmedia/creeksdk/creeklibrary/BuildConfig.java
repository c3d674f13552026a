package com.evnerio.mobmedia.creeksdk.creeklibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.evnerio.mobmedia.creeksdk.creeklibrary";
  public static final String BUILD_TYPE = "release";
  public static final String DATA_URL = "https://data.vendor.example/sdk/online";
  public static final String LOGAN_URL = "https://logan.vendor.example";
  public static final String BASE_URL = "https://api-fast.vendor.example";
  public static final String H5_BASE_URL = "https://www.vendor.example";
  public static final String DEV_CMID = "";
  public static final String FLAVOR = "koa";
  public static final int AAR_VER_CODE = 1609;
  public static final String AAR_VER_NAME = "2.0.1";
  public static final String AAR_NAME = "GSS";
}
