/*
 * Supplies a horizontal strip of item cells, each a RelativeLayout of itemWidth by itemHeight with
 * one square PropIconView centered in it. bind fills that icon with the item's images and its
 * compactly formatted count. The item list starts empty and is exposed through getData, and
 * onBindViewHolder reads it by position. When built with animated true, every bind also puts a
 * newly created frame animation on the icon's foreground and starts it.
 */
package com.lorlabex.giftstore.impl.adapter;

import static android.widget.RelativeLayout.CENTER_IN_PARENT;
import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.animation.AnimationHelper;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class CountAdapter extends KGAdapter<CountAdapter.CountHolder> {

    private List<GiftPackageItem> items;
    private int                   itemWidth;
    private int                   itemHeight;
    private boolean               animated;

    public CountAdapter(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        // Starts empty, so getData never returns null; GiftItemAdapter fills it through
        // updateAllData.
        items = new ArrayList<>();
        animated = false;
    }

    public CountAdapter(int itemWidth, int itemHeight, boolean animated) {
        // Delegates so sizes and the empty list are set up the same way, then overrides the
        // default of false.
        this(itemWidth, itemHeight);
        this.animated = animated;
    }

    @NonNull
    @Override
    public CountHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout view = new RelativeLayout(parent.getContext());
        // RecyclerView.LayoutParams give every cell the same fixed size, and the holder lays its
        // icon out inside these bounds.
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        return new CountHolder(view).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull CountHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public List<?> getData() {
        return items;
    }

    class CountHolder extends KGHolder<CountHolder> implements View.OnClickListener {
        private PropIconView iconView;

        public CountHolder(@NonNull View view) {
            super(view);
            RelativeLayout root = (RelativeLayout) view;
            iconView = new PropIconView(root.getContext(), itemWidth);
            iconView.addCountView(realSize(20), realSizeF(14));
            // The icon is a square of itemWidth per side, centered, so in a taller cell the extra
            // height is split above and below it.
            LayoutParams countLP = new LayoutParams(itemWidth, itemWidth);
            countLP.addRule(CENTER_IN_PARENT);
            root.addView(iconView, countLP);
            iconView.setOnClickListener(this);
        }

        public void bind(GiftPackageItem item) {
            iconView.bindImages(item.getImageQuality(),
                                item.getImage(),
                                item.getImageChip(),
                                item.getQualityImage());
            iconView.setCountText(GiftStoreUtils.formatCompactNumber(item.nums));

            if (animated) {
                // A new drawable is created on each bind, so each cell runs its own animation; a
                // null result leaves the foreground untouched.
                AnimationDrawable drawable = AnimationHelper.createZiAnimation();
                if (drawable != null) {
                    iconView.setForeground(drawable);
                    drawable.start();
                }
            }
        }

    }
}
