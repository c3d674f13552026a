/*
 * Shows gift package items as fixed-size rows, each with a square icon, a name and an x-prefixed
 * count, all built in code. onCreateViewHolder makes each row with the width given to the
 * constructor and a height equal to the icon size. onBindViewHolder hands the item at that
 * position in the backing list to the holder. The holder fits each text into the width and height
 * held in its own layout params, so fitting does not have to wait for a layout pass.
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

public class GiftListAdapter2 extends KGAdapter<GiftListAdapter2.GiftItemHolder> {

    /**
     * Backing list that onBindViewHolder reads by position; getData returns this same instance, so
     * changes made through it are what later binds see.
     */
    private List<GiftPackageItem> items;
    private final int itemWidth;

    public GiftListAdapter2(int width) {
        this.itemWidth = width;
        items = new ArrayList<>();
    }

    @NonNull
    @Override
    public GiftItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout mRootView = new RelativeLayout(parent.getContext());
        // Row height uses the same scaled 42 as the icon, so the icon fills the row from top to
        // bottom.
        mRootView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, KGGiftStore.realSize(42F)));
        return new GiftItemHolder(mRootView).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull GiftItemHolder holder, int position) {
        holder.bindGift(items.get(position));
    }

    @Override
    public List<GiftPackageItem> getData() {
        return items;
    }

    /**
     * Row view for one GiftPackageItem; the whole row registers this holder as its click listener.
     */
    class GiftItemHolder extends KGHolder<GiftItemHolder> implements View.OnClickListener {

        private PropIconView giftView;
        private TextView nameText, countText;
        /**
         * Kept as fields because bindGift reads their width and height as the box each text must
         * fit into.
         */
        private RelativeLayout.LayoutParams nameParams, countParams;

        public GiftItemHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout mItemRoot = (RelativeLayout) itemView;

            final int iconSize = KGGiftStore.realSize(42F);
            giftView = new PropIconView(mItemRoot.getContext(), iconSize);
            // Ids are needed because the name's RIGHT_OF rule points at the icon and the count's
            // RIGHT_OF rule points at the name.
            giftView.setId(VTools.getId());
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            mItemRoot.addView(giftView, iconParams);

            nameText = new TextView(mItemRoot.getContext());
            final int nameSidePadding = KGGiftStore.realSize(5F);
            final int namePadding = KGGiftStore.realSize(1F);
            nameText.setId(VTools.getId());
            nameText.setTextColor(Color.parseColor("#D3CBB4"));
            nameText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            nameText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            nameText.setPadding(nameSidePadding, namePadding, nameSidePadding, namePadding);
            nameParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(200F), iconSize);
            nameParams.addRule(RelativeLayout.RIGHT_OF, giftView.getId());

            mItemRoot.addView(nameText, nameParams);

            countText = new TextView(mItemRoot.getContext());
            countText.setId(VTools.getId());
            countText.setTextColor(Color.parseColor("#D3CBB4"));
            countText.setIncludeFontPadding(false);
            countText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            countText.setPadding(nameSidePadding, nameSidePadding, nameSidePadding, nameSidePadding);
            countParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(100F), iconSize);
            countParams.addRule(RelativeLayout.RIGHT_OF, nameText.getId());
            // With both rules the count follows the name and is pinned to the row's right edge;
            // END gravity keeps the number against that edge.
            countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mItemRoot.addView(countText, countParams);

            mItemRoot.setOnClickListener(this);
        }

        protected void bindGift(GiftPackageItem giftItem) {
            // Text size is reset to the base 20 before each fit, so the result does not depend on
            // the size a recycled row was left with.
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20F));
            TvUtil.autoFitMoreLine(nameText, giftItem.name, nameParams.width, nameParams.height);
            countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20F));
            // The count is prefixed with x and formatted compactly; as with the name, the fit box
            // is the fixed layout-param size, not the measured view size.
            TvUtil.autoFitText(countText, "x" + GiftStoreUtils.formatCompactNumber(giftItem.nums), countParams.width, countParams.height);

            giftView.bindImages(giftItem.getImageQuality(), giftItem.getImage(), giftItem.getImageChip(), giftItem.getQualityImage());

        }
    }

}
