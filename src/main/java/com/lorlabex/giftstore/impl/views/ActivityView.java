/*
 * A pop view whose init, data update, UI refresh, data-change and error-view hooks all do nothing;
 * its only behavior is answering true from isActivityView.
 */
package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.view.BasePopView;

public class ActivityView extends BasePopView {
    public ActivityView(BaseWindow baseWindow) {
        super(baseWindow);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void updateData() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public void notifyUIDataChanged() {

    }

    @Override
    public void loadErrorView() {

    }

    @Override
    public boolean isActivityView() {
        return true;
    }
}
