/*
 * Shows the rewards of one gift package as fixed-size rows, each built in code as a square prop
 * icon with a text block to its right. setData picks the package's rate list, or its altar rate
 * list when that is empty, and hands it to updateAllData. onBindViewHolder reads rows by position
 * from the list getData returns. While binding, each holder checks the adapter's current package:
 * with rates the text is the item's description span, otherwise it is the item name plus a compact
 * count badge on the icon.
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

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.data.RewardItem;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter3 extends KGAdapter<GiftListAdapter3.ItemHolder> {
    private int itemHeight;
    private int itemWidth;
    /**
     * Package last given to setData; bind reads it to pick the text mode, and while it is null
     * bind only resets the text size.
     */
    private GiftPackageItem data;
    private List<RewardItem> items;

    public GiftListAdapter3(int itemWidth, int itemHeight) {
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        this.items = new ArrayList<>();
    }

    @NonNull
    @Override
    public GiftListAdapter3.ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RelativeLayout root = new RelativeLayout(viewGroup.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        return new GiftListAdapter3.ItemHolder(root).setAdapter(this);
    }

    /**
     * Rates win when both lists are non-empty. When both are empty, updateAllData is not called,
     * so the earlier rows stay while data already points to the new package.
     */
    public void setData(GiftPackageItem item) {
        this.data = item;
        if (!item.getRates().isEmpty()) {
            this.updateAllData(item.getRates());
        } else if (!item.getAltarRates().isEmpty()) {
            this.updateAllData(item.getAltarRates());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder itemHolder, int position) {
        RewardItem item = this.items.get(position);
        itemHolder.bind(item);
    }

    @Override
    public List<RewardItem> getData() {
        return this.items;
    }

    class ItemHolder extends KGHolder<ItemHolder> {

        private PropIconView cover;
        private TextView title;
        private RelativeLayout.LayoutParams titleParams;

        public ItemHolder(View itemView) {
            super(itemView);
            RelativeLayout root = (RelativeLayout) itemView;

            // The icon is a square whose side is the row height, not the row width.
            int width = GiftListAdapter3.this.itemHeight;
            int listPadding = KGGiftStore.realSize(3.0F);

            cover = new PropIconView(root.getContext(), width);
            cover.setId(VTools.getId());
            RelativeLayout.LayoutParams coverLp = new RelativeLayout.LayoutParams(width, width);
            root.addView(cover, coverLp);

            title = new TextView(root.getContext());
            int titlePadding = KGGiftStore.realSize(5.0F);

            title.setId(VTools.getId());
            title.setTextColor(Color.rgb(135, 130, 112));
            title.setIncludeFontPadding(false);
            title.setGravity(Gravity.START);
            title.setMaxLines(3);
            title.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);
            // Text width is what the row has left after both list paddings, the icon and one title
            // padding: with itemWidth 400, listPadding 3, icon 80 and titlePadding 5 it is 400 - 6
            // - 80 - 5 = 309. The height matches the icon, and bind reuses these params as the
            // fitting bounds.
            titleParams = new RelativeLayout.LayoutParams(GiftListAdapter3.this.itemWidth - listPadding * 2 - width - titlePadding, width);
            titleParams.addRule(RelativeLayout.RIGHT_OF, cover.getId());
            root.addView(title, titleParams);
        }

        protected void bind(RewardItem item) {
            // Set on each bind so the fitting below starts from the same base size on a recycled
            // holder.
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20.0F));
            if (GiftListAdapter3.this.data != null) {
                // The mode follows the package, not the item, so every row of one package renders
                // the same way.
                if (!GiftListAdapter3.this.data.getRates().isEmpty()) {
                    TvUtil.autoFitMoreLineHtml(title, item.buildDescSpan(), titleParams.width, titleParams.height);
                } else {
                    TvUtil.autoFitMoreLineWithNoPadding(title, item.getName(), titleParams.width, titleParams.height);
                    cover.addCountView(KGGiftStore.realSize(20.0F), KGGiftStore.realSizeF(14.0F));
                    cover.setCountText(GiftStoreUtils.formatCompactNumber(item.getNums()));
                }
                cover.bindImages(item.getImageQuality(), item.getImage(), item.getImageChip(), item.getQualityIcon());
            }
        }
    }
}
