/*
 * Turns a decoded bitmap into a nine-patch Drawable, scaling it first when the configured scale is
 * not close to 1. Subclasses supply only the stretch divisions, through getDivX and getDivY, which
 * receive the width and height of the bitmap actually passed to the decoder's to9Patch. getKey
 * embeds the scale, so instances with different scales produce different keys.
 */
package com.lorlabex.tools.imgloader.transgorm;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.interfaces.ITransformDrawable;

public abstract class TransformTo9Patch implements ITransformDrawable {

    private final float scale;

    public TransformTo9Patch(float scale) {
        this.scale = scale;
    }

    @Override
    public Drawable transform(Request request, Bitmap bitmap) {
        if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0 && !bitmap.isRecycled()) {
            Drawable drawable = null;
            try {
                // Scales within 0.05 of 1 are treated as unscaled: for example, 1.03 uses the
                // original bitmap, while 1.5 builds a scaled copy.
                if (Math.abs(this.scale - 1) > 0.05d) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(this.scale, this.scale);
                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // Divisions are computed from the scaled size, not the source size, because
                    // the nine-patch is built on the scaled copy.
                    int[] divx = getDivX(scaledBitmap.getWidth());
                    int[] divy = getDivY(scaledBitmap.getHeight());
                    drawable = ImgLoader.getDecoder().to9Patch(KGTools.getActivity().getResources(), scaledBitmap, divx, divy, null);
                    // The source is recycled only when the memory cache holds nothing under this
                    // request's key, so a bitmap still held by the cache is left alive.
                    if (!bitmap.isRecycled() && ImgLoader.getCache().getFromMemoryCache(request.ramCacheKey()) == null) {
                        bitmap.recycle();
                    }
                } else {
                    int[] divx = getDivX(bitmap.getWidth());
                    int[] divy = getDivY(bitmap.getHeight());
                    drawable = ImgLoader.getDecoder().to9Patch(KGTools.getActivity().getResources(), bitmap, divx, divy, null);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return drawable;
        }
        return null;
    }

    @Override
    public String getKey(Request request) {
        return "transform2drawable&scale=" + this.scale;
    }

    public abstract int[] getDivX(int width);

    public abstract int[] getDivY(int height);
}
