package com.lorlabex.sdk_community;

public final class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.sdk_community";
    public static final boolean DEBUG = false;
    /** The library version. */
    public static final String MODULE_VERSION = "1.0.5";
    /** The build type used to build the library. */
    public static final String BUILD_TYPE = "release";
    /** The build flavor used to build the library. */
    public static final String FLAVOR = "koa";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "3624b5219";
    /** The SDK version. */
    public static final String ciSDKVersion = "local-build";
    /** Build time. */
    public static final String BUILD_TIME = "2023.07.20-15:11:56";
    /** Build time. */
    public static final String ciBuildTime = "2023.07.20-15:11:56";
    /** The git-commit-id of this sdk. */
    public static final String ciGitCommitId = "3624b5219815dda164358da01cab9c6da1c6be83";
}
