/*
 * Draws a span's text inside a filled rounded box, using the span's own text size and colors
 * instead of the normal rendering of that range. getSize reserves the text width plus padding on
 * both sides and a left and right margin. draw fills the box inside those margins and then paints
 * the text over it. Both methods set the shared Paint to mTextSize first, so the width measured
 * for layout matches what is drawn.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

/**
 * 圆角文字背景
 */

public class RoundBackgroundColorSpan extends ReplacementSpan {
    // 文字边距
    private final int mPaddingHorizontal;
    // 间距
    private final int mMarginLeft;
    // 间距
    private final int mMarginRight;
    private final int mBgColor;
    private final int mTextColor;
    private final int mTextSize;
    private final Context context;

    public RoundBackgroundColorSpan(Context context,int bgColor, int textColor, int textSize) {
        this.context = context;
        mBgColor = bgColor;
        mTextColor = textColor;
        mTextSize = textSize;

        // The padding and both margins are computed once here; draw leaves the right margin empty,
        // matching what getSize reserved.
        mPaddingHorizontal = Utils.dp2px(context,4);
        mMarginLeft = Utils.dp2px(context,4);
        mMarginRight = Utils.dp2px(context,4);

    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        paint.setTextSize(mTextSize);
        // Example: text measuring 40 px with each spacing at 8 px gives 40 + 16 + 8 + 8 = 72. fm
        // is left untouched, so the span does not change the line's height.
        return (int) paint.measureText(text.toString(), start, end) + (mPaddingHorizontal << 1) + mMarginLeft + mMarginRight;
    }

    /**
     * @param canvas 画布，就是图层
     * @param text   全部文字
     * @param start  本span在text中的起始位置
     * @param end    本span在text中的结束位置
     * @param x      本span在text中的起始横坐标
     * @param top    本行文字的top
     * @param y      本行文字的y轴坐标，也是baseLine
     * @param bottom 本行文字的bottom
     * @param paint  画笔
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int padding = Utils.dp2px(context,2);
        int scale = Utils.dp2px(context,1);

        paint.setTextSize(mTextSize);
        paint.setAntiAlias(true);
        RectF rect = new RectF();
        rect.left = (int) x + mMarginLeft;
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // fontMetrics.top is negative, so this is half of the line height minus the glyph box
        // height; insetting top and bottom by it centers the box on the line, and scale then
        // widens it by one unit each way.
        int offset = (bottom - top - fontMetrics.descent + fontMetrics.top) / 2;
        rect.top = top + offset - scale;
        rect.bottom = bottom - offset + scale;
        rect.right = rect.left + (int) paint.measureText(text.toString(), start, end) + (mPaddingHorizontal << 1);
        paint.setColor(mBgColor);
        // The corner radius is the text size plus twice padding, which on a box about one line
        // tall gives pill-shaped ends.
        canvas.drawRoundRect(rect, mTextSize + padding + padding, mTextSize + padding + padding, paint);

        paint.setColor(mTextColor);
        // This is a quarter of (ascent + descent) in int arithmetic; with ascent -30 and descent 8
        // it is (19 - 30) / 2 = -5, so the text sits 5 px above the baseline.
        final float offsetY = ((fontMetrics.descent - fontMetrics.ascent) / 2 + fontMetrics.ascent) / 2;
        canvas.drawText(text.toString(), start, end, x + mPaddingHorizontal + mMarginLeft, y + offsetY, paint);
    }
}
