/*
 * Draws a rotated discount label over a background image by stacking three full-size children. A
 * shadowed text view sits under a second text view that paints with a shader, and both share the
 * same padding, rotation and typeface so their glyphs line up. setDiscountText fits the text into
 * the top layer and then copies the resulting size to the shadow layer. setBackground loads either
 * a bundled default image or a resolved remote image into the bottom layer.
 */
package com.lorlabex.giftstore.impl.views.pack;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.TypefaceUtil;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class DiscountBadge extends RelativeLayout {
    private final ImageView backgroundView;
    private final TextView shadowText;
    private final TextView gradientText;

    public DiscountBadge(Context context) {
        super(context);
        backgroundView = new ImageView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        addView(backgroundView, lp);
        // This horizontal padding is set on the shadow text, and the gradient text copies it so
        // both layers lay out the same way.
        int selfPadding = KGGiftStore.realSize(4.0f);
        shadowText = new TextView(context);
        shadowText.setId(VTools.getId());
        shadowText.setPadding(selfPadding, 0, selfPadding, 0);
        shadowText.setGravity(Gravity.CENTER);
        shadowText.setSingleLine();
        shadowText.setRotation(-18.0f);
        shadowText.setTypeface(TypefaceUtil.getBoldTypeface());
        shadowText.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2.0f), KGGiftStoreViewImpl.SHADOW_COLOR);
        // Each child gets its own params object with the same size as the background's.
        lp = new RelativeLayout.LayoutParams(lp.width, lp.height);
        addView(shadowText, lp);
        gradientText = new TextView(context);
        // Padding, rotation and typeface are read back from shadowText, so changing them there
        // carries over to this layer.
        gradientText.setPadding(shadowText.getPaddingLeft(), shadowText.getPaddingTop(), shadowText.getPaddingRight(), shadowText.getPaddingBottom());
        gradientText.setGravity(Gravity.CENTER);
        gradientText.setSingleLine();
        gradientText.setRotation(shadowText.getRotation());
        gradientText.setTypeface(shadowText.getTypeface());
        gradientText.setTextColor(Color.parseColor("#fff7de"));
        lp = new RelativeLayout.LayoutParams(lp.width, lp.height);
        addView(gradientText, lp);
        int[] mGradientColors = new int[]{Color.parseColor("#fff7de"), Color.parseColor("#fff7de")};
        float[] positions = new float[]{0.0f, 0.3f};
        LinearGradient shader = new LinearGradient(0.0f, 0.0f, 0.0f, (float) lp.height, mGradientColors, positions, Shader.TileMode.CLAMP);
        // The paint's shader is used to colour this layer's glyphs.
        gradientText.getPaint().setShader(shader);
    }

    public void setDiscountText(String discountText, int textSize) {
        // The requested size is applied to the paint first, and autoFitText then fits the text
        // into the layer's layout size.
        gradientText.getPaint().setTextSize(textSize);
        TvUtil.autoFitText(gradientText, discountText, gradientText.getLayoutParams().width, gradientText.getLayoutParams().height);
        // The shadow layer copies the size after fitting, so both layers render the same glyph
        // size and overlap exactly.
        shadowText.getPaint().setTextSize(gradientText.getTextSize());
        shadowText.setText(discountText);
    }

    public void setBackground(String bg) {
        // A null or empty value goes straight to the bundled background.
        if (TextUtils.isEmpty(bg)) {
            ImgLoader.load("android_asset://kg-gift-store/sdk__big_discount_bg.png")
                    .size(backgroundView.getLayoutParams().width, backgroundView.getLayoutParams().height)
                    .into(backgroundView);
        } else {
            // The cache key is the raw value passed in rather than the resolved URL, and the
            // bundled image is shown while loading and if loading fails.
            ImgLoader.load(ResourceUrlCache.resolveUrl(bg))
                    .setCustomKey(bg)
                    .placeholder("android_asset://kg-gift-store/sdk__big_discount_bg.png")
                    .error("android_asset://kg-gift-store/sdk__big_discount_bg.png")
                    .size(backgroundView.getLayoutParams().width, backgroundView.getLayoutParams().height)
                    .into(backgroundView);
        }

    }
}
