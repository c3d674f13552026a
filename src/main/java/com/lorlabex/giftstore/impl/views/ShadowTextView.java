/*
 * Lets text be drawn with a custom shadow, a custom shader, or both. With both set, onDraw paints
 * the text twice: first shadowed without the shader, then shaded without the shadow on top, so the
 * fill covers its own shadow.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Shader;

import androidx.appcompat.widget.AppCompatTextView;

public class ShadowTextView extends AppCompatTextView {


    public ShadowTextView(Context context) {
        super(context);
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

    private ShadowTextView.ShadowParams shadow;

    public void setShadow(float radius,float dx,float dy,int color) {
        this.shadow = new ShadowParams(radius,dx,dy,color);
    }

    private Shader shader;

    @Override
    protected void onDraw(Canvas canvas) {
        // With neither a shadow nor a shader set, the text is drawn once like a plain text view.
        if (this.shadow == null && this.shader == null) {
            super.onDraw(canvas);
            return;
        }

        if (this.shadow != null) {
            this.getPaint().setShadowLayer(this.shadow.radius, this.shadow.dx, this.shadow.dy, this.shadow.color);
            this.getPaint().setShader(null);
            super.onDraw(canvas);
        }

        if (this.shader != null) {
            this.getPaint().clearShadowLayer();
            this.getPaint().setShader(shader);
            super.onDraw(canvas);
        }
        
    }

    /**
     * Takes effect on the next draw; passing null disables the shader pass.
     */
    public void setKgShader(Shader shader) {
        this.shader = shader;
    }
}
