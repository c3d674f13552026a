/*
 * Lists the package groups of one activity in a RecyclerView of fixed 292 by 357 cells. setPack
 * copies the activity's groups into the adapter's list and picks spacing and divider sizes from
 * how many there are. Each full bind passes the whole activity, the position and those sizes to
 * GiftItemHolder. A bind that carries payloads goes to bindPayload instead.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends KGAdapter<GiftItemHolder> {
    private List<PackageGroup> rewards;
    private int dividerHeight;
    private int spacing;
    private ActivityInfo2 pack;

    public PackageAdapter() {
        rewards = new ArrayList<>();
    }

    @NonNull
    @Override
    public GiftItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout v = new RelativeLayout(parent.getContext());
        v.setLayoutParams(new RecyclerView.LayoutParams(KGGiftStore.realSize(292),
                KGGiftStore.realSize(357)));

        return new GiftItemHolder(v).setAdapter(this);
    }

    public void setPack(ActivityInfo2 pack) {
        // Binds read pack and the sizes set here, so setPack has to run before binding; a null
        // pack empties the list.
        this.pack = pack;
        rewards.clear();
        if (this.pack != null)
            rewards.addAll(this.pack.groupData);

        // Fewer than four groups get 10-unit spacing and a 1-unit divider; four or more get 3-unit
        // spacing and no divider.
        if (rewards.size() < 4) {
            spacing = KGGiftStore.realSize(10);
            dividerHeight = KGGiftStore.realSize(1);
        } else {
            spacing = KGGiftStore.realSize(3);
            dividerHeight = 0;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull GiftItemHolder holder, int position) {
        holder.bind(pack, position, dividerHeight, spacing);
    }

    @Override
    public void onBindViewHolder(@NonNull GiftItemHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is passed on; any others are ignored.
            holder.bindPayload(pack, position, payloads.get(0));
        }
    }

    @Override
    public List<PackageGroup> getData() {
        return rewards;
    }
}
