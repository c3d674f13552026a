/*
 * Stacks three labels with the same text in one RelativeLayout so their effects combine. The
 * shadow label is added first and is drawn lowest, the gradient label draws above it, and the
 * outline label is added last and is drawn on top. The text, size and typeface setters write to
 * all three layers, so the glyphs stay aligned. Shadow, gradient and colour setters each touch one
 * layer only.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.lorlabex.tools.TvUtil;

public class LayeredTextView extends RelativeLayout {
    private TextView shadowLabel;
    private TextView gradientLabel;
    private OutlineTextView outlineLabel;

    public LayeredTextView(Context context) {
        super(context);

        initViews();
    }

    public void initViews() {
        Context context = getContext();
        // One LayoutParams instance is shared by all three children, so each covers the same full
        // area with centred gravity.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        shadowLabel = new TextView(context);
        shadowLabel.setGravity(Gravity.CENTER);
        shadowLabel.setTextColor(Color.WHITE);
        addView(shadowLabel, params);

        gradientLabel = new TextView(context);
        gradientLabel.setGravity(Gravity.CENTER);
        addView(gradientLabel, params);

        outlineLabel = new OutlineTextView(context);
        // Its fill is transparent, so the gradient glyphs beneath show through it.
        outlineLabel.setTextColor(Color.TRANSPARENT);
        outlineLabel.setGravity(Gravity.CENTER);
        addView(outlineLabel, params);
    }

    public void setShadow(float blur, @ColorInt int shadowColor) {
        // Only the bottom layer gets a shadow, offset a fixed 2 px right and 2 px down.
        shadowLabel.setShadowLayer(blur, 2, 2, shadowColor);
    }

    public void setGradient(@ColorInt int startColor, @ColorInt int endColor) {
        //渐变
        Shader shader = new LinearGradient(0, 0, 0, gradientLabel.getPaint().getTextSize(), startColor, endColor, Shader.TileMode.CLAMP);
        gradientLabel.getPaint().setShader(shader);
        gradientLabel.getPaint().setStyle(Paint.Style.FILL);
    }

    public void setAutoWidth(boolean fullWidth) {

        // Only false changes anything. The three layers then share one new WRAP_CONTENT params
        // object and use start-aligned, vertically centred text.
        if (!fullWidth) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            gradientLabel.setLayoutParams(params);
            outlineLabel.setLayoutParams(params);
            shadowLabel.setLayoutParams(params);

            gradientLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            shadowLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            outlineLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }

    public void setText(Spanned span) {
        // Reads this view's own layout params, so they must already be set, or getLayoutParams
        // returns null and this call throws.
        TvUtil.autoFitHtml(shadowLabel, span, getLayoutParams().width, getLayoutParams().height);
        TvUtil.autoFitHtml(gradientLabel, span, getLayoutParams().width, getLayoutParams().height);
        TvUtil.autoFitHtml(outlineLabel, span, getLayoutParams().width, getLayoutParams().height);
    }

    public void setText(String text) {
        TvUtil.autoWidthFitTextSize(shadowLabel, text, getLayoutParams().width);
        TvUtil.autoWidthFitTextSize(gradientLabel, text, getLayoutParams().width);
        TvUtil.autoWidthFitTextSize(outlineLabel, text, getLayoutParams().width);
    }

    public void setTextColor(@ColorInt int color) {
        // Once setGradient has set a shader, the paint draws with the shader and this colour
        // contributes only its alpha.
        gradientLabel.setTextColor(color);
    }

    public void setTextSize(float value) {
        shadowLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        gradientLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        outlineLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
    }

    public void setTypeface(Typeface typeface) {
        shadowLabel.setTypeface(typeface);
        gradientLabel.setTypeface(typeface);
        outlineLabel.setTypeface(typeface);
    }
}
