/*
 * Builds the rows of a vertical reward list. Each row is a code-built RelativeLayout of the size
 * given to the constructor, holding a square prop icon at the left, a two-line name box beside it
 * and a right-aligned count box. onCreateViewHolder sets the row's layout params before the holder
 * is constructed, because the holder reads that width and height to size its text boxes. bind
 * fills the icon images and fits the item name and an "x"-prefixed compact count into those boxes,
 * with rows bound by position from the list returned by getData.
 */
package com.lorlabex.giftstore.impl.adapter.mysterystore;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class RewardAdapter extends KGAdapter<RewardAdapter.RewardHolder> {

    /**
     * Row size in pixels, applied to every row's RecyclerView.LayoutParams; the holder derives its
     * text box widths from it.
     */
    private int itemWidth, itemHeight;
    private List<GiftPackageItem> items;

    public RewardAdapter(int itemWidth, int itemHeight) {

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        // Starts empty, so getData returns a usable list before any data is supplied.
        this.items = new ArrayList<>();
    }

    @NonNull
    @Override
    public RewardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RelativeLayout root = new RelativeLayout(parent.getContext());
        // The margins below are added outside the given size, so each row takes itemWidth plus
        // realSize(10) horizontally and itemHeight plus realSize(7) vertically.
        RecyclerView.LayoutParams itemLPs = new RecyclerView.LayoutParams(itemWidth, itemHeight);
        itemLPs.leftMargin = realSize(10);
        itemLPs.topMargin = realSize(7);
        root.setLayoutParams(itemLPs);

        // The layout params must already be on root here, because the RewardHolder constructor
        // reads their width and height.
        return new RewardHolder(root).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RewardHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public List<GiftPackageItem> getData() {
        return items;
    }

    class RewardHolder extends KGHolder<RewardHolder> implements View.OnClickListener {

        public PropIconView icon;
        private TextView nameText;
        private TextView countText;

        RewardHolder(@NonNull View itemView) {
            super(itemView);

            RelativeLayout root = (RelativeLayout) itemView;
            // getLayoutParams returns null for a view without params, so this holder only works
            // with roots made by onCreateViewHolder.
            int w = itemView.getLayoutParams().width;
            int h = itemView.getLayoutParams().height;

            Context context = itemView.getContext();
            int iconSize = realSize(50);

            RelativeLayout.LayoutParams iconLPs, textLPs;

            icon = new PropIconView(context, iconSize);
            // A generated id lets the name box be placed RIGHT_OF the icon.
            icon.setId(VTools.getId());
            iconLPs = new RelativeLayout.LayoutParams(iconSize, iconSize);
            root.addView(icon, iconLPs);

            // The bold font is read from assets once per holder and shared by the count and name
            // boxes.
            Typeface boldType = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");

            // 数量显示
            int countW = realSize(90);
            int paddingD = realSize(10);
            int paddingR = realSize(20);
            countText = new TextView(context);
            countText.setIncludeFontPadding(false);
            countText.setPadding(0, paddingD, paddingR, paddingD);
            countText.setSingleLine();
            countText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            countText.setTextColor(Color.parseColor("#5A4720"));
            countText.setTypeface(boldType);
            // Fixed-width count box spanning the full row height, pinned to the right edge; the
            // right padding keeps the number off that edge.
            textLPs = new RelativeLayout.LayoutParams(countW, h);
            textLPs.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            root.addView(countText, textLPs);

            // 名字显示
            int padding = realSize(7);
            nameText = new TextView(context);
            nameText.setPadding(padding, 0, padding, 0);
            nameText.setMaxLines(2);
            nameText.setTypeface(boldType);
            nameText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            nameText.setTextColor(countText.getTextColors());
            // The name box takes the width left between icon and count box; for example a 247 px
            // row with a 50 px icon and a 90 px count box leaves 107 px.
            textLPs = new RelativeLayout.LayoutParams(w - iconSize - countW, h);
            textLPs.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            root.addView(nameText, textLPs);

            // The holder is registered as the icon's click listener; the row root gets no listener
            // here.
            icon.setOnClickListener(this);
        }

        void bind(GiftPackageItem item) {

            icon.bindImages(item.getImageQuality(), item.getImage(), item.getImageChip(), item.getQualityImage());
            // The starting text size is reset on every bind, because a recycled holder would
            // otherwise keep the size fitted for its previous item.
            nameText.getPaint().setTextSize(realSizeF(16));
            TvUtil.autoFitMoreLine(nameText, item.name, nameText.getLayoutParams().width, nameText.getLayoutParams().height);

            countText.getPaint().setTextSize(realSizeF(19));
            ViewGroup.LayoutParams params = countText.getLayoutParams();
            // The count is shown as "x" followed by the compact form of item.nums, fitted into the
            // count box's fixed size.
            TvUtil.autoFitText(countText, "x" + GiftStoreUtils.formatCompactNumber(item.nums), params.width, params.height);
        }
    }
}
