/*
 * A pop view that does nothing of its own: every data and UI hook is empty, so only what
 * BasePopView builds from the window info appears, and it reports itself as not an activity view.
 */
package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.view.BasePopView;

public class EmptyPopView extends BasePopView {
    public EmptyPopView(BaseWindow windowInfo) {
        super(windowInfo);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void updateData() {

    }

    @Override
    public void notifyUIDataChanged() {

    }

    @Override
    public void loadErrorView() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public boolean isActivityView() {
        return false;
    }
}
