/*
 * Scroll events that RefreshRecyclerView.setScrollCallback passes to its inner list: edge hits,
 * drag and settle directions, and idle.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview;

public interface OnScrollCallback {
    void onScrollToTop();
    void onScrollToBottom();

    void onBottomDraggingUp();
    void onTopDraggingDown();
    void onSettlingScrollUp();
    void onSettlingScrollDown();
    void onDraggingScrollUp();
    void onDraggingScrollDown();
    void onScrollIdle();

}
