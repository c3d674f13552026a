/*
 * Builds a list row in three parts: a square thumbnail at the left, a count column 80 wide aligned
 * to the right, and a name column between them that takes whatever width the row leaves. All
 * column sizes are derived from the row's own layout params. bind loads the item's images, then
 * fits the name and the compact count into their columns.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public final class ItemListHolder extends KGHolder<ItemListHolder> implements View.OnClickListener {
    private PropIconView thumb;
    private TextView     nameText;
    private TextView     countText;

    ItemListHolder(View itemView) {
        super(itemView);
        Context        context = itemView.getContext();
        RelativeLayout layout  = (RelativeLayout) itemView;

        // The row's LayoutParams must already exist here, or this throws. ItemListAdapter sets
        // them before it calls this constructor.
        int itemWidth = layout.getLayoutParams().width;
        int itemHeight = layout.getLayoutParams().height;

        int iconSize = KGGiftStore.realSize(52);
        thumb = new PropIconView(context, iconSize);
        // A generated id is needed so the name column can be placed RIGHT_OF the thumbnail.
        thumb.setId(VTools.getId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        layout.addView(thumb, params);

        thumb.setOnClickListener(this);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");

        //Number of attachments on the right
        int countWidth = KGGiftStore.realSize(80);
        countText = new TextView(context);

        // The count column is as tall as the row, so CENTER_VERTICAL gravity centres the number
        // vertically in the row.
        params = new RelativeLayout.LayoutParams(countWidth, itemHeight);
        countText.setSingleLine();
        countText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        countText.setTextColor(Color.rgb(181, 144, 96));
        countText.setTypeface(typeface);

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        layout.addView(countText, params);

        //The middle name of the item
        int padding = KGGiftStore.realSize(2);
        int padding2 = KGGiftStore.realSize(5);

        nameText = new TextView(context);
        nameText.setPadding(padding2, padding, padding2, padding);
        nameText.setMaxLines(2);
        nameText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Copies the count colour, so countText's colour has to be set before this line.
        nameText.setTextColor(countText.getTextColors());

        // The name column gets the row width minus the icon and count columns. For example, a
        // 552-wide row with a 104 icon and a 160 count column leaves 288.
        params = new RelativeLayout.LayoutParams(itemWidth - (iconSize + countWidth), itemHeight);
        params.addRule(RelativeLayout.RIGHT_OF, thumb.getId());

        layout.addView(nameText, params);
    }


    public void bind(GiftPackageItem data) {
        thumb.bindImages(data.getImageQuality(), data.getImage(), data.getImageChip(), data.getQualityImage());
        // The paint size is reset on every bind, so a reused holder fits each name from the same
        // base size. The fit uses the column size from the layout params rather than the measured
        // view.
        nameText.getPaint().setTextSize(KGGiftStore.realSizeF(22));
        TvUtil.autoFitMoreLine(nameText, data.name, nameText.getLayoutParams().width, nameText.getLayoutParams().height);

        countText.getPaint().setTextSize(KGGiftStore.realSizeF(22));
        ViewGroup.LayoutParams params = countText.getLayoutParams();
        // The count is fitted the same way into its own column, after the same size reset.
        TvUtil.autoFitText(countText, GiftStoreUtils.formatCompactNumber(data.nums), params.width, params.height);
    }
}
