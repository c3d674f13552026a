/*
 * Shows reward items as uniform icon cells with a count badge, each cell a PropIconView filling a
 * RelativeLayout of the constructor's size. bind loads the item's images and writes its minimum
 * and maximum amount as the badge text. When the adapter was built with animated set, the item's
 * frame animation also plays as the icon's foreground.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.RewardItem;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class SimpleGiftAdapter extends KGAdapter<SimpleGiftAdapter.SimpleHolder> {
    private int itemWidth;
    private int itemHeight;
    /**
     * Fixed at construction; when false, bind never touches the icon's foreground.
     */
    private boolean animated;
    private List<RewardItem> items;

    public SimpleGiftAdapter(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
        this.items = new ArrayList<>();
        this.animated = false;
    }

    public SimpleGiftAdapter(int width, int height, boolean animated) {
        this(width, height);
        this.animated = animated;
    }

    @NonNull
    @Override
    public SimpleGiftAdapter.SimpleHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RelativeLayout root = new RelativeLayout(viewGroup.getContext());
        root.setLayoutParams(new RecyclerView.LayoutParams(this.itemWidth, this.itemHeight));
        return new SimpleGiftAdapter.SimpleHolder(root).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleGiftAdapter.SimpleHolder holder, int i) {
        RewardItem item = this.items.get(i);
        holder.bind(item);
    }

    @Override
    public List<?> getData() {
        return this.items;
    }

    class SimpleHolder extends KGHolder<SimpleGiftAdapter.SimpleHolder> implements View.OnClickListener {
        private PropIconView cover;

        public SimpleHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout root = (RelativeLayout) itemView;
            this.cover = new PropIconView(root.getContext(), SimpleGiftAdapter.this.itemWidth);
            // The badge is created once per holder here, so bind only has to update its text.
            this.cover.addCountView(KGGiftStore.realSize(20.0F), KGGiftStore.realSizeF(14.0F));
            RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(SimpleGiftAdapter.this.itemWidth,
                    SimpleGiftAdapter.this.itemHeight);
            root.addView(this.cover, coverParams);
            // Taps on the icon go to this holder's onClick.
            this.cover.setOnClickListener(this);
        }

        public void bind(RewardItem item) {
            this.cover.bindImages(item.getImageQuality(), item.getImage(), item.getImageChip(), item.getQualityIcon());
            // Equal bounds show one number and unequal bounds show a range: min 5 and max 5 give
            // 5, min 1 and max 3 give 1-3. Either string then goes through formatCompactNumber.
            String count = item.getMinValue() == item.getMaxValue() ? String.valueOf(item.getMinValue()) : item.getMinValue() + "-" + item.getMaxValue();
            this.cover.setCountText(GiftStoreUtils.formatCompactNumber(count));
            // The foreground is set when an animation exists and is cleared otherwise, so a
            // recycled holder does not keep the previous item's animation.
            if (SimpleGiftAdapter.this.animated) {
                AnimationDrawable frame = item.getAnimation();
                if (frame != null) {
                    this.cover.setForeground(frame);
                    // Started on every bind that has an animation, since an AnimationDrawable set
                    // as foreground does not run until start is called.
                    frame.start();
                } else {
                    this.cover.setForeground(null);
                }
            }
        }
    }
}
