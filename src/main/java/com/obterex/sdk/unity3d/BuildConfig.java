package com.obterex.sdk.unity3d;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.unity3d";
  public static final String BUILD_TYPE = "release";
  public static final String GCID = "ea0494c687bbd36e3bed785e60672da105dba025";
  public static final String DW_VERSION = "24.1.0";
  public static final String SDK_NAME = "sdk-unity-wrapper";
  public static final String SDK_VERSION = "3.1.0";
  public static final String VERSION_NAME = "";
  public static final int VERSION_CODE = 30100;
  public static final String BUILD_TIME = "2024.01.24-18.06.14";
}
