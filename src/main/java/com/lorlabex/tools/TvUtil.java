/*
 * Shrinks a TextView's text size in fixed steps until the text fits a box, then sets the text. The
 * step is scaledDensity capped at 1.5, and shrinking stops once the size is at or below one step.
 * Padding is subtracted from the box first. The WithNoPadding variants add the padding back first,
 * so the sizes they are given become the content area.
 */
package com.lorlabex.tools;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunTvUtil;

/**
 * 文字自动缩放填入 TextView, 基本方法见 {@link FunTvUtil}
 */
public final class TvUtil extends FunTvUtil {

    /**
     * For example, a scaledDensity of 3.0 gives a 1.5 px step, while 1.0 gives a 1 px step.
     */
    private static float step(TextView view) {
        return Math.min(view.getResources().getDisplayMetrics().scaledDensity, 1.5f);
    }

    /**
     * 同 {@link #autoFitText(TextView, String, float, float)}, 但不扣除 padding
     */
    public static void autoFitTextWithNoPadding(TextView view, String text, float width, float height) {
        autoFitText(view, text, width + view.getPaddingLeft() + view.getPaddingRight(),
                height + view.getPaddingTop() + view.getPaddingBottom());
    }

    /**
     * 同 {@link #autoFitMoreLine(TextView, String, float, float)}, 但不扣除 padding
     */
    public static int autoFitMoreLineWithNoPadding(TextView view, String text, float width, float height) {
        return autoFitMoreLine(view, text, width + view.getPaddingLeft() + view.getPaddingRight(),
                height + view.getPaddingTop() + view.getPaddingBottom());
    }

    /**
     * 只按宽度缩小文字
     */
    public static void autoWidthFitTextSize(TextView view, String text, float width) {
        width -= view.getPaddingLeft() + view.getPaddingRight();
        if (width > 0 && !TextUtils.isEmpty(text)) {
            TextPaint paint = view.getPaint();
            float size = view.getTextSize();
            float delta = step(view);
            // Only the view's own paint is resized. For example, a 40 px label measuring 300 px in
            // a 250 px width, with a step of 1.5, goes to 38.5, then 37, and so on until it fits.
            while (paint.measureText(text) > width && size > delta) {
                size -= delta;
                paint.setTextSize(size);
            }
        }
        // The text is set even when the width is non-positive or the text is empty; in that case
        // the size is left unchanged.
        view.setText(text);
    }

    /**
     * 多行文字 (可带样式) 按高度缩小
     */
    public static int moreLineAutoFitText(TextView view, CharSequence text, float width, float height) {
        width -= view.getPaddingLeft() + view.getPaddingRight();
        height -= view.getPaddingTop() + view.getPaddingBottom();
        int lineCount = 1;
        if (width > 0 && height > 0 && !TextUtils.isEmpty(text)) {
            TextPaint paint = view.getPaint();
            float size = view.getTextSize();
            float delta = step(view);
            // StaticLayout measures only when it is constructed, so a new layout is built after
            // each size change. The width is truncated to whole pixels.
            StaticLayout layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL,
                    view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), view.getIncludeFontPadding());
            while (layout.getHeight() > height && size > delta) {
                size -= delta;
                paint.setTextSize(size);
                layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL,
                        view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), view.getIncludeFontPadding());
            }
            // The count comes from the last layout built. When nothing was measured, it stays 1.
            lineCount = layout.getLineCount();
        }
        view.setText(text);
        return lineCount;
    }
}
