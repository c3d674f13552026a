/*
 * Supplies fixed-size grid cells for gift package items. Each cell starts as a bare RelativeLayout
 * sized itemWidth by itemHeight, which GridHolder fills with an icon, and binding hands the item
 * at that position to the holder.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends KGAdapter<GridHolder> {
    private int itemWidth;
    private int itemHeight;
    /**
     * getData returns this same list, so whatever the caller puts in it is what gets bound.
     * Positions index straight into it, and the list is never null.
     */
    private List<GiftPackageItem> items;

    public GridAdapter(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        items = new ArrayList<>();
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout gridLayout = new RelativeLayout(parent.getContext());
        gridLayout.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));

        return new GridHolder(gridLayout).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(GridHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public List<GiftPackageItem> getData() {
        return items;
    }

}
