/*
 * Builds a new Animation object on each call for the account screens; the slides and the fade last
 * 300 ms, and the spin takes one second per turn.
 */
package com.obterex.sdk.account.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Page transitions of the account screens and the spin of the loading icon.
 */
public final class AnimationUtils {

    private static final long DURATION = 300;

    private AnimationUtils() {
    }

    public static Animation inFromRightAnimation() {
        // Starts one parent width to the right and ends in place, so the page slides in from the
        // right edge.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation outToRightAnimation() {
        // Reverse of inFromRightAnimation: moves from its place out to one parent width on the
        // right.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation setAlphaAnimation(float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        // Keeps the final alpha after the animation ends instead of snapping back.
        animation.setFillAfter(true);
        return animation;
    }

    public static Animation setRotateAnimation() {
        // The pivot is at half the view's width and height, so the icon spins around its centre.
        Animation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        // Linear timing keeps the speed constant across the endless repeated turns.
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }
}
