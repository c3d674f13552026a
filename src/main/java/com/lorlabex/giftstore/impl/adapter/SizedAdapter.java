/*
 * Lists gift package items in PriceHolder rows whose width and height come from the constructor.
 * Each cell gets scaled left and top margins of 10 and 7, and a bind hands the item at that
 * position to PriceHolder.bind.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public class SizedAdapter extends KGAdapter<PriceHolder> {

    private int itemWidth;
    private int itemHeight;

    private List<GiftPackageItem> items;

    public SizedAdapter(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        items = new ArrayList<>();
    }

    @NonNull
    @Override
    public PriceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout v = new RelativeLayout(parent.getContext());

        // PriceHolder reads these params to size its children, so they are set before the holder
        // is built.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemWidth, itemHeight);
        layoutParams.leftMargin = KGGiftStore.realSize(10);
        layoutParams.topMargin = KGGiftStore.realSize(7);
        v.setLayoutParams(layoutParams);

        return new PriceHolder(v).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull PriceHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public List<GiftPackageItem> getData() {
        // Returns the live backing list; rows show whatever it holds when they are bound.
        return items;
    }
}
