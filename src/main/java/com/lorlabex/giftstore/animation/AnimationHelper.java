/*
 * Builds looping view animations for the gift store: a repeating shake made of scale and rotation
 * keyframes, and frame-by-frame AnimationDrawables. Each create…Animation method lists 15 or 16
 * drawable resource names and hands them to createFrameAnimation. That method resolves the names
 * against the activity returned by KGTools and gives every frame 100 ms. No state is kept between
 * calls, and each call returns a new object. The shake animator is already running and is the
 * caller's to cancel; the drawables are not started here.
 */
package com.lorlabex.giftstore.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and no fields.
 */
public class AnimationHelper {

    /**
     * 抖动动画
     *
     * @param view      View
     * @param scaleMin  缩放下限
     * @param scaleMax  缩放上限
     * @param rotation  旋转角度
     * @param totalTime 总时间
     * @return ObjectAnimator
     */
    public static ObjectAnimator playShakeAnimation(View view, float scaleMin, float scaleMax,
                                                   float rotation, long totalTime) {
        // A null view gives null instead of an animator, so callers that keep the result to cancel
        // later must null-check it.
        if (view == null) {
            return null;
        }
        // Keyframe fractions are parts of one cycle. With totalTime 2000 ms the view shrinks to
        // scaleMin at 150 ms, grows to scaleMax at 300 ms, holds it until 450 ms and is back at 1
        // at 600 ms. X and Y use identical keyframes, so the aspect ratio is kept.
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.075f, scaleMin),
                Keyframe.ofFloat(0.15f, scaleMax),
                Keyframe.ofFloat(0.22500001f, scaleMax),
                Keyframe.ofFloat(0.3f, 1f)
        );
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.075f, scaleMin),
                Keyframe.ofFloat(0.15f, scaleMax),
                Keyframe.ofFloat(0.22500001f, scaleMax),
                Keyframe.ofFloat(0.3f, 1f)
        );
        // Rotation alternates between -rotation and +rotation every 0.03 of the cycle, with nine
        // extremes from 0.03 to 0.27 (60 ms apart at 2000 ms). It returns to 0 at 0.3 and is held
        // at 0 up to 1. Rotation therefore happens in the first 30% of each cycle and is still for
        // the remaining 70% before the next repeat.
        PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.030000001f, -rotation),
                Keyframe.ofFloat(0.060000002f, rotation),
                Keyframe.ofFloat(0.09f, -rotation),
                Keyframe.ofFloat(0.120000005f, rotation),
                Keyframe.ofFloat(0.15f, -rotation),
                Keyframe.ofFloat(0.18f, rotation),
                Keyframe.ofFloat(0.21000001f, -rotation),
                Keyframe.ofFloat(0.24000001f, rotation),
                Keyframe.ofFloat(0.270000011f, -rotation),
                Keyframe.ofFloat(0.3f, 0),
                Keyframe.ofFloat(1f, 0)
        );


        // All three holders drive one animator, so scale and rotation stay in step and a single
        // cancel stops both.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                scaleXHolder,
                scaleYHolder,
                rotationHolder);
        // 總時間
        animator.setDuration(totalTime);
        // Linear timing makes each keyframe fraction the same fraction of totalTime, which the
        // millisecond figures above rely on.
        animator.setInterpolator(new LinearInterpolator());
        // Repeats until cancelled and nothing here ends it, so the caller has to cancel the
        // returned animator, for example when the view goes away.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Starts before returning, so this has to be called on a thread with a Looper, normally
        // the main thread, as ValueAnimator requires.
        animator.start();

        return animator;
    }

    /**
     * Fifteen frames with suffixes 00 to 14, played in list order; at 100 ms per frame one loop
     * lasts 1.5 s.
     */
    public static AnimationDrawable createLvAnimation() {
        List<String> list = new ArrayList<>();

        list.add("kg_sdk_giftstore_lv_00");
        list.add("kg_sdk_giftstore_lv_01");
        list.add("kg_sdk_giftstore_lv_02");
        list.add("kg_sdk_giftstore_lv_03");
        list.add("kg_sdk_giftstore_lv_04");
        list.add("kg_sdk_giftstore_lv_05");
        list.add("kg_sdk_giftstore_lv_06");
        list.add("kg_sdk_giftstore_lv_07");
        list.add("kg_sdk_giftstore_lv_08");
        list.add("kg_sdk_giftstore_lv_09");
        list.add("kg_sdk_giftstore_lv_10");
        list.add("kg_sdk_giftstore_lv_11");
        list.add("kg_sdk_giftstore_lv_12");
        list.add("kg_sdk_giftstore_lv_13");
        list.add("kg_sdk_giftstore_lv_14");

        return createFrameAnimation(list, 100);
    }

    /**
     * Builds a looping AnimationDrawable that shows every frame for duration milliseconds, in list
     * order; for example, 15 names at 100 ms give a 1500 ms loop. A null or empty list returns a
     * drawable with no frames.
     */
    public static AnimationDrawable createFrameAnimation(List<String> list, int duration) {
        AnimationDrawable anim = new AnimationDrawable();
        // The activity is fetched before the list check and is the context for every name lookup.
        // Each frame is whatever UIUtil.getDrawable returns for that name, added without a check.
        Activity mActivity = KGTools.getActivity();
        if (list == null || list.size() == 0) {
            return anim;
        }
        for (int i = 0; i < list.size(); i++) {
            Drawable drawable = UIUtil.getDrawable(mActivity, list.get(i));
            anim.addFrame(drawable, duration);
        }
        // Not one-shot, so after the last frame the drawable wraps to the first until it is
        // stopped.
        anim.setOneShot(false);

        return anim;
    }

    /**
     * Same 15-frame, 100 ms layout as createLvAnimation, using the lan names.
     */
    public static AnimationDrawable createLanAnimation() {
        List<String> list = new ArrayList<>();

        list.add("kg_sdk_giftstore_lan_00");
        list.add("kg_sdk_giftstore_lan_01");
        list.add("kg_sdk_giftstore_lan_02");
        list.add("kg_sdk_giftstore_lan_03");
        list.add("kg_sdk_giftstore_lan_04");
        list.add("kg_sdk_giftstore_lan_05");
        list.add("kg_sdk_giftstore_lan_06");
        list.add("kg_sdk_giftstore_lan_07");
        list.add("kg_sdk_giftstore_lan_08");
        list.add("kg_sdk_giftstore_lan_09");
        list.add("kg_sdk_giftstore_lan_10");
        list.add("kg_sdk_giftstore_lan_11");
        list.add("kg_sdk_giftstore_lan_12");
        list.add("kg_sdk_giftstore_lan_13");
        list.add("kg_sdk_giftstore_lan_14");

        return createFrameAnimation(list, 100);
    }

    /**
     * Same 15-frame, 100 ms layout, using the zi names.
     */
    public static AnimationDrawable createZiAnimation() {
        List<String> list = new ArrayList<>();

        list.add("kg_sdk_giftstore_zi_00");
        list.add("kg_sdk_giftstore_zi_01");
        list.add("kg_sdk_giftstore_zi_02");
        list.add("kg_sdk_giftstore_zi_03");
        list.add("kg_sdk_giftstore_zi_04");
        list.add("kg_sdk_giftstore_zi_05");
        list.add("kg_sdk_giftstore_zi_06");
        list.add("kg_sdk_giftstore_zi_07");
        list.add("kg_sdk_giftstore_zi_08");
        list.add("kg_sdk_giftstore_zi_09");
        list.add("kg_sdk_giftstore_zi_10");
        list.add("kg_sdk_giftstore_zi_11");
        list.add("kg_sdk_giftstore_zi_12");
        list.add("kg_sdk_giftstore_zi_13");
        list.add("kg_sdk_giftstore_zi_14");

        return createFrameAnimation(list, 100);
    }

    /**
     * Same 15-frame, 100 ms layout, using the cheng_1 names.
     */
    public static AnimationDrawable createCheng1Animation() {
        List<String> list = new ArrayList<>();

        list.add("kg_sdk_giftstore_cheng_1_00");
        list.add("kg_sdk_giftstore_cheng_1_01");
        list.add("kg_sdk_giftstore_cheng_1_02");
        list.add("kg_sdk_giftstore_cheng_1_03");
        list.add("kg_sdk_giftstore_cheng_1_04");
        list.add("kg_sdk_giftstore_cheng_1_05");
        list.add("kg_sdk_giftstore_cheng_1_06");
        list.add("kg_sdk_giftstore_cheng_1_07");
        list.add("kg_sdk_giftstore_cheng_1_08");
        list.add("kg_sdk_giftstore_cheng_1_09");
        list.add("kg_sdk_giftstore_cheng_1_10");
        list.add("kg_sdk_giftstore_cheng_1_11");
        list.add("kg_sdk_giftstore_cheng_1_12");
        list.add("kg_sdk_giftstore_cheng_1_13");
        list.add("kg_sdk_giftstore_cheng_1_14");

        return createFrameAnimation(list, 100);
    }

    /**
     * Same 15-frame, 100 ms layout, using the cheng_2 names.
     */
    public static AnimationDrawable createCheng2Animation() {
        List<String> list = new ArrayList<>();

        list.add("kg_sdk_giftstore_cheng_2_00");
        list.add("kg_sdk_giftstore_cheng_2_01");
        list.add("kg_sdk_giftstore_cheng_2_02");
        list.add("kg_sdk_giftstore_cheng_2_03");
        list.add("kg_sdk_giftstore_cheng_2_04");
        list.add("kg_sdk_giftstore_cheng_2_05");
        list.add("kg_sdk_giftstore_cheng_2_06");
        list.add("kg_sdk_giftstore_cheng_2_07");
        list.add("kg_sdk_giftstore_cheng_2_08");
        list.add("kg_sdk_giftstore_cheng_2_09");
        list.add("kg_sdk_giftstore_cheng_2_10");
        list.add("kg_sdk_giftstore_cheng_2_11");
        list.add("kg_sdk_giftstore_cheng_2_12");
        list.add("kg_sdk_giftstore_cheng_2_13");
        list.add("kg_sdk_giftstore_cheng_2_14");

        return createFrameAnimation(list, 100);
    }

    /**
     * Same 15-frame, 100 ms layout, using the hong_1 names.
     */
    public static AnimationDrawable createHong1Animation() {
        List<String> list = new ArrayList<>();

        list.add("kg_sdk_giftstore_hong_1_00");
        list.add("kg_sdk_giftstore_hong_1_01");
        list.add("kg_sdk_giftstore_hong_1_02");
        list.add("kg_sdk_giftstore_hong_1_03");
        list.add("kg_sdk_giftstore_hong_1_04");
        list.add("kg_sdk_giftstore_hong_1_05");
        list.add("kg_sdk_giftstore_hong_1_06");
        list.add("kg_sdk_giftstore_hong_1_07");
        list.add("kg_sdk_giftstore_hong_1_08");
        list.add("kg_sdk_giftstore_hong_1_09");
        list.add("kg_sdk_giftstore_hong_1_10");
        list.add("kg_sdk_giftstore_hong_1_11");
        list.add("kg_sdk_giftstore_hong_1_12");
        list.add("kg_sdk_giftstore_hong_1_13");
        list.add("kg_sdk_giftstore_hong_1_14");

        return createFrameAnimation(list, 100);
    }

    /**
     * Same 15-frame, 100 ms layout, using the hong_2 names, which createHongDefaultAnimation also
     * returns.
     */
    public static AnimationDrawable createHong2Animation() {
        List<String> list = new ArrayList<>();

        list.add("kg_sdk_giftstore_hong_2_00");
        list.add("kg_sdk_giftstore_hong_2_01");
        list.add("kg_sdk_giftstore_hong_2_02");
        list.add("kg_sdk_giftstore_hong_2_03");
        list.add("kg_sdk_giftstore_hong_2_04");
        list.add("kg_sdk_giftstore_hong_2_05");
        list.add("kg_sdk_giftstore_hong_2_06");
        list.add("kg_sdk_giftstore_hong_2_07");
        list.add("kg_sdk_giftstore_hong_2_08");
        list.add("kg_sdk_giftstore_hong_2_09");
        list.add("kg_sdk_giftstore_hong_2_10");
        list.add("kg_sdk_giftstore_hong_2_11");
        list.add("kg_sdk_giftstore_hong_2_12");
        list.add("kg_sdk_giftstore_hong_2_13");
        list.add("kg_sdk_giftstore_hong_2_14");

        return createFrameAnimation(list, 100);
    }

    /**
     * Delegates to createHong2Animation, so the default and the hong_2 variant yield identical new
     * drawables.
     */
    public static AnimationDrawable createHongDefaultAnimation() {
        return createHong2Animation();
    }

    /**
     * Sixteen frames, 00 to 15, the only set here longer than fifteen, so its loop takes 1.6 s at
     * 100 ms per frame.
     */
    public static AnimationDrawable createSpecialAnimation() {
        List<String> list = new ArrayList<>();

        list.add("kg_sdk_giftstore_special_00");
        list.add("kg_sdk_giftstore_special_01");
        list.add("kg_sdk_giftstore_special_02");
        list.add("kg_sdk_giftstore_special_03");
        list.add("kg_sdk_giftstore_special_04");
        list.add("kg_sdk_giftstore_special_05");
        list.add("kg_sdk_giftstore_special_06");
        list.add("kg_sdk_giftstore_special_07");
        list.add("kg_sdk_giftstore_special_08");
        list.add("kg_sdk_giftstore_special_09");
        list.add("kg_sdk_giftstore_special_10");
        list.add("kg_sdk_giftstore_special_11");
        list.add("kg_sdk_giftstore_special_12");
        list.add("kg_sdk_giftstore_special_13");
        list.add("kg_sdk_giftstore_special_14");
        list.add("kg_sdk_giftstore_special_15");

        return createFrameAnimation(list, 100);
    }

}
