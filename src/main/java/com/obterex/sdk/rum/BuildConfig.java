package com.obterex.sdk.rum;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.rum";
    public static final String BUILD_TYPE = "release";

    public static final String ciSDKVersion = "local-build";
    public static final String ciBuildTime = "2023.11.20-11:16:05";
    public static final String ciGitCommitId = "9a75a884a23d0f2c1269b76f5673ca98fe5a899d";

    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
}
