/*
 * Image cache contract: file lookup on disk by key, fetching a missing file from the network for a
 * request, decoding from disk, and an in-memory bitmap cache with removal and clearing.
 */
package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.img_loader.Request;

import java.io.File;

/**
 * 图片缓存: 内存缓存 + 磁盘缓存
 */
public interface ICache {
    File getFileFromDisk(String key);

    void getFileFromNet(String key, Request request);

    Bitmap getBitmapFromDist(String key, Request request);

    void addToMemoryCache(String key, Bitmap bitmap);

    Bitmap getBitmapFromMemory(String key);

    Bitmap removeFromMemory(String key);

    void clearAllMemory();

    File getDiskCacheDir();
}
