/*
 * Provides an empty tab view that fills its parent, handles no data, reports position 0 and no
 * visible-index set, and takes its type from the tab's activity type.
 */
package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.view.BaseGiftView;

import java.util.Set;

public class PlaceholderTabViewAlt extends BaseGiftView {

    public PlaceholderTabViewAlt(ActivityInfo2 tabInfo, String actionFrom, int index) {
        super(tabInfo, actionFrom, index);
    }

    @Override
    public int findFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        // Returns null rather than an empty set, so callers must handle null here.
        return null;
    }

    @Override
    public String getActivityType() {
        return mTabInfo.activityType;
    }

    @Override
    protected void initView(int index) {
        setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void updateData(ActivityInfo2 tabInfo) {}

    @Override
    public void updateUI() {}

}
