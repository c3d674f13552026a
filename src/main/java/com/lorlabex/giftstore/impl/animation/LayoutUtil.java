/*
 * Holds two static helpers: one stretches a bitmap to exact dimensions, and the other installs an
 * entrance animation for the children of a ViewGroup.
 */
package com.lorlabex.giftstore.impl.animation;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class LayoutUtil {
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The x and y factors are independent, so the aspect ratio is not kept. Stretching 100x50
		// to 200x200 scales by 2 and 4.
		matrix.postScale(width / (float) w, height / (float) h);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	public static void playLayoutAnimation(ViewGroup rv) {
		// Each child starts one of its own heights below its place and slides up to it.
		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(translate);
		set.addAnimation(alpha);
		set.setDuration(200);
		LayoutAnimationController animationController = new LayoutAnimationController(set);
		animationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
		// The delay is a fraction of the 200 ms duration, so each child starts 40 ms after the one
		// before it.
		animationController.setDelay(0.2f);
		// This only installs the controller; it plays when the group next lays out its children.
		rv.setLayoutAnimation(animationController);
	}
}
