/*
 * Serves as a FrameLayout for a single tab that inflates the tab icon layout straight into itself
 * when built. The one-argument constructor passes null attributes to the two-argument one.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

/**
 * Tab单个子View的布局
 */

public class TabIconLayout extends FrameLayout {

    public TabIconLayout(Context context) {
        this(context,null);
    }

    public TabIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as root attaches the inflated children directly to this layout.
        inflate(context, R.layout.gss_res_tab_icon_layout, this);
    }

}
