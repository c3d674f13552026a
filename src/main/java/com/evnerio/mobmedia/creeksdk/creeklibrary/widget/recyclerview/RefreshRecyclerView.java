/*
 * Pull-to-refresh list. It extends SmartRefreshLayout, inflates a layout holding a
 * ScrollCallbackRecyclerView and a RefreshHeaderView, and fixes the load-more settings in init.
 * Every list method here forwards to the inner recycler found after inflation, so callers use this
 * view as if it were the RecyclerView itself. setScrollCallback is the one call that reaches the
 * ScrollCallbackRecyclerView subclass rather than plain RecyclerView.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.SmartRefreshLayout;

public class RefreshRecyclerView extends SmartRefreshLayout implements RefreshRecyclerViewInterface<RecyclerView.ViewHolder> {
    private ScrollCallbackRecyclerView recyclerView;
    /**
     * Holds the header found at init. The setter only replaces this reference and does not swap
     * the view in the layout.
     */
    private RefreshHeaderView recycler_view_head;

    public RefreshRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshHeaderView getRecycler_view_head() {
        return recycler_view_head;
    }

    public void setRecycler_view_head(RefreshHeaderView recycler_view_head) {
        this.recycler_view_head = recycler_view_head;
    }

    private void init(Context context){
        // Inflation must come first, because both findViewById calls look up children added by
        // this layout.
        LayoutInflater.from(context).inflate(R.layout.gss_res_layout_refresh_recycler, this);
        recyclerView = findViewById(R.id.recycler_view);
        recycler_view_head=findViewById(R.id.recycler_view_head);
        // Load more is off while the items do not fill the view. Otherwise it starts
        // automatically, and the content may scroll after a load ends. A footer trigger rate of 1
        // means the full footer height.
        setEnableLoadMoreWhenContentNotFull(false);
        setEnableAutoLoadMore(true);
        setEnableScrollContentWhenLoaded(true);
        setFooterTriggerRate(1f);
    }

    /**
     * The raw Adapter parameter still implements the interface's Adapter<VH>, since VH is bound to
     * RecyclerView.ViewHolder and both erase to the same signature.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout){
        recyclerView.setLayoutManager(layout);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener){
        recyclerView.addOnScrollListener(listener);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }
    public void smoothScrollToPosition(int position) {
        recyclerView.smoothScrollToPosition(position);
    }
    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }
    public void addOnItemTouchListener(RecyclerView.SimpleOnItemTouchListener listener) {
        recyclerView.addOnItemTouchListener(listener);
    }
    public void clearOnScrollListeners() {
        recyclerView.clearOnScrollListeners();
    }

    public void removeOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.removeOnScrollListener(listener);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerBackRes(int resId) {
        recyclerView.setBackgroundResource(resId);
    }

    public void swapAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, boolean removeAndRecycle) {
        recyclerView.swapAdapter(adapter, removeAndRecycle);
    }
    /**
     * 设置滑动联动监听
     * @param scrollCallback
     */
    public void setScrollCallback(OnScrollCallback scrollCallback) {
        // Forwards to the subclass's own method, which is where the OnScrollCallback events come
        // from.
        recyclerView.setScrollCallback(scrollCallback);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator itemAnimator) {
        recyclerView.setItemAnimator(itemAnimator);
    }

    public RecyclerView.ItemAnimator getItemAnimator() {
        return recyclerView.getItemAnimator();
    }
}
