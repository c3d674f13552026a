/*
 * Vertical LinearLayout that GameBoxManager hands to GameButton for the linear button mode. Every
 * constructor runs init, so the orientation is vertical however the view is created, including
 * from XML.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearGameBoxView extends LinearLayout {

    public LinearGameBoxView(Context context) {
        super(context);
        init();
    }

    public LinearGameBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinearGameBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOrientation(LinearLayout.VERTICAL);
    }

}
