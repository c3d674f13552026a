/*
 * Bitmap transform applied per request, with getKey returning a per-request key string.
 */
package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.img_loader.Request;

/**
 * 解码后, 内存缓存前的 Bitmap 转换
 */
public interface ITransformBitmap {
    Bitmap transform(Request request, Bitmap bitmap);

    String getKey(Request request);
}
