/*
 * Receives a list item click with its holder, the clicked view and the adapter position.
 */
package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

/**
 * 列表项点击回调
 */
public interface OnItemClickListener {
    void onItemClick(KGHolder holder, View view, int position);
}
