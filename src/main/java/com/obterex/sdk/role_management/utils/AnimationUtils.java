package com.obterex.sdk.role_management.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 加载页用到的动画
 */
public final class AnimationUtils {

    // 绕中心无限旋转, 一圈 1 秒
    public static Animation setRotateAnimation() {
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }

    // 透明度渐变, 0.3 秒
    public static Animation setAlphaAnimation(float fromAlpha, float toAlpha) {
        AlphaAnimation alpha = new AlphaAnimation(fromAlpha, toAlpha);
        alpha.setDuration(300);
        alpha.setFillAfter(true);
        return alpha;
    }
}
