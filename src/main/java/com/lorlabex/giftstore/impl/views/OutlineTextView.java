/*
 * Draws text with an outline. The view first paints the text with a stroke-styled paint copied
 * from its own paint, then lets the normal TextView draw over it, so the fill sits on top of the
 * stroke. A hidden mirror TextView is kept in step with this view's text, measure spec, layout
 * bounds and layout params.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * desc : 带描边的文字
 */
public class OutlineTextView extends AppCompatTextView {

    private final TextView mirrorView;
    private       int      strokeWidth = 0;
    private       int      strokeColor = 0;
    private       TextPaint outlinePaint;

    public OutlineTextView(Context context) {
        super(context);
        mirrorView = new TextView(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke paint is created lazily on the first draw and reused afterwards. Its settings
        // are copied fresh on every draw, so changes to the text size or alpha are picked up.
        if (outlinePaint == null) {
            outlinePaint = new TextPaint();
        }

        TextPaint paint = getPaint();
        // 使用描边画笔时，若没有设置字体大小，会导致使用默认的字体大小。
        outlinePaint.setTextSize(paint.getTextSize());
        outlinePaint.setFlags(paint.getFlags());
        outlinePaint.setAlpha(paint.getAlpha());
        // 描边样式
        outlinePaint.setStyle(Paint.Style.STROKE);
        // 描边颜色
        outlinePaint.setColor(strokeColor);
        // 描边宽度
        outlinePaint.setStrokeWidth(strokeWidth);

        String text = getText().toString();
        // The stroke is centred horizontally. For example, a 200px view with 120px of text starts
        // at x = 40. It matches the fill drawn by super only when that fill is also centred.
        float x = (getWidth() - outlinePaint.measureText(text)) / 2;
        canvas.drawText(text, x, getBaseline(), outlinePaint);

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mirrorView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence text = mirrorView.getText();
        // The mirror only gets new text, and a redraw is only requested, when its text differs
        // from this view's text.
        if (text == null || !text.equals(getText())) {
            mirrorView.setText(getText());
            postInvalidate();
        }
        mirrorView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        mirrorView.setLayoutParams(params);
    }
}
