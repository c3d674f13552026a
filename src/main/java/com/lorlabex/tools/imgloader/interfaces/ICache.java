/*
 * Contract for a two-level cache: bitmaps are kept in memory by key, while files are found on
 * disk, fetched from the network or decoded for a Request.
 */
package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;

import java.io.File;

/**
 * 图片缓存: 内存缓存 + 磁盘缓存
 */
public interface ICache {
    File findFileFromDisk(String key);

    void loadFileFromNet(Request request, String key);

    Bitmap loadBitmapFromDisk(Request request, String key);

    void addToMemoryCache(String key, Bitmap bitmap);

    Bitmap getFromMemoryCache(String key);

    Bitmap removeFromMemoryCache(String key);

    void clearAllMemoryCache();

    File getDiskCacheDir();
}
