/*
 * Spinner view: a fixed 25dp square with the loading drawable as its background, turning once
 * every 800 ms around its centre. A new rotation starts whenever the view is attached or set to
 * VISIBLE. The rotation is cleared and dropped when the view is detached or set to any other
 * visibility.
 */
package com.lorlabex.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lorlabex.tools.R;
import com.lorlabex.tools.UIUtil;

@Deprecated
public class KGLoading2 extends View {

    private LinearInterpolator mInterpolator;
    private Animation mAnimation;

    public KGLoading2(Context context) {
        super(context);
        init();
    }

    public KGLoading2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KGLoading2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setBackgroundResource(R.drawable.kg_tools__loading);
        mInterpolator = new LinearInterpolator();
    }

    private void initAnimationAndStart() {
        // The pivot is at 0.5 of the view's own width and height, which is its centre; a repeat
        // count of -1 repeats without end.
        mAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setRepeatCount(-1);
        mAnimation.setInterpolator(mInterpolator);
        mAnimation.setFillAfter(false);
        mAnimation.setDuration(800);
        this.startAnimation(mAnimation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so layout params can neither enlarge nor shrink the
        // view.
        int size = UIUtil.dp2px(getContext(), 25);
        this.setMeasuredDimension(size, size);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {

            // The previous animation is cancelled before initAnimationAndStart replaces
            // mAnimation.
            if (mAnimation != null) {
                mAnimation.cancel();
            }

            initAnimationAndStart();
        } else {

            // Setting mAnimation to null marks it as stopped, so a later hide or detach skips
            // clearAnimation.
            if (mAnimation != null) {
                clearAnimation();
                mAnimation = null;
            }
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
