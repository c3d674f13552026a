/*
 * Item holder that forwards clicks to its adapter. Before any click reaches OnItemClickListener,
 * setAdapter must have been called and the holder set as a view's click listener.
 */
package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项: 点击 (设置了本对象为监听的 view) 交给所属 {@link KGAdapter} 的 {@link OnItemClickListener}
 */
public class KGHolder<T extends KGHolder> extends RecyclerView.ViewHolder implements View.OnClickListener {
    private KGAdapter<?> mAdapter;

    public KGHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Returns this cast to T, so subclasses can chain setAdapter.
     */
    @SuppressWarnings("unchecked")
    public T setAdapter(KGAdapter<?> adapter) {
        mAdapter = adapter;
        return (T) this;
    }

    public KGAdapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    public void onClick(View v) {
        if (mAdapter != null) {
            // The position is read at click time, so it reflects any moves since binding.
            mAdapter.dispatchItemClick(this, v, getAdapterPosition());
        }
    }
}
