/*
 * Base for bitmap-to-bitmap transforms: subclasses supply transform, and getKey returns one fixed
 * string, ignoring the request, unless overridden.
 */
package com.obterex.sdk.img_loader.transgorm;

import android.graphics.Bitmap;

import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformBitmap;

public abstract class TransformBitmap implements ITransformBitmap {

    @Override
    public abstract Bitmap transform(Request request, Bitmap originalBitmap);

    @Override
    public String getKey(Request request) {
        return "transform2bitmap";
    }
}
