package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells which page a paging RecyclerView settled on, once per page change; isGesture says whether a drag
 * brought it there.
 */
public abstract class SnapPageScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Starts at NO_POSITION so the first settled page is always reported, position 0 included.
     */
    private int mLastPosition = RecyclerView.NO_POSITION;
    private boolean mDragged;

    public abstract void onPageSelected(int position, boolean isGesture);

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            mDragged = true;
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Selects before clearing mDragged, so the page a drag ended on is reported with
            // isGesture true.
            select(recyclerView);
            mDragged = false;
        }
    }

    /** A jump (scrollToPosition) or new data moves the page without a drag or settle. */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // While dragging or settling, pages only pass by; reporting waits until the list is idle.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            select(recyclerView);
        }
    }

    private void select(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            int position = ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
            // NO_POSITION means no item is fully visible or the list is empty; a page already
            // reported is not repeated.
            if (position != RecyclerView.NO_POSITION && position != mLastPosition) {
                mLastPosition = position;
                onPageSelected(position, mDragged);
            }
        }
    }
}
