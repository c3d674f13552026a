/*
 * Wraps the pull-to-refresh base class with load-more turned off, a refresh callback that takes no
 * arguments, and one boolean switch for the refreshing state.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift;

import android.content.Context;
import android.util.AttributeSet;

import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.SmartRefreshLayout;

/**
 * Pull-to-refresh around a list, with a plain refresh callback and an on/off switch for the refreshing state.
 */
public class CommonHeaderRefreshLayout extends SmartRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public CommonHeaderRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnableLoadMore(false);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // Adapts the base class listener to the plain one. A null listener still installs a
        // wrapper, which then does nothing on refresh.
        super.setOnRefreshListener(layout -> {
            if (listener != null) {
                listener.onRefresh();
            }
        });
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            autoRefresh();
        } else {
            finishRefresh();
        }
    }
}
