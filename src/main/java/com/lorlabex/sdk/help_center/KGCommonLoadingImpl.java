/*
 * Spinning loading indicator that loads a spinner image from assets into itself and rotates it
 * endlessly about its centre while it is shown and attached. Making the view visible or attaching
 * it to a window cancels any running rotation and starts a fresh one. Hiding or detaching clears
 * the animation and drops the reference, so a new one is built next time.
 */
package com.lorlabex.sdk.help_center;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lorlabex.common.view.KGLoading;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

public class KGCommonLoadingImpl extends KGLoading {

    private LinearInterpolator mInterpolator;
    private Animation mAnimation;

    public KGCommonLoadingImpl() {
        super(KGTools.getActivity());
    }

    public KGCommonLoadingImpl(float scale) {
        super(KGTools.getActivity(), scale);
    }

    @Override
    public float calculateScale() {
        // Scale is derived from a 1136×640 reference size.
        return UIUtil.calculateScale(new int[]{1136, 640});
    }

    @Override
    protected void initView() {
        ImgLoader.load("android_asset://kg-common/sdk__loading.png")
                .asDrawable()
                .skipMemoryCache()
                .size(realSize(30))
                .into(this);

        mInterpolator = new LinearInterpolator();
    }

    /**
     * One turn from 0 to 359 degrees every 800 ms at constant speed, pivoting on the view's centre
     * and repeating until it is cancelled or cleared.
     */
    private void initAnimationAndStart() {
        mAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f , RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setInterpolator(mInterpolator);
        mAnimation.setFillAfter(false);
        mAnimation.setDuration(800);
        startAnimation(mAnimation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes a 25 dp square.
        int dp2px = UIUtil.dp2px(getContext(), 25);
        setMeasuredDimension(dp2px, dp2px);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Cancelling first keeps a second rotation from stacking on the first when VISIBLE is
            // set again.
            if (mAnimation != null) mAnimation.cancel();
            initAnimationAndStart();
        } else {
            if (mAnimation != null) {
                clearAnimation();
                mAnimation = null;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimation != null) mAnimation.cancel();
        initAnimationAndStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimation != null) {
            clearAnimation();
            mAnimation = null;
        }
    }
}
