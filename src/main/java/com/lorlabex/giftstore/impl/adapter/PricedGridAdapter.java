/*
 * Grid adapter for gift package items that also carries a unit price. The price goes to every
 * bind, so each cell can show its item's total value under the icon.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PricedGridAdapter extends KGAdapter<PricedGridHolder> {
    private final List<GiftPackageItem> items;
    private final int itemWidth;
    private final int itemHeight;

    /**
     * Starts at zero, which makes every cell show no value. It must not be null, because bind
     * compares it against zero.
     */
    private BigDecimal unitPrice;

    public PricedGridAdapter(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        items = new ArrayList<>();
        unitPrice = new BigDecimal(0);
    }

    @Override
    public PricedGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout view = new RelativeLayout(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, itemHeight);
        view.setLayoutParams(params);
        return new PricedGridHolder(view).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(PricedGridHolder holder, int position) {
        holder.bind(items.get(position), unitPrice);
    }

    /**
     * Affects only cells bound after this call. Cells already on screen keep their text until they
     * are rebound.
     */
    public void setUnitPrice(BigDecimal price) {
        unitPrice = price;
    }

    @Override
    public List<GiftPackageItem> getData() {
        // getData returns the same list that bind reads by position.
        return items;
    }

}
