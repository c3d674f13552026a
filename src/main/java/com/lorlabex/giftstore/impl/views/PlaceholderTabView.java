/*
 * Supplies a tab view with no content that reports position 0 for both visible ends and has no
 * visible-index set.
 */
package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.view.BaseGiftView;

import java.util.Set;

/**
 * An empty tab view: fills the right pane, no data handling; its type is the tab's activity type.
 */
public class PlaceholderTabView extends BaseGiftView {

    public PlaceholderTabView(ActivityInfo2 tabInfo, String actionFrom, int index) {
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
        // Returns null rather than an empty set, so callers reading visible indices from this tab
        // must handle null.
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
