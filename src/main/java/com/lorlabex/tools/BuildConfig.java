package com.lorlabex.tools;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.tools";
  public static final String BUILD_TYPE = "release";
  public static final String MODULE_VERSION = "1.18.0";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "e81492e23";
  public static final String BUILD_TIME = "2024.01.30-18:08:15";
  public static final String ciGitCommitId = "e81492e2367791f773861a3ba13d4b44b6ff36e1";
  public static final String ciSDKVersion = "local-build";
  public static final String ciBuildTime = "2024.01.30-18:08:15";
}
