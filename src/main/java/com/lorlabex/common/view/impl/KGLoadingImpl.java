/*
 * Spinner that shows a bundled loading image and keeps it rotating while it is visible and
 * attached. Each return to VISIBLE, and each attach, cancels any current animation and starts a
 * fresh one. Hiding or detaching clears the animation and drops the reference.
 */
package com.lorlabex.common.view.impl;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lorlabex.common.view.KGLoading;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGLoadingImpl
    extends KGLoading {

  private Animation mAnimation;
  /**
   * Assigned in initView while the base constructor runs; the field has no initializer, so that
   * value survives the subclass's own field initialization.
   */
  private LinearInterpolator mInterpolator;

  public KGLoadingImpl() {
    super(KGTools.getActivity());
  }

  public KGLoadingImpl(float zoom) {
    super(KGTools.getActivity(), zoom);
  }

  @Override
  public float calculateScale() {
    return UIUtil.calculateScale(new int[]{1136, 640});
  }

  @Override
  protected void initView() {
    int W = (int) realSize(30);
    ImgLoader.load("android_asset://kg-common-view/sdk__loading.png")
             .asDrawable()
             .skipMemoryCache()
             .size(W)
             .into(this);

    mInterpolator = new LinearInterpolator();
  }

  private void initAnimationAndStart() {
    // Pivots of 0.5 relative to itself spin the image around its centre. A repeat count of -1
    // repeats it without end, one turn every 800 ms, at constant speed from the linear
    // interpolator.
    mAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
        RotateAnimation.RELATIVE_TO_SELF, 0.5F);
    mAnimation.setRepeatCount(-1);
    mAnimation.setInterpolator(mInterpolator);
    mAnimation.setFillAfter(false);
    mAnimation.setDuration(800);
    startAnimation(mAnimation);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Ignores the parent's measure specs and always reports a 25 dp square.
    int defaultSize = UIUtil.dp2px(getContext(), 25.0F);
    setMeasuredDimension(defaultSize, defaultSize);
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (visibility == View.VISIBLE) {
      if (mAnimation != null) {
        mAnimation.cancel();
      }

      initAnimationAndStart();
    } else if (mAnimation != null) {
      clearAnimation();
      mAnimation = null;
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (mAnimation != null) {
      mAnimation.cancel();
    }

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
