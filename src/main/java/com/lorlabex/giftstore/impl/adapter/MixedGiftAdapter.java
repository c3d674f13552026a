/*
 * Lists PackageGroup cards of one shared height in three layouts, picked from each group's index
 * field. getItemViewType maps a group to a view type, and onCreateViewHolder builds a
 * RelativeLayout root sized for that type. The bind methods then pass the group to whichever
 * holder class was created. When the container is taller than a card, every card gets the same top
 * margin so the row sits centred vertically.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class MixedGiftAdapter extends KGAdapter<RecyclerView.ViewHolder> {
    private int topMargin = 0;

    private final int itemHeight = KGGiftStore.realSize(546.0F);

    private final List<PackageGroup> items;

    /**
     * height is the container height and the surplus is split in half: 600 against a scaled card
     * height of 546 gives a top margin of 27, and a container no taller than a card leaves it at
     * 0.
     */
    public MixedGiftAdapter(int height) {
        if (height > this.itemHeight) {
            this.topMargin = (height - this.itemHeight) / 2;
        }
        this.items = new ArrayList<>();
    }

    @Override
    public List<PackageGroup> getData() {
        return this.items;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 needs index 0 at the first position. Index 0 anywhere else falls to type 0, and
        // index 2 gives type 2 at any position, so indices 0, 0, 2 give types 1, 0, 2.
        if (position == 0 && this.items.get(position).index == 0) {
            return 1;
        } else if (this.items.get(position).index == 2) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PackageGroup item = this.items.get(position);
        if (holder instanceof BigGiftHolder) {
            ((BigGiftHolder) holder).bind(item);
        } else if (holder instanceof GiftPkgHolder) {
            ((GiftPkgHolder) holder).bind(item);
        } else if (holder instanceof GroupGiftPkgHolder) {
            ((GroupGiftPkgHolder) holder).bindData(item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise only the first payload is forwarded,
        // and a GroupGiftPkgHolder gets no update at all.
        if (payloads.isEmpty()) {
            this.onBindViewHolder(holder, position);
        } else {
            PackageGroup item = this.items.get(position);
            if (holder instanceof BigGiftHolder) {
                ((BigGiftHolder) holder).onPayload(item, payloads.get(0));
            } else if (holder instanceof GiftPkgHolder) {
                ((GiftPkgHolder) holder).bindPayload(item, payloads.get(0));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        Context context = viewGroup.getContext();
        KGHolder holder;
        // Types 1 and 0 get fixed widths of 886 and 355 scaled units with a 10 unit left margin;
        // type 2 sets no left margin.
        if (viewType == 1) {
            int width = KGGiftStore.realSize(886.0F);
            RelativeLayout root = new RelativeLayout(context);
            RecyclerView.LayoutParams rootParams = new RecyclerView.LayoutParams(width, this.itemHeight);
            rootParams.leftMargin = KGGiftStore.realSize(10.0F);
            rootParams.topMargin = this.topMargin;
            root.setLayoutParams(rootParams);
            holder = new BigGiftHolder(root);
        } else if (viewType == 2) {
            RelativeLayout root = new RelativeLayout(context);
            RecyclerView.LayoutParams rootParams = new RecyclerView.LayoutParams(-1, this.itemHeight);
            rootParams.topMargin = this.topMargin;
            root.setLayoutParams(rootParams);
            holder = new GroupGiftPkgHolder(root);
        } else {
            int width = KGGiftStore.realSize(355.0F);
            RelativeLayout root = new RelativeLayout(context);
            RecyclerView.LayoutParams rootParams = new RecyclerView.LayoutParams(width, this.itemHeight);
            rootParams.leftMargin = KGGiftStore.realSize(10.0F);
            rootParams.topMargin = this.topMargin;
            root.setLayoutParams(rootParams);
            holder = new GiftPkgHolder(root);
        }
        return (RecyclerView.ViewHolder) holder.setAdapter(this);
    }
}
