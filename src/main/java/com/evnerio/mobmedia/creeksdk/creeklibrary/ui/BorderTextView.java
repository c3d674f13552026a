/*
 * Draws the normal TextView text and then a rounded outline on top of it, with a corner radius of
 * a quarter of the view height. The paint starts as a 1-pixel stroke in the text colour read at
 * construction. setStrokeColor and setStrokeWidth change that paint and force a redraw.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView with a rounded stroke around it (a channel tag).
 */
public class BorderTextView extends AppCompatTextView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(getCurrentTextColor());
    }

    public void setStrokeColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(int width) {
        mPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half its width keeps the whole line
        // inside the view; for example, a width of 4 insets the rectangle by 2 on every side.
        float half = mPaint.getStrokeWidth() / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        float radius = getHeight() / 4f;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
