/*
 * Builds a grid cell with a square icon and count badge at the top and a TextSwitcher centred
 * beneath it for the item's value. bind fills the icon from the item. When a positive unit price
 * is given, it also shows the quantity times that price with a leading plus. New values animate in
 * through the switcher, while a non-positive price blanks it without animation.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.event.DecimalUtil;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.math.BigDecimal;

final class PricedGridHolder extends KGHolder<PricedGridHolder> implements View.OnClickListener {
    public PropIconView    iconView;
    public TextSwitcher    valueSwitcher;

    PricedGridHolder(final View gridLayout) {
        super(gridLayout);
        RelativeLayout layout = (RelativeLayout) gridLayout;

        int size = KGGiftStore.realSize(78);
        iconView = new PropIconView(layout.getContext(), size);
        // A generated id is needed so the switcher can be placed BELOW the icon.
        iconView.setId(VTools.getId());
        iconView.addCountView(KGGiftStore.realSize(20), KGGiftStore.realSizeF(14));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.leftMargin = 0;
        params.topMargin = 0;
        layout.addView(iconView, params);
        iconView.setOnClickListener(this);

        valueSwitcher = new TextSwitcher(gridLayout.getContext());
        // TextSwitcher calls this factory for each of its two child views. Both get the same
        // colour, a size in pixels (unit 0 is pixels) and a bold face loaded from assets.
        valueSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(gridLayout.getContext());
                textView.setTextColor(Color.parseColor("#FF6E22"));
                textView.setTextSize(0, KGGiftStore.realSize(17));
                Typeface typeface = Typeface.createFromAsset(gridLayout.getContext().getAssets(), "fonts/CALIST.TTF");
                textView.setTypeface(typeface, Typeface.BOLD);
                return textView;
            }
        });

        Animation in_b = AnimationUtils.loadAnimation(gridLayout.getContext(), R.anim.kg_sdk_giftstore__slide_in_bottom);
        Animation out_t = AnimationUtils.loadAnimation(gridLayout.getContext(), R.anim.kg_sdk_giftstore__slide_out_top);

        // These animations play whenever setText swaps in the other child view.
        valueSwitcher.setInAnimation(in_b);
        valueSwitcher.setOutAnimation(out_t);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.BELOW, iconView.getId());
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The text sits realSize(6) under the icon, centred across the cell.
        textParams.topMargin = KGGiftStore.realSize(6);

        layout.addView(valueSwitcher, textParams);
    }

    void bind(GiftPackageItem data, BigDecimal unitPrice) {
        iconView.bindImages(data.getImageQuality(), data.getImage(), data.getImageChip(), data.getQualityImage());
        iconView.setCountText(GiftStoreUtils.formatCompactNumber(data.nums));
        // Only a strictly positive price shows a value; zero or a negative price clears it.
        if (unitPrice.compareTo(new BigDecimal(0)) > 0) {
            // For example, a unit price of 0.5 and 4 items multiply to 2.0, which is passed
            // through formatPlain and then formatCompactNumber.
            String price = DecimalUtil.formatPlain(unitPrice.multiply(new BigDecimal(data.nums)));
            KGLog.i("[sdk-log-gift-store]", "ItemProps: " + price);
            valueSwitcher.setText("+" + GiftStoreUtils.formatCompactNumber(price));
        } else {
            // setCurrentText changes the visible child without running the animations, so a
            // recycled cell just goes blank.
            valueSwitcher.setCurrentText("");
        }
    }
}
