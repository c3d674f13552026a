package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.view.View;
import android.widget.ListPopupWindow;

/**
 * ListPopupWindow that tracks its own showing flag and turns off the list's scrollbar and
 * overscroll glow each time it is shown.
 */
public class GSSListPopupWindow extends ListPopupWindow {
    private boolean mIsShowing;
    public GSSListPopupWindow(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        mIsShowing = true;
        // getListView() is available only after super.show(), so these calls must stay after it.
        getListView().setVerticalScrollBarEnabled(false);
        getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void dismiss() {
        mIsShowing = false;
        super.dismiss();
    }

    public boolean isShow(){
        // A tap outside closes the inner popup without this dismiss(), so it is asked too.
        return mIsShowing && isShowing();
    }
}
