/*
 * Turns RecyclerView scroll events into named callbacks. On idle it reports idle and whether the
 * list rests at its top or bottom. On each vertical scroll step it reports the direction and
 * whether a finger is dragging. Nothing is reported while no callback is set.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that tells an OnScrollCallback where it is and how it moves.
 */
public class ScrollCallbackRecyclerView extends RecyclerView {
    private OnScrollCallback mScrollCallback;

    public ScrollCallbackRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mScrollCallback == null) {
                    return;
                }
                if (newState == SCROLL_STATE_IDLE) {
                    mScrollCallback.onScrollIdle();
                    // Top is checked first, so a list too short to scroll either way reports only
                    // onScrollToTop.
                    if (!canScrollVertically(-1)) {
                        mScrollCallback.onScrollToTop();
                    } else if (!canScrollVertically(1)) {
                        mScrollCallback.onScrollToBottom();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mScrollCallback == null || dy == 0) {
                    return;
                }
                // Any non-dragging state goes to the settling callbacks, both settling after a
                // fling and idle during a programmatic scroll.
                boolean dragging = getScrollState() == SCROLL_STATE_DRAGGING;
                // dy > 0 moves the content up, toward the end of the list.
                if (dy > 0) {
                    if (dragging) {
                        mScrollCallback.onDraggingScrollUp();
                        // Fires on every drag step once the end is reached, not just once.
                        if (!canScrollVertically(1)) {
                            mScrollCallback.onBottomDraggingUp();
                        }
                    } else {
                        mScrollCallback.onSettlingScrollUp();
                    }
                } else {
                    if (dragging) {
                        mScrollCallback.onDraggingScrollDown();
                        if (!canScrollVertically(-1)) {
                            mScrollCallback.onTopDraggingDown();
                        }
                    } else {
                        mScrollCallback.onSettlingScrollDown();
                    }
                }
            }
        });
    }

    public void setScrollCallback(OnScrollCallback scrollCallback) {
        mScrollCallback = scrollCallback;
    }
}
