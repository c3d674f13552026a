package com.lorlabex.giftstore.impl.views;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list of a package's props in the group gift pop-up.
 */
public class PropsRecyclerView extends RecyclerView {

    /**
     * Only this constructor exists, so the view cannot be inflated from XML.
     */
    public PropsRecyclerView(Context context) {
        super(context);
    }
}
