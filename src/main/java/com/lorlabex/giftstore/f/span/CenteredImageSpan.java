/*
 * Draws an image span's drawable vertically centered in its line and reports the drawable's right
 * bound as its width. Both draw and getSize get the drawable through resolveDrawable, which holds
 * it behind a weak reference and asks getDrawable for a new one when it is gone. getSize also
 * widens the line's font metrics when the drawable is taller than the font, so the line is tall
 * enough to hold it.
 */
package com.lorlabex.giftstore.f.span;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

/**
 * Image span that draws its bitmap vertically centered on the text line.
 */
public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Activity activity, Bitmap bitmap) {
        super(activity, bitmap);
    }

    /**
     * Weak so the cached drawable can be garbage collected; resolveDrawable rebuilds it on demand.
     */
    private WeakReference<Drawable> cachedDrawable;

    /**
     * Returns the cached drawable, or on first use or after collection takes a new one from
     * getDrawable and caches it.
     */
    private Drawable resolveDrawable() {
        WeakReference<Drawable> weakDrawable = cachedDrawable;
        Drawable drawable = weakDrawable != null ? weakDrawable.get() : null;
        if (drawable == null) {
            drawable = getDrawable();
            cachedDrawable = new WeakReference(drawable);
        }
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = resolveDrawable();
        // The save and restore pair keeps the translation below from shifting anything drawn later
        // on the same canvas.
        canvas.save();

        paint.getFontMetricsInt();
        int drawableBottom = drawable.getBounds().bottom;
        // A line with top 0 and bottom 60 and a drawable 40 tall gives a shift of 0 + 30 - 20 =
        // 10, leaving 10 px above and below.
        canvas.translate(x, top + (bottom - top) / 2 - drawable.getBounds().height() / 2); // 将图片放在文字的中心位置
        drawable.draw(canvas);
        canvas.restore();

    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = resolveDrawable();

        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // A drawable taller than the font extends the metrics by half the excess above and
            // below; font height 30 and drawable 50 give an offset of 10.
            if (drHeight > fontHeight) {
                int offset = (drHeight - fontHeight) / 2;
                fm.ascent = fmPaint.ascent - offset;
                fm.descent = fmPaint.descent + offset;
                fm.top = fmPaint.top - offset;
                fm.bottom = fmPaint.bottom + offset;
            } else {
                // A drawable no taller than the font gets metrics that put its bottom bound on the
                // baseline, with no descent below it.
                fm.ascent = -rect.bottom;
                fm.descent = 0;
                fm.top = fm.ascent;
                fm.bottom = 0;
            }
        }

        // The advance is the right edge of the bounds, which equals the drawable width only when
        // the left bound is 0.
        return rect.right;

    }
}
