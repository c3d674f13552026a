/*
 * Produces list rows for gift package items. Each row is a RelativeLayout realSize(52) high, inset
 * by realSize(12) on both sides and realSize(8) from the top, and ItemListHolder lays out and
 * fills its content.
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

public class ItemListAdapter extends KGAdapter<ItemListHolder> {
    private final int width;
    private       List<GiftPackageItem> items;

    public ItemListAdapter(int width) {
        this.width = width;
        items = new ArrayList<>();
    }

    @Override
    public ItemListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout view = new RelativeLayout(parent.getContext());
        // The row width is the given width minus both side margins, so row plus margins exactly
        // fill it. For example, if realSize(12) is 24 and width is 600, the row is 552 wide.
        // ItemListHolder reads these params in its constructor, so they must be set before the
        // holder is built.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width - KGGiftStore.realSize(12) * 2, KGGiftStore.realSize(52));
        params.rightMargin = KGGiftStore.realSize(12);
        params.leftMargin = KGGiftStore.realSize(12);
        params.topMargin = KGGiftStore.realSize(8);
        view.setLayoutParams(params);

        return new ItemListHolder(view).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(ItemListHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public List<GiftPackageItem> getData() {
        return items;
    }

}
