package com.lorlabex.game_streaming;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.game_streaming";
  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String BUILD_TIME = "2021.10.14-14:46:04";
}
