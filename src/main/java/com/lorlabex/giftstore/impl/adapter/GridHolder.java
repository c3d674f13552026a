/*
 * Builds one grid cell's content: a square PropIconView with a count badge, pinned to the cell's
 * top-left corner, whose clicks go to this holder's own click handling. bind then fills the icon
 * from each item the adapter hands it.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

final class GridHolder extends KGHolder<GridHolder> implements View.OnClickListener {
    public PropIconView iconView;

    GridHolder(View gridLayout) {
        super(gridLayout);
        // The cast holds because GridAdapter always creates its cells as a RelativeLayout.
        RelativeLayout layout = (RelativeLayout) gridLayout;

        int size = KGGiftStore.realSize(78);
        iconView = new PropIconView(layout.getContext(), size);
        iconView.addCountView(KGGiftStore.realSize(20), KGGiftStore.realSizeF(14));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.leftMargin = 0;
        params.topMargin = 0;
        layout.addView(iconView, params);
        iconView.setOnClickListener(this);
    }


    void bind(GiftPackageItem data) {
        // Images and badge text are set again on every call, because the adapter reuses holders
        // for different items. The quantity passes through formatCompactNumber before it is shown.
        iconView.bindImages(data.getImageQuality(), data.getImage(), data.getImageChip(), data.getQualityImage());
        iconView.setCountText(GiftStoreUtils.formatCompactNumber(data.nums));
    }
}
