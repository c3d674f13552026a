/*
 * Builds rounded, solid-color drawables and combines three of them into a state selector for view
 * backgrounds.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtil {

    /**
     * 动态创建View点击选择器
     *
     * @param normalColor  正常颜色
     * @param enableColor  可用状态颜色
     * @param pressedColor 按下去颜色
     * @param radius       圆角
     * @return 状态选择器
     */
    public static Drawable getPressedSelector(int normalColor, int enableColor, int pressedColor, int radius) {
        final Drawable normal = createShape(normalColor, radius);
        final Drawable pressed = createShape(pressedColor, radius);
        final Drawable enable = createShape(enableColor, radius);

        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the order matters. Pressed
        // wins, then any enabled view, and the empty set catches the rest, such as a disabled
        // view, with the normal color.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{android.R.attr.state_enabled}, enable);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public static GradientDrawable createShape(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        // The radius is applied in pixels to all four corners.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }
}
