package com.lorlabex.guard;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.guard";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "711aee36c";
  public static final String MODULE_VERSION = "1.0.0";
  public static final String GIT_HASH = "711aee36c";
  public static final String BUILD_TIME = "2022.02.22-11:07:13";
}
