/*
 * Transforms a request's loaded bitmap; getKey returns a string identifying that transform.
 */
package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;

/**
 * 加载完成后对位图做变换
 */
public interface ITransformBitmap {
    Bitmap transform(Request request, Bitmap bitmap);

    String getKey(Request request);
}
