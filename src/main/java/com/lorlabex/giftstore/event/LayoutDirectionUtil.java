/*
 * Sets the layout direction of the current activity's decor view, posting the change to the UI
 * thread because views must be changed there.
 */
package com.lorlabex.giftstore.event;

import android.app.Activity;

import com.lorlabex.tools.KGTools;

public class LayoutDirectionUtil {

    public static void setLayoutDirection2(int direction) {
        final Activity activity = KGTools.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().getDecorView().setLayoutDirection(direction);
            }
        });
    }
}
