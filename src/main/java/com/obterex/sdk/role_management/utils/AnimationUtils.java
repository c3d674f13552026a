package com.obterex.sdk.role_management.utils;

import android.view.animation.Animation;

/**
 * 加载页用到的动画 (the same as the account pages')
 */
public final class AnimationUtils {

    // 绕中心无限旋转, 一圈 1 秒
    public static Animation setRotateAnimation() {
        // Delegates to the account module, so both modules' loading pages show the same
        // animations.
        return com.obterex.sdk.account.utils.AnimationUtils.setRotateAnimation();
    }

    // 透明度渐变, 0.3 秒
    public static Animation setAlphaAnimation(float fromAlpha, float toAlpha) {
        return com.obterex.sdk.account.utils.AnimationUtils.setAlphaAnimation(fromAlpha, toAlpha);
    }
}
