/*
 * Draws a white rounded card over a larger shadow-coloured rounded shape as one layered
 * background, and pads the content so it stays off the band.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.RelativeLayout;

/**
 * White rounded card with a soft shadow band of shadowSize around it, shifted by dx; the content
 * sits inside the band.
 */
public class ShadowViewCard extends RelativeLayout {

    public ShadowViewCard(Context context, int radius, int dx, int shadowSize, int shadowColor) {
        super(context);
        GradientDrawable shadow = new GradientDrawable();
        shadow.setColor(shadowColor);
        // The outer radius grows by shadowSize so the band keeps an even width around the corners.
        shadow.setCornerRadius(radius + shadowSize);
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(radius);
        LayerDrawable background = new LayerDrawable(new Drawable[]{shadow, card});
        // The card layer is inset by the band and moved by dx. With shadowSize 10 and dx 4 the
        // insets are left 6 and right 14, so the card sits 4 to the left and the band looks 4
        // wider on the right.
        background.setLayerInset(1, shadowSize - dx, shadowSize, shadowSize + dx, shadowSize);
        setBackgroundDrawable(background);
        setPadding(shadowSize, shadowSize, shadowSize, shadowSize);
    }
}
