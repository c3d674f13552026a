/*
 * Provides rows of one fixed width and height for gift package items, separated by a small top
 * margin. Each row is bound through a PropHolder given the item at its position.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public final class RowAdapter extends KGAdapter<PropHolder> {
    private final int width;
    private final int itemHeight;
    /**
     * getData returns this same list, and binding reads it by position.
     */
    private final List<GiftPackageItem> items;

    public RowAdapter(int width, int itemHeight) {
        this.width = width;
        this.itemHeight = itemHeight;
        items = new ArrayList<>();
    }

    @Override
    public PropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout view = new RelativeLayout(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, itemHeight);
        // This top margin is the only spacing between rows.
        params.topMargin = KGGiftStore.realSize(5);
        view.setLayoutParams(params);

        return new PropHolder(view).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(PropHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public List<GiftPackageItem> getData() {
        return items;
    }

}
