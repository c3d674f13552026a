package com.lorlabex.ui.account.resource;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorlabex.ui.account.resource";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String BUILD_CODE = "koa_19.09.29_14:03";
  public static final String GAME_NAME = "koa";
}
