/*
 * Package-private contract for RefreshRecyclerView's pass-through calls. It mirrors RecyclerView
 * methods and adds setScrollCallback and setRecyclerBackRes. VH ties the adapters taken by
 * setAdapter and swapAdapter to one view-holder type, and RefreshRecyclerView binds it to
 * RecyclerView.ViewHolder.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

interface RefreshRecyclerViewInterface<VH extends RecyclerView.ViewHolder > {
    void setAdapter(RecyclerView.Adapter<VH> adapter);

    void setLayoutManager(RecyclerView.LayoutManager layout);

    RecyclerView.LayoutManager getLayoutManager();

    void addOnScrollListener(RecyclerView.OnScrollListener listener);

    void scrollToPosition(int position);

    void smoothScrollToPosition(int position);

    void addItemDecoration(RecyclerView.ItemDecoration decoration);

    void addOnItemTouchListener(RecyclerView.SimpleOnItemTouchListener listener);

    void clearOnScrollListeners();

    void removeOnScrollListener(RecyclerView.OnScrollListener listener);

    RecyclerView getRecyclerView();

    void setRecyclerBackRes(int resId);

    void swapAdapter(RecyclerView.Adapter<VH> adapter, boolean removeAndRecycle);

    void setScrollCallback(OnScrollCallback scrollCallback);

    void setItemAnimator(RecyclerView.ItemAnimator itemAnimator);

    RecyclerView.ItemAnimator getItemAnimator();
}
