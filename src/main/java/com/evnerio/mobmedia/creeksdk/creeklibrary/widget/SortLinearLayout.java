/*
 * Lays out the children top to bottom in reverse of their child order, whatever orientation or
 * gravity LinearLayout holds, since onLayout always hands off to layoutVertical. GONE children are
 * skipped. The rest are stacked from the top padding by their measured sizes and margins, so
 * measuring stays with LinearLayout.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SortLinearLayout extends LinearLayout {
    public SortLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
            layoutVertical(l, t, r, b);
    }

    void layoutVertical(int left, int top, int right, int bottom) {
        int paddingLeft = getPaddingLeft();


        int childTop;
        int childLeft;

        final int count = getChildCount();

        childTop = getPaddingTop();


        // Position visible children vertically, in reverse order
        List<View> viewList = new ArrayList<>(count);
        // The condition equals i >= 0, so index 0 is included; with no children the loop does not
        // run.
        for (int i = count - 1; i > 0 || i == 0; i--) {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE) {
                viewList.add(view);
            }
        }
        for (View child : viewList) {
            if (child == null) {
                childTop += 0;
                continue;
            }

            if (child.getVisibility() != GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                final LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) child.getLayoutParams();

                // Only left padding and left margin set the x position; right margin and right
                // padding move nothing.
                childLeft = paddingLeft + lp.leftMargin;
                childTop += lp.topMargin;
                setChildFrame(child, childLeft, childTop, childWidth, childHeight);

                // Example: with top padding 10, topMargin 4, height 50 and bottomMargin 6, the
                // child spans 14 to 64 and the next child starts from 70.
                childTop += childHeight + lp.bottomMargin;
            }
        }
    }

    private void setChildFrame(View child, int left, int top, int width, int height) {
        child.layout(left, top, left + width, top + height);
    }
}
