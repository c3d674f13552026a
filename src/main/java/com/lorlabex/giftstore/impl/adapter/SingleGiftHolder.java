/*
 * Binds one gift item to a row whose item view is itself a PropIconView, setting its images, a
 * compact count and its left spacing.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public class SingleGiftHolder extends KGHolder<SingleGiftHolder> implements View.OnClickListener {
    public PropIconView giftView;

    public SingleGiftHolder(@NonNull View itemView) {
        super(itemView);
        giftView = (PropIconView) itemView;
        giftView.setOnClickListener(this);
    }

    public void bindGift(GiftPackageItem giftItem, int position, int gap){
        giftView.bindImages(giftItem.getImageQuality(), giftItem.getImage(), giftItem.getImageChip(), giftItem.getQualityImage());
        giftView.setCountText(GiftStoreUtils.formatCompactNumber(giftItem.nums));

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) giftView.getLayoutParams();
        // The first item gets no left margin and every later one gets gap; setLayoutParams runs
        // only when the margin changes. A holder reused from position 3 at position 0 drops its
        // margin, while a later position that already has any non-zero margin keeps it as is.
        if (position == 0) {
            if (lp.leftMargin <= 0) return;
            lp.leftMargin = 0;
        } else {
            if (lp.leftMargin != 0) return;
            lp.leftMargin = gap;
        }
        giftView.setLayoutParams(lp);
    }
}
