/*
 * Row holder for a gift package item: an icon at the left, the item name in the middle and the
 * item count at the right, all built in code. The constructor sizes each child from the row's
 * layout params, so the row needs fixed width and height params before the holder is made, as
 * SizedAdapter sets them. bind fills the icon images, then fits the name into up to two lines and
 * the count into one line within the children's fixed boxes.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

final class PriceHolder extends KGHolder<PriceHolder> implements View.OnClickListener {

    public PropIconView iconView;
    private TextView priceText;
    private TextView nameText;

    PriceHolder(View itemView) {
        super(itemView);

        RelativeLayout v = (RelativeLayout) itemView;
        // Read from layout params, so these are the sizes the adapter assigned, not measured
        // sizes.
        int itemWidth = itemView.getLayoutParams().width;
        int itemHeight = itemView.getLayoutParams().height;

        Context context = itemView.getContext();
        int iconWidth = KGGiftStore.realSize(50);
        iconView = new PropIconView(context, iconWidth);
        iconView.setId(VTools.getId());
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
        v.addView(iconView, iconParams);

        // The font is loaded from assets again for every holder that is created.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
        int priceTextWidth = KGGiftStore.realSize(90);
        int verticalPadding = KGGiftStore.realSize(10);
        int rightPadding = KGGiftStore.realSize(20);
        priceText = new TextView(context);
        priceText.setIncludeFontPadding(false);
        priceText.setPadding(0, verticalPadding, rightPadding, verticalPadding);
        priceText.setSingleLine();
        priceText.setGravity(Gravity.CENTER | Gravity.END);
        priceText.setTextColor(Color.rgb(181, 144, 96));
        priceText.setTypeface(typeFace);
        RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(priceTextWidth, itemHeight);
        priceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        v.addView(priceText, priceParams);

        int nameSpacing = KGGiftStore.realSize(7);
        nameText = new TextView(context);
        nameText.setPadding(nameSpacing, 0, nameSpacing, 0);
        nameText.setMaxLines(2);
        nameText.setTypeface(typeFace);
        nameText.setGravity(Gravity.CENTER | Gravity.START);
        // The name text uses the same colour as the price.
        nameText.setTextColor(priceText.getTextColors());
        // The name gets what is left of the row after the icon and price column; a 300 px row with
        // a 50 px icon and a 90 px price column gives 160 px.
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(itemWidth - iconWidth - priceTextWidth, itemHeight);
        nameParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        v.addView(nameText, nameParams);

        iconView.setOnClickListener(this);
    }

    void bind(GiftPackageItem itemData) {
        iconView.bindImages(itemData.getImageQuality(), itemData.getImage(), itemData.getImageChip(), itemData.getQualityImage());

        // Base text sizes are set on the paint before fitting: 16 for the name and 19 for the
        // count, in scaled units.
        nameText.getPaint().setTextSize(KGGiftStore.realSizeF(16));
        int w = nameText.getLayoutParams().width;
        int h = nameText.getLayoutParams().height;
        TvUtil.autoFitMoreLine(nameText, itemData.name, w, h);

        priceText.getPaint().setTextSize(KGGiftStore.realSizeF(19));
        w = priceText.getLayoutParams().width;
        h = priceText.getLayoutParams().height;
        // The count is shown in the compact form produced by formatCompactNumber.
        TvUtil.autoFitText(priceText, GiftStoreUtils.formatCompactNumber(itemData.nums), w, h);
    }

}
