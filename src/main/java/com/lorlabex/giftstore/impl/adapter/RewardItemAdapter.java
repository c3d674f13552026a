/*
 * Lists reward items as rows whose width is given to the constructor and whose scaled height is
 * 42. Each row is a square icon with a count badge and, to its right, a title of up to three
 * lines. bind fits the item name into the title box, sets the icon images and shows the item count
 * in compact form.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class RewardItemAdapter extends KGAdapter<RewardItemAdapter.RewardHolder> {

    /**
     * Width of every row; the title width is derived from it.
     */
    private final int itemWidth;

    private List<GiftPackageItem> items;

    public RewardItemAdapter(int itemWidth) {
        this.itemWidth = itemWidth;
        items = new ArrayList<>();
    }

    @NonNull
    @Override
    public RewardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout v = new RelativeLayout(parent.getContext());
        v.setLayoutParams(new RecyclerView.LayoutParams(
                itemWidth,
                KGGiftStore.realSize(42)
        ));

        return new RewardHolder(v).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RewardHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public List<GiftPackageItem> getData() {
        return items;
    }

    class RewardHolder extends KGHolder<RewardHolder> {
        private PropIconView iconView;
        private TextView titleView;
        private RelativeLayout.LayoutParams titleParams;

        public RewardHolder(View itemView) {
            super(itemView);
            RelativeLayout v = (RelativeLayout) itemView;

            int iconWidth = KGGiftStore.realSize(42);
            iconView = new PropIconView(v.getContext(), iconWidth);
            iconView.setId(VTools.getId());
            // Count overlay on the icon, 13 units in size with 10-unit text, filled by
            // setCountText in bind.
            iconView.addCountView(
                    KGGiftStore.realSize(13),
                    KGGiftStore.realSizeF(10)
            );
            v.addView(iconView, new RelativeLayout.LayoutParams(iconWidth, iconWidth));

            titleView = new TextView(v.getContext());
            int padding = KGGiftStore.realSize(5);
            titleView.setId(VTools.getId());
            titleView.setTextColor(Color.parseColor("#381303"));
            titleView.setIncludeFontPadding(false);
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            titleView.setMaxLines(3);
            titleView.setPadding(padding, padding, padding, padding);
            // The title width subtracts the icon and two paddings: a 300 px row with a 42 px icon
            // and 5 px padding gives 248 px. The height equals the icon's, so the title is
            // centered beside it.
            titleParams = new RelativeLayout.LayoutParams(itemWidth - iconWidth - padding * 2, iconWidth);
            titleParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            v.addView(titleView, titleParams);
        }

        protected void bind(GiftPackageItem itemData) {
            // The text size is reset to 16 before each fit, so every bound row starts from the
            // same base size.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(16));
            TvUtil.autoFitMoreLine(titleView, itemData.name, titleParams.width, titleParams.height);

            iconView.bindImages(itemData.getImageQuality(), itemData.getImage(), itemData.getImageChip(), itemData.getQualityImage());
            iconView.setCountText(GiftStoreUtils.formatCompactNumber(itemData.nums));
        }

    }

}
