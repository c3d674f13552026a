/*
 * Gives every item of a RecyclerView the same left and top offset, in pixels, taken from the
 * constructor. Right and bottom offsets are never set, so this decoration adds no gap on those
 * sides.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int left;
    private int top;

    public SpaceItemDecoration(int left, int top) {
        this.left = left;
        this.top = top;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = left;
        outRect.top = top;
    }
}
