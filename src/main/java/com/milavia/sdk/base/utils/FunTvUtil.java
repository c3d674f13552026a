/*
 * Fits text into a box of given size by shrinking the TextView's own paint in fixed steps before
 * setting the text. Single-line variants first shrink until the measured width fits and then until
 * the glyph bounds' height fits; multi-line variants wrap the text with StaticLayout at the box
 * width and shrink until the wrapped height fits, returning the resulting line count. Each method
 * subtracts the view's padding from the box first and skips resizing when the inner box has no
 * area or the text is empty.
 */
package com.milavia.sdk.base.utils;

import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 基于 TextView 的一些工具
 */
public class FunTvUtil {

    /**
     * 尝试自动缩放文字的大小来填入 TextView.
     *
     * @param view   ui
     * @param text   要显示的文字
     * @param width  在 width 内显示
     * @param height 在 height 内显示
     */
    public static void autoFitText(TextView view, String text, float width, float height) {
        width -= view.getPaddingLeft() + view.getPaddingRight();
        height -= view.getPaddingTop() + view.getPaddingBottom();
        if (width > 0 && height > 0 && !TextUtils.isEmpty(text)) {
            TextPaint paint = view.getPaint();
            float size = view.getTextSize();
            // The step is the scaled density capped at 1.5 pixels, e.g. 1.0 on a density of 1.0
            // and 1.5 on 3.0, so sizes drop by small fixed amounts per measurement.
            float delta = Math.min(view.getResources().getDisplayMetrics().scaledDensity, 1.5f);
            // The paint belongs to the view, so the reduced size stays in effect for the view
            // after this method returns.
            while (paint.measureText(text) > width) {
                size -= delta;
                paint.setTextSize(size);
            }
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // getTextBounds measures the ink of the text on one line, so this pass only makes the
            // glyph height fit, not line spacing.
            while (bounds.height() > height) {
                size -= delta;
                paint.setTextSize(size);
                paint.getTextBounds(text, 0, text.length(), bounds);
            }
        }
        view.setText(text);
    }

    /**
     * 尝试自动缩放html格式文字的大小来填入 TextView.
     *
     * @param view   ui
     * @param html   要显示的文字
     * @param width  在 width 内显示
     * @param height 在 height 内显示
     */
    public static void autoFitHtml(TextView view, Spanned html, float width, float height) {
        width -= view.getPaddingLeft() + view.getPaddingRight();
        height -= view.getPaddingTop() + view.getPaddingBottom();
        if (width > 0 && height > 0 && !TextUtils.isEmpty(html)) {
            // Measurement uses the plain characters of the Spanned, so spans that change size or
            // style are not taken into account; the spans are kept when the text is set.
            String text = html.toString();
            TextPaint paint = view.getPaint();
            float size = view.getTextSize();
            float delta = Math.min(view.getResources().getDisplayMetrics().scaledDensity, 1.5f);
            while (paint.measureText(text) > width) {
                size -= delta;
                paint.setTextSize(size);
            }
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            while (bounds.height() > height) {
                size -= delta;
                paint.setTextSize(size);
                paint.getTextBounds(text, 0, text.length(), bounds);
            }
        }
        view.setText(html);
    }

    /**
     * 处理自动缩小文本字体
     */
    public static int autoFitMoreLineHtml(TextView viewItem, Spannable designNoteString, float fWidth, float fHeight) {
        final int defaultLineCount = 1;
        String text = designNoteString.toString();

        fWidth -= viewItem.getPaddingLeft() + viewItem.getPaddingRight();
        fHeight -= viewItem.getPaddingTop() + viewItem.getPaddingBottom();
        // StaticLayout needs an integer width, so the inner width and height are truncated, e.g.
        // 99.8 becomes 99.
        int iYHeight = (int) fHeight;
        int iWidth = (int) fWidth;

        int lineCount = defaultLineCount;
        if (fWidth > 0 && fHeight > 0 && !TextUtils.isEmpty(text)) {
            TextPaint paint = viewItem.getPaint();
            float fTextSize = viewItem.getTextSize();
            float step = Math.min(viewItem.getContext().getResources().getDisplayMetrics().scaledDensity, 1.5f);
            // The layout uses the view's line spacing and font padding so its height matches how
            // the TextView would wrap the same text at this width.
            StaticLayout staticLayout = new StaticLayout(text, paint, iWidth, Layout.Alignment.ALIGN_NORMAL,
                    viewItem.getLineSpacingMultiplier(), viewItem.getLineSpacingExtra(), viewItem.getIncludeFontPadding());
            while (staticLayout.getHeight() > iYHeight) {
                fTextSize -= step;
                paint.setTextSize(fTextSize);
                staticLayout = new StaticLayout(text, paint, iWidth, Layout.Alignment.ALIGN_NORMAL,
                        viewItem.getLineSpacingMultiplier(), viewItem.getLineSpacingExtra(), viewItem.getIncludeFontPadding());
            }
            // The line count is taken at the final size; when resizing was skipped the method
            // reports 1 without measuring.
            lineCount = staticLayout.getLineCount();
        }
        viewItem.setText(designNoteString);
        return lineCount;
    }

    /**
     * 处理自动缩小文本字体
     */
    public static int autoFitMoreLine(TextView viewItem, String text, float fWidth, float fHeight) {
        final int defaultLineCount = 1;
        fWidth -= viewItem.getPaddingLeft() + viewItem.getPaddingRight();
        fHeight -= viewItem.getPaddingTop() + viewItem.getPaddingBottom();
        int iYHeight = (int) fHeight;
        int iWidth = (int) fWidth;

        int lineCount = defaultLineCount;
        if (fWidth > 0 && fHeight > 0 && !TextUtils.isEmpty(text)) {
            TextPaint paint = viewItem.getPaint();
            float fTextSize = viewItem.getTextSize();
            float step = Math.min(viewItem.getContext().getResources().getDisplayMetrics().scaledDensity, 1.5f);
            StaticLayout staticLayout = new StaticLayout(text, paint, iWidth, Layout.Alignment.ALIGN_NORMAL,
                    viewItem.getLineSpacingMultiplier(), viewItem.getLineSpacingExtra(), viewItem.getIncludeFontPadding());
            while (staticLayout.getHeight() > iYHeight) {
                fTextSize -= step;
                paint.setTextSize(fTextSize);
                staticLayout = new StaticLayout(text, paint, iWidth, Layout.Alignment.ALIGN_NORMAL,
                        viewItem.getLineSpacingMultiplier(), viewItem.getLineSpacingExtra(), viewItem.getIncludeFontPadding());
            }
            lineCount = staticLayout.getLineCount();
        }
        // Same procedure as autoFitMoreLineHtml for a plain String; the returned count tells
        // callers how many lines the text wrapped into at the reduced size.
        viewItem.setText(text);
        return lineCount;
    }
}
