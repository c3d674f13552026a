/*
 * Draws outlined text by keeping a second, unattached TextView whose paint is set to stroke style
 * in the outline colour. The view's text, layout params, measure and layout are mirrored onto it.
 * onDraw paints it before the normal text, so the filled glyphs sit on top of their outline.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

public class StrokeTextView extends androidx.appcompat.widget.AppCompatTextView {
    /**
     * Never added to a parent; it exists only to be measured, laid out and drawn by hand from this
     * view's callbacks.
     */
    private TextView borderText;

    public StrokeTextView(Context context) {
        super(context);
        borderText=new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderText=new TextView(context,attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderText=new TextView(context,attrs,defStyleAttr);
        init();
    }

    public void init(){
        TextPaint paint = borderText.getPaint();
        // Four pixels wide, and the stroke is centred on the glyph edge.
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        borderText.setTextColor(getResources().getColor(R.color.gss_rescolor_stokenColor));
        // Gravity is copied only once here, so a later setGravity on this view does not reach the
        // outline.
        borderText.setGravity(getGravity());
    }

    public void setStrokeText(String text) {
        borderText.setText(text);
        setText(text);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        borderText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence tp = borderText.getText();
        // Catches text set through a plain setText, which bypasses setStrokeText, so the outline
        // still matches before measuring.
        if (null == tp || !tp.equals(getText())) {
            borderText.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured with the same specs so the outline has the same size and line breaks as the
        // filled text.
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Outline first, then the normal text on top.
        borderText.draw(canvas);
        super.onDraw(canvas);
    }
}
