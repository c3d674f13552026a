/*
 * A LinearLayout that inflates the loading indicator layout into itself when built from XML. The
 * player view shows or hides it according to state.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

public class LoadingView extends LinearLayout {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.gss_res_loading_view_layout, this);
    }
}
