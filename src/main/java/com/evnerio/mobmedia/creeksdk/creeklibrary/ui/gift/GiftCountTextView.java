/*
 * Paints the text "x" plus a count in bold yellow at 18dp, and sizes the view to that text.
 * setText rebuilds the string and asks for both a new measure and a redraw, because a longer count
 * needs a wider view.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

/**
 * The combo count shown over a gift button: draws "x" and the count given to setText(int).
 */
public class GiftCountTextView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public GiftCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setFakeBoldText(true);
        paint.setTextSize(Utils.dp2px(context, 18));
    }

    public void setText(int count) {
        text = "x" + count;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The width is the text width rounded up plus horizontal padding. The height is descent
        // minus ascent (ascent is negative) plus vertical padding. Each is then fitted to its
        // spec.
        setMeasuredDimension(resolveSize((int) Math.ceil(paint.measureText(text)) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The baseline sits at top padding minus ascent, so the tallest glyphs start just under
        // the padding.
        canvas.drawText(text, getPaddingLeft(), getPaddingTop() - paint.getFontMetrics().ascent, paint);
    }
}
