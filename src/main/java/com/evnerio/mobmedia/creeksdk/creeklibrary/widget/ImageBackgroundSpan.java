/*
 * Replaces a run of text with a bitmap badge and draws that text over it in white at 7 dp. The
 * span is always exactly as wide as the bitmap, whatever the text length. draw puts the bitmap at
 * the bottom of the line, offsets the text horizontally by the left padding plus a share of the
 * free width, and shifts the baseline using the text and line edges.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.CalculateUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

/**
 * 文字背景设置
 */
public class ImageBackgroundSpan extends ReplacementSpan {

    /**
     * Pixel sizes converted from dp once at construction: 7 dp text, 12 dp left padding, 1 dp
     * right padding and a 1 dp downward baseline shift.
     */
    private final int textSize;

    private final int offsetTop;
    private final int leftPadding;
    private final int rightPadding;
    private final Bitmap bitmap;
    private final Paint bitmapPaint;
    private final int textColor;

    public ImageBackgroundSpan(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.textSize = Utils.dp2px(context, 7);
        this.leftPadding = Utils.dp2px(context, 12);
        this.rightPadding = Utils.dp2px(context, 1);
        this.textColor = ContextCompat.getColor(context, R.color.gss_rescolor_ffffff);
        this.bitmapPaint = new Paint();
        this.offsetTop = Utils.dp2px(context, 1);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, @IntRange(from = 0) int start
            , @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fm) {
        // Width comes only from the bitmap; fm is left unchanged, so the span does not alter the
        // line's ascent or descent.
        return bitmap.getWidth();
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start
            , @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // top + (bottom - top - height) equals bottom - height, so the bitmap's bottom edge sits
        // on the line's bottom.
        canvas.drawBitmap(bitmap, x, top + (bottom - top - bitmap.getHeight()), bitmapPaint);
        // These settings are written into the paint object passed in by the layout.
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        float textWidth = paint.measureText(text, start, end);
        // Free width is the bitmap width minus both paddings minus the text width, floored at 0: a
        // 100 px bitmap with 24 and 2 px padding and 40 px of text leaves 34 px, which is passed
        // with 2 to CalculateUtils.dev and added after the left padding.
        x += leftPadding + CalculateUtils.dev(Math.max(bitmap.getWidth() - leftPadding - rightPadding - textWidth, 0), 2);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // (y + ascent) + (y + descent) is the sum of the text's top and bottom, and bottom + top
        // is the line's; their difference, twice the gap between the two centres, goes with 2 to
        // CalculateUtils.dev and is subtracted from the baseline before offsetTop moves it 1 dp
        // lower.
        y = y - CalculateUtils.dev(y + fontMetrics.descent + y + fontMetrics.ascent - (bottom + top), 2) + offsetTop;
        canvas.drawText(text.toString(), start, end, x, y, paint);
    }

}
