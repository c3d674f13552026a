/*
 * Shows SettingData entries as SettingItemView rows, each bound with true as the second argument.
 * A row click is forwarded to the SettingClickListener with that row's SettingData. The adapter
 * starts with its own empty list, and updateList swaps in the caller's list and redraws all rows.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingHolder> {

    private List<SettingData> settingDataList;
    private final Activity activity;

    public SettingAdapter(Activity activity, SettingClickListener settingClickListener) {
        this.activity = activity;
        settingDataList = new ArrayList<>();
        setHasStableIds(false);
        this.settingClickListener = settingClickListener;
    }

    /**
     * Clears the old list, when it is a different instance, before taking the caller's list by
     * reference, so the earlier caller's list is emptied too; the new list is shared afterwards.
     */
    public void updateList(List<SettingData> settingDataList) {
        // The identity check stops a repeat call with the same list from clearing the very list
        // that is about to be shown, which would leave no rows.
        if (this.settingDataList != settingDataList) {
            this.settingDataList.clear();
        }
        this.settingDataList = settingDataList;
        notifyDataSetChanged();
    }


    public static class SettingHolder extends RecyclerView.ViewHolder {
        private final SettingItemView view;

        public SettingHolder(View view) {
            super(view);
            this.view = (SettingItemView) view;
        }
    }

    @NonNull
    @Override
    public SettingHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        SettingItemView view = new SettingItemView(activity);
        return new SettingHolder(view);
    }

    private final SettingClickListener settingClickListener;


    public interface SettingClickListener {
        void onSettingClick(SettingData settingData);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingHolder settingHolder, int i) {
        settingHolder.view.setData(settingDataList.get(i), true);
        // Position i is captured at bind time. The click reads the item at that index from
        // whichever list the adapter holds when clicked, and nothing happens while the listener is
        // null.
        settingHolder.view.setOnClickListener(v -> {
            if (settingClickListener != null) {
                settingClickListener.onSettingClick(settingDataList.get(i));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the held list, which after updateList is the caller's own list, so items the
        // caller adds or removes change this count before any notify.
        return settingDataList.size();
    }
}
