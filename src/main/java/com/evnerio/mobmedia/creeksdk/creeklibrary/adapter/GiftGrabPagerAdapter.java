/*
 * Pages a set of ready-made item views in a ViewPager, ordered by ascending residual time. The
 * list is sorted in the constructor and again on every notifyDataSetChanged. Because
 * getItemPosition returns POSITION_NONE, the pager drops and re-adds all pages after each change,
 * so re-sorted views land on their new positions.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftGrabItemView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GiftGrabPagerAdapter extends PagerAdapter {

    private final List<GiftGrabItemView> mGiftGrabItemViews;

    public GiftGrabPagerAdapter(List<GiftGrabItemView> giftGrabItemViews) {
        // Sorts the caller's list in place and keeps that same list, so later changes the caller
        // makes to it are seen here.
        Collections.sort(giftGrabItemViews, giftComparator);
        mGiftGrabItemViews = giftGrabItemViews;
    }

    @Override
    public int getCount() {
        int result = 0;
        if (mGiftGrabItemViews != null && mGiftGrabItemViews.size() > 0) {
            result = mGiftGrabItemViews.size();
        }
        return result;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page key is the view itself, as returned by instantiateItem.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View child = mGiftGrabItemViews.get(position);
        container.addView(child);
        return child;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        Collections.sort(mGiftGrabItemViews, giftComparator);
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * Ascending by residual time; for residual times 30 and 10 the difference is 20, which is
     * positive, so the 10 view comes first.
     */
    private final Comparator<GiftGrabItemView> giftComparator = (options1, options2) -> (int) (options1.getResidualTime() - options2.getResidualTime());
}
