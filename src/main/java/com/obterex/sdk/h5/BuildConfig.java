package com.obterex.sdk.h5;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String SDK_VERSION = "1.4.11";
    public static final String BUILD_TIME = "2022.12.01-18:24:36";
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.h5";
}
