/*
 * Adapter for the tab list: each row is a fixed-size RelativeLayout wrapped in a TabHolder, which
 * is bound from the BaseWindow at that position.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public final class TabListAdapter extends KGAdapter<TabHolder> {
    private final int itemWidth;
    private final int itemHeight;
    private final int tabPadding;
    private List<BaseWindow> items;

    public TabListAdapter(int width, int height, int padding) {
        this.itemWidth = width;
        this.itemHeight = height;
        // Extra left padding that each TabHolder adds to its label.
        this.tabPadding = padding;
        this.items = new ArrayList<>();
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout mRootView = new RelativeLayout(parent.getContext());
        // The size must be set on the root before TabHolder is built, because its constructor
        // reads these params to size the divider and the label.
        mRootView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        return new TabHolder(mRootView, tabPadding).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        holder.bindTab(items.get(position));
    }

    @Override
    public List<BaseWindow> getData() {
        return items;
    }
}
