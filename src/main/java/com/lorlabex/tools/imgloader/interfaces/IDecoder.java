/*
 * Contract for turning image sources into bitmaps: file descriptors, assets, resources and URIs,
 * each decoded with a bitmap config and a requested width and height. Video sources, given as a
 * URI or a path, also yield a bitmap. to9Patch builds a stretchable drawable from a bitmap plus
 * padding and stretch data.
 */
package com.lorlabex.tools.imgloader.interfaces;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.FileDescriptor;

/**
 * 图片解码
 */
public interface IDecoder {
    Bitmap decodeFD(FileDescriptor fd, Bitmap.Config config, int reqWidth, int reqHeight);

    Bitmap decodeFromAssets(String imgPath, Bitmap.Config config, int reqWidth, int reqHeight);

    Bitmap decodeFromRes(int resId, Bitmap.Config config, int reqWidth, int reqHeight);

    Bitmap decodeFromUri(Uri uri, Bitmap.Config config, int reqWidth, int reqHeight);

    Bitmap decodeVideoFromUri(Uri uri);

    Bitmap decodeVideoFromUri(String videoPath);

    Drawable to9Patch(Resources res, Bitmap bitmap, int[] padArray, int[] stretchArray, Rect rect);
}
