/*
 * Turns a request's loaded bitmap into a Drawable; getKey returns a string identifying that
 * transform.
 */
package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lorlabex.tools.imgloader.Request;

/**
 * 加载完成后把位图变换为 Drawable
 */
public interface ITransformDrawable {
    Drawable transform(Request request, Bitmap bitmap);

    String getKey(Request request);
}
