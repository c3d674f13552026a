package com.lorlabex.common.view;

/**
 * <p> 通用组件.
 */
public final class BuildConfig {

  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.common.view";
  public static final String FLAVOR = "koa";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2022.03.24-12:35:55";
  public static final int VERSION_CODE = -1;
  public static final String MODULE_VERSION = "1.0.0";
  public static final String VERSION_NAME = "f6656ee09";
}
