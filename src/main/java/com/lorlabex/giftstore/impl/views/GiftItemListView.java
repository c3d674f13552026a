package com.lorlabex.giftstore.impl.views;

import java.util.Set;

import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.view.BaseGiftView;

/**
 * An empty tab that fills the right pane: the tab's activity type, a null set and positions 0.
 * Callers must handle a null from findVisibleItemIndexSet.
 */
public class GiftItemListView extends BaseGiftView {

    public GiftItemListView(ActivityInfo2 activityInfo, String activityName, int index) {
        super(activityInfo, activityName, index);
    }

    @Override
    protected void initView(int orientation) {
        setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void updateData(ActivityInfo2 activityInfo) {

    }

    @Override
    public String getActivityType() {
        return mTabInfo.activityType;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }

    @Override
    public int findFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }
}
