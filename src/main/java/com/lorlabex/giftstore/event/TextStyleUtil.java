/*
 * Builds rounded rectangle drawables and does simple text substitution for UI strings: replacing
 * placeholder targets with values and colouring or spanning the first occurrence of a piece of
 * text.
 */
package com.lorlabex.giftstore.event;

import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.tools.StrUtil;

public class TextStyleUtil {

    public static GradientDrawable createRoundedDrawable(int fillColor, int strokeColor, int strokeWidthPx, float[] radius) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(fillColor);
            drawable.setStroke(strokeWidthPx, strokeColor);
            // Each of the four radii is repeated as an x,y pair, as setCornerRadii expects, in the
            // order top-left, top-right, bottom-right, bottom-left. Arrays of any other length
            // leave the corners square.
            if (radius != null && radius.length == 4) {
                drawable.setCornerRadii(new float[]{
                        radius[0], radius[0],
                        radius[1], radius[1],
                        radius[2], radius[2],
                        radius[3], radius[3]});
            }
            return drawable;
        } catch (Exception e) {
            return new GradientDrawable();
        }
    }

    /**
     * Replaces only the first occurrence of target with value and colours exactly the inserted
     * value. For example, "Get {n} gold" with target "{n}" and value "50" colours positions 4 to
     * 6. It returns null for empty input or a missing target.
     */
    public static Spannable highlightText(String text, int color, String target, String value) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(target) || value == null) {
            return null;
        }

        int index;
        StringBuilder builder = new StringBuilder(text);
        if ((index = builder.indexOf(target)) < 0) {
            return null;
        }
        try {
            builder.replace(index, index + target.length(), value);
        }catch (StringIndexOutOfBoundsException e){
            e.printStackTrace();
            return null;
        }
        SpannableString spannable = new SpannableString(builder);
        spannable.setSpan(new ForegroundColorSpan(color), index, index + value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Each target replaces only its first occurrence, in array order, and each search runs on the
     * already replaced text. A value can therefore supply a later target. Mismatched lengths or
     * empty text return the text unchanged.
     */
    public static String replaceTexts(String text, String[] targets, String... values) {
        if (TextUtils.isEmpty(text) || values.length == 0 || targets.length != values.length) {
            return StrUtil.toString(text);
        }

        int index;
        StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < targets.length; i++) {
            String target = targets[i];
            if ((index = builder.indexOf(target)) >= 0) {
                try {
                    builder.replace(index, index + target.length(), values[i]);
                }catch (StringIndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Only the first occurrence of text receives the span; if it is absent, the spannable is left
     * untouched.
     */
    public static void setSpanOnText(Spannable spannable, String text, Object what) {
        if (spannable == null || TextUtils.isEmpty(text)) {
            return;
        }

        String original = spannable.toString();
        int index;
        if ((index = original.indexOf(text)) > -1) {
            spannable.setSpan(what, index, index + text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

}
