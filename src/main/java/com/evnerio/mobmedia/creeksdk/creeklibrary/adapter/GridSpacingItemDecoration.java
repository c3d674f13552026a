/*
 * Adds gaps between the cells of a grid with spanCount columns. Each row's horizontal spacing is
 * split evenly across its columns, and vertical spacing is added above every row except the first.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @Des 网格分割线 仅支持等宽等高的布局，需要竖向瀑布流的需要另外支持
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacingVertical;
    private int spacingHorizontal;

    public GridSpacingItemDecoration(int spanCount, int spacingHorizontal, int spacingVertical) {
        this.spanCount = spanCount;
        this.spacingHorizontal = spacingHorizontal;
        this.spacingVertical = spacingVertical;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With 3 columns and spacing 30, columns 0, 1 and 2 get left/right insets of 0/20, 10/10
        // and 20/0. Every cell loses 20 in total, and each gap between neighbours adds up to 30.
        outRect.left = column * spacingHorizontal / spanCount;
        outRect.right = spacingHorizontal - (column + 1) * spacingHorizontal / spanCount;

        // Positions below spanCount form the first row, which gets no top gap.
        if (position >= spanCount) {
            outRect.top = spacingVertical; // item top
        }
    }
}
