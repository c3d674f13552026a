/*
 * Text view that can draw its text with a shadow, a shader, or both, and draws normally when
 * neither is set.
 */
package com.lorlabex.giftstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Shader;

import androidx.appcompat.widget.AppCompatTextView;

public class ShadowTextView extends AppCompatTextView {

    private ShadowParams shadowParams;
    private Shader shader;


    public ShadowTextView(Context context) {
        super(context);
    }

    /**
     * The shadow is stored for the next draw; nothing here calls invalidate.
     */
    public void setShadow(float radius, float dx, float dy, int color) {
        shadowParams = new ShadowParams(radius, dx, dy, color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With both set, the text is drawn twice: first with the shadow and no shader, then with
        // the shader and no shadow on top, so the shadow sits under the shaded text.
        if (shadowParams == null && shader == null) {
            super.onDraw(canvas);
        } else {
            if (shadowParams != null) {
                getPaint().setShadowLayer(shadowParams.radius, shadowParams.dx, shadowParams.dy, shadowParams.color);
                getPaint().setShader(null);
                super.onDraw(canvas);
            }

            if (shader != null) {
                getPaint().clearShadowLayer();
                getPaint().setShader(shader);
                super.onDraw(canvas);
            }
        }
    }

    /**
     * Like setShadow, the shader is stored for the next draw, and passing null turns the shader
     * pass off.
     */
    public void setKgShader(Shader shader) {
        this.shader = shader;
    }

    private static class ShadowParams {

        private float radius;
        private float dx;
        private float dy;
        private int color;

        public ShadowParams(float radius, float dx, float dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }
    }
}
