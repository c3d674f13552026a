package com.milavia.sdk.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.milavia.sdk.base";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "1.4.6-release";
  public static final String BUILD_TIME = "2022.10.14-18:27:18";
}
