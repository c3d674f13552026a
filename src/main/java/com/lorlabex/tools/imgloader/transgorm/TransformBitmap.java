/*
 * Abstract base for transforms that turn one bitmap into another; subclasses implement transform,
 * and getKey returns the same string, "transform2bitmap", whatever the request.
 */
package com.lorlabex.tools.imgloader.transgorm;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.interfaces.ITransformBitmap;

public abstract class TransformBitmap implements ITransformBitmap {
    public TransformBitmap() {
    }

    @Override
    public abstract android.graphics.Bitmap transform(Request request, android.graphics.Bitmap bitmap);

    @Override
    public String getKey(Request request) {
        StringBuilder sb = new StringBuilder();
        sb.append("transform");
        return sb.append('2').append("bitmap").toString();
    }

}
