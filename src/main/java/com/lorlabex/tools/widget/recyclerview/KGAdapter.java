/*
 * RecyclerView adapter base whose subclass owns the item list. The count and bulk replace work on
 * that list, and holder clicks are routed to one listener.
 */
package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 列表适配器: 数据由子类通过 {@link #getData()} 提供
 */
public abstract class KGAdapter<H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    private OnItemClickListener mOnItemClickListener;

    public abstract List<?> getData();

    @Override
    public int getItemCount() {
        List<?> data = getData();
        // A null list counts as zero items.
        return data == null ? 0 : data.size();
    }

    /**
     * 用 items 替换全部数据并刷新
     */
    @SuppressWarnings("unchecked")
    public void updateAllData(List<?> items) {
        List<Object> data = (List<Object>) getData();
        // Skipping when data == items avoids clearing the very list about to be copied back in. A
        // null items list just empties the data.
        if (data != null && data != items) {
            data.clear();
            if (items != null) {
                data.addAll(items);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    void dispatchItemClick(KGHolder holder, View view, int position) {
        // Clicks are dropped while the holder has no adapter position.
        if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
            mOnItemClickListener.onItemClick(holder, view, position);
        }
    }
}
