/*
 * Rotates a view about the Y axis with an android.graphics.Camera, optionally moving it along Z,
 * and applies the result around a fixed pivot. In reversed mode, the first half of the run sweeps
 * from fromValue to toValue and the second half sweeps from 90 back to 0 degrees, calling
 * onFlipHalfway when the second half begins. initialize creates the Camera, so applyTransformation
 * depends on it having run first.
 */
package com.lorlabex.giftstore.impl.views.flip;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 卡片翻转动画
 */
public class FlipAnimation extends Animation {
    private final float fromValue;
    private final float toValue;
    private final float pivotX;
    private final float pivotY;
    private final float depth;
    private final boolean depthInverted;
    float density = 1;
    private Camera camera;
    /**
     * Makes onFlipHalfway fire at most once per instance; nothing resets it.
     */
    private boolean listenerPending = true;
    private boolean reversed = true;
    FlipListener listener;

    public interface FlipListener extends AnimationListener {
        void onFlipHalfway(Animation animation);
    }

    public FlipAnimation(Context ctx, float fromDegree, float toDegree, float pivotXV, float pivotYV, float depth, boolean depthInverted) {
        fromValue = fromDegree;
        toValue = toDegree;
        pivotX = pivotXV;
        pivotY = pivotYV;
        this.depth = depth;
        this.depthInverted = depthInverted;

        density = ctx.getResources().getDisplayMetrics().density;
    }

    public void setListener(FlipListener l) {
        super.setAnimationListener(l);
        listener = l;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Reversed mode doubles time: interpolatedTime 0.75 gives 1.5, so degrees = 90 + 0.5 × -90
        // = 45. Unreversed, only interpolatedTime 1 reaches the second branch, which gives 90.
        final float transitionValue = reversed ? interpolatedTime * 2 : interpolatedTime;
        final float degrees;
        if (transitionValue < 1) {
            degrees = fromValue + ((toValue - fromValue) * transitionValue);
        } else {
            degrees = 90 + (transitionValue - 1) * -90;
            if (listener != null && listenerPending) {
                listener.onFlipHalfway(this);
                listenerPending = false;
            }
        }

        float centerX = pivotX;
        float centerY = pivotY;
        Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        camera.save();

        // With depthInverted the Z offset grows from 0 to depth; otherwise it shrinks from depth
        // to 0.
        if (depthInverted) {
            camera.translate(0, 0, depth * interpolatedTime);
        } else {
            camera.translate(0, 0, depth * (1 - interpolatedTime));
        }

        camera.rotateY(degrees);


        camera.getMatrix(matrix);
        camera.restore();

        float[] mValues = new float[9];        
        matrix.getValues(mValues);
        // Divides the two perspective entries of the camera matrix by the screen density.
        mValues[6] = mValues[6] / density;
        mValues[7] = mValues[7] / density;
        matrix.setValues(mValues);


        // Translating by minus the pivot first and back afterwards makes the rotation happen about
        // (pivotX, pivotY) instead of the view's origin.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);

    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
}
