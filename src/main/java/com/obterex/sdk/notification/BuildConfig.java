package com.obterex.sdk.notification;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.notification";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "";

  public static final int VERSION_CODE = -1;

  public static final String ciBuildTime = "2023.07.24-15:38:34";
  public static final String ciSDKVersion = "local-build";
  public static final String ciGitCommitId = "d0c16d3058170e4f1d89511ad17d5e5962d6fb49";
}
