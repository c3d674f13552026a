package com.lorlabex.cms;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String MODULE_VERSION = "1.1.4";
  public static final String BUILD_TIME = "2023.12.06-19:07:55";
  public static final String VERSION_NAME = "22d55c832";
  public static final int VERSION_CODE = -1;
  public static final String ciGitCommitId = "22d55c832d930d188385edeeae9a6d5b56e46444";
  public static final String ciSDKVersion = "local-build";
  public static final String ciBuildTime = "2023.12.06-19:07:55";
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.cms";
}
