/*
 * Scales the source bitmap by a fixed factor and turns it into a nine-patch drawable, using the
 * current activity's resources. The stretchable area is the one-pixel band at the middle of each
 * axis. isCreateBitmap reads state written by the last transform call, so it is only meaningful
 * after transform and is shared by every request that uses this instance.
 */
package com.obterex.sdk.img_loader.transgorm;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.img_loader.FPDecoder;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;

public class TransformTo9Patch implements ITransformDrawable {

    private final float mScale;
    private boolean mIsCreateBitmap;

    public TransformTo9Patch(float scale) {

        mScale = scale;
    }

    @Override
    public Drawable transform(Request request, Bitmap originalBitmap) {

        Matrix matrix = new Matrix();
        matrix.postScale(mScale, mScale);

        Bitmap bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        // Compares references, so this is false when createBitmap hands back the source object
        // itself rather than a new bitmap.
        mIsCreateBitmap = originalBitmap != bitmap;

        int[] divX = getDivX(bitmap.getWidth());
        int[] divY = getDivY(bitmap.getHeight());
        Drawable drawable = FPDecoder.to9Patch(FunSdk.getActivity().getResources(), bitmap, divX, divY, null);

        return drawable;
    }

    @Override
    public String getKey(Request request) {

        // The scale is part of the key, so results made with different factors are cached apart.
        return "transform2drawable" + "&scale=" + mScale;
    }

    @Override
    public boolean isCreateBitmap() {

        return mIsCreateBitmap;
    }

    public int[] getDivX(int width) {

        // Integer halving picks the middle pixel; for example, width 101 gives {50, 51} and width
        // 100 gives {50, 51}.
        int minimun = width / 2;
        int maximum = minimun + 1;

        return new int[]{minimun, maximum};
    }

    public int[] getDivY(int height) {

        int minimun = height / 2;
        int maximum = minimun + 1;

        return new int[]{minimun, maximum};
    }
}
