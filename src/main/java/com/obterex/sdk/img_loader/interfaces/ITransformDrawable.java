package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obterex.sdk.img_loader.Request;

/**
 * 内存缓存后, 显示前的 Drawable 转换
 */
public interface ITransformDrawable {
    Drawable transform(Request request, Bitmap bitmap);

    /**
     * The key that tells this transform's results apart for one request.
     */
    String getKey(Request request);

    /**
     * @return true 转换时新建了 Bitmap, 原 Bitmap 可回收
     */
    boolean isCreateBitmap();
}
