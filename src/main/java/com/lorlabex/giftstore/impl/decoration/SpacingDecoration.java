/*
 * Gives every item the same horizontal space, with zero top and bottom.
 */
package com.lorlabex.giftstore.impl.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int leftOffset;
    private int rightOffset;

    public SpacingDecoration(int rightOffset) {
        this.rightOffset = rightOffset;
    }

    /**
     * Until this is called, the left offset stays 0.
     */
    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(leftOffset, 0, rightOffset, 0);
    }
}
