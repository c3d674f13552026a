package com.obterex.sdk.fp.account;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String SDK_VERSION = "0.3.13";
    public static final String BUILD_TIME = "2022.11.15-14:43:48";
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fp.account";
}
