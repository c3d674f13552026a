/*
 * Shows a coupon label as single-line white text over a bundled coupon background image, sized
 * against a 272 by 80 base design. The constructor builds the text view once, and setLabel later
 * recolours it and fits new text into the text view's fixed box.
 */
package com.lorlabex.giftstore.impl.views.pack;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class CouponAcqView extends BaseScaledLayout {
    private final TextView textView;

    public CouponAcqView(Context context, int designWidth, int designHeight) {
        super(context, designWidth, designHeight);
        // The base size must be set before any scaleWidth call, since scaling divides by it; for
        // example, with a design width of 544, scaleWidth(26) gives 26 * 544 / 272 = 52 pixels.
        setBaseSize(272, 80);
        textView = new TextView(getContext());
        textView.setId(VTools.getId());
        textView.setTextColor(Color.WHITE);
        textView.setGravity(17);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(26));
        textView.setSingleLine();
        textView.setPadding(scaleWidth(82),
                            scaleWidth(10),
                            scaleWidth(4),
                            scaleWidth(10));
        // Both dimensions use the width ratio, so the box keeps the base's 272:80 proportions
        // whatever the design height is.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scaleWidth(272), scaleWidth(80));
        addView(textView, lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__top_coupon_bg.png").asDrawable().into(textView);
    }

    public void setLabel(String label, int textColor) {
        // The colour is only set when it differs from the current one.
        if (textView.getCurrentTextColor() != textColor) {
            textView.setTextColor(textColor);
        }

        // The text is fitted to the width and height of the view's layout params, which were fixed
        // in the constructor.
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        TvUtil.autoFitTextWithNoPadding(textView, label, layoutParams.width, layoutParams.height);
    }
}
