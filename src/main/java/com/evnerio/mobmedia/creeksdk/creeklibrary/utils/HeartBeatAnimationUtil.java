/*
 * Runs a repeating heartbeat scale animation on one view. with creates a helper for a view, and
 * after optionally sets the pause before each beat, which has to happen before start because start
 * reads it when building the animators. start plays four scale steps one after another and
 * restarts them from the end listener while isRunning holds. end cancels the loop.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class HeartBeatAnimationUtil {

    //初始大小
    private final static float mNormalScale = 1.0f;
    //第二段目标大小
    private final static float mToScale = 1.1f;
    //第三段目标大小
    private final static float mToScaleForTwo = 0.9f;
    //第一段目标大小
    private final static float mToScaleForOne = 0.8f;
    //炫动间隔
    private long mDelay = 1200;

    private View mTarget;
    /**
     * Set by start and cleared only by the cancel callback; the end listener restarts the set
     * while it is true.
     */
    private boolean isRunning;

    private AnimatorSet heartBeatAnimatorSet;

    private HeartBeatAnimationUtil(View target) {
        mTarget = target;
    }

    public static HeartBeatAnimationUtil with(View target) {
        return new HeartBeatAnimationUtil(target);
    }

    public HeartBeatAnimationUtil after(long time) {
        mDelay = time;
        return this;
    }


    public void start() {
        isRunning = true;
        //缩小
        PropertyValuesHolder scaleXPVHOne = PropertyValuesHolder.ofFloat("scaleX", mNormalScale, mToScaleForOne);
        PropertyValuesHolder scaleYPVHOne = PropertyValuesHolder.ofFloat("scaleY", mNormalScale, mToScaleForOne);
        //放大
        PropertyValuesHolder scaleXPVHOne1 = PropertyValuesHolder.ofFloat("scaleX", mToScaleForOne, mToScale);
        PropertyValuesHolder scaleYPVHOne1 = PropertyValuesHolder.ofFloat("scaleY", mToScaleForOne, mToScale);


        //缩小
        PropertyValuesHolder scaleXPVHTwo = PropertyValuesHolder.ofFloat("scaleX", mToScale, mToScaleForTwo);
        PropertyValuesHolder scaleYPVHTwo = PropertyValuesHolder.ofFloat("scaleY", mToScale, mToScaleForTwo);
        //放大
        PropertyValuesHolder scaleXPVHTwo1 = PropertyValuesHolder.ofFloat("scaleX", mToScaleForTwo, mNormalScale);
        PropertyValuesHolder scaleYPVHTwo1 = PropertyValuesHolder.ofFloat("scaleY", mToScaleForTwo, mNormalScale);


        ObjectAnimator objectAnimatorOne = ObjectAnimator.ofPropertyValuesHolder(mTarget, scaleXPVHOne, scaleYPVHOne);
        // The delay sits on the first step, so it is waited out again on every restart of the set.
        // With the default 1200 ms, a full cycle takes 1200 + 320 = 1520 ms.
        objectAnimatorOne.setStartDelay(mDelay);
        // Durations use integer arithmetic: 250*7/25 = 70 ms, 250*10/25 = 100 ms for the next two
        // steps, and 250*5/25 = 50 ms, so one beat lasts 320 ms.
        objectAnimatorOne.setDuration(250 * 7 / 25);
        objectAnimatorOne.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator objectAnimatorOne1 = ObjectAnimator.ofPropertyValuesHolder(mTarget, scaleXPVHOne1, scaleYPVHOne1);
        objectAnimatorOne1.setDuration(250 * 10 / 25);
        objectAnimatorOne1.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator objectAnimatorTwo = ObjectAnimator.ofPropertyValuesHolder(mTarget, scaleXPVHTwo, scaleYPVHTwo);
        objectAnimatorTwo.setDuration(250 * 10 / 25);
        objectAnimatorTwo.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator objectAnimatorTwo1 = ObjectAnimator.ofPropertyValuesHolder(mTarget, scaleXPVHTwo1, scaleYPVHTwo1);
        objectAnimatorTwo1.setDuration(250 * 5 / 25);
        objectAnimatorTwo1.setInterpolator(new AccelerateDecelerateInterpolator());

        heartBeatAnimatorSet = new AnimatorSet();
        // The scale goes 1.0, 0.8, 1.1, 0.9, 1.0. Each step starts at the previous step's end
        // value and the last returns to 1.0, so a restart does not jump.
        heartBeatAnimatorSet.playSequentially(objectAnimatorOne, objectAnimatorOne1, objectAnimatorTwo, objectAnimatorTwo1);
        heartBeatAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting from the end callback makes the loop. Cancel fires onAnimationCancel
                // before onAnimationEnd, so the cleared flag stops the restart.
                if (isRunning) {
                    animation.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        heartBeatAnimatorSet.start();
    }

    public void end() {
        // isStarted is also true during the start delay, so end stops a loop that is waiting for
        // its next beat. The set is dropped, and a later start builds a new one.
        if (heartBeatAnimatorSet != null && heartBeatAnimatorSet.isStarted()) {
            heartBeatAnimatorSet.cancel();
            heartBeatAnimatorSet = null;
        }
    }

}
