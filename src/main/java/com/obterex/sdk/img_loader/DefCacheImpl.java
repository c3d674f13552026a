/*
 * Supplies BaseCache's disk cache version, taken from the SDK build version, and its directory.
 */
package com.obterex.sdk.img_loader;

import com.milavia.sdk.base.FunSdk;

import java.io.File;

/**
 * 默认缓存区: 应用缓存目录下的 fp_img_loader
 */
public final class DefCacheImpl extends BaseCache {

    @Override
    public String getDiskCacheVersion() {
        return BuildConfig.SDK_VERSION;
    }

    @Override
    public File initDiskCacheDir() {
        return new File(FunSdk.getAppContext().getCacheDir(), "fp_img_loader");
    }
}
