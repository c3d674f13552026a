package com.obterex.sdk.crash.test;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  
  public static final boolean DEBUG = false;
  
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.crash.test";
  
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "1.0.4";
  public static final String BUILD_TIME = "2022.11.14-17:07:16";
}
