package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.toast;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A toast with a custom view whose show() survives a window token that has gone (the system throws
 * BadTokenException then).
 */
public class SafeToast {
    private final Toast mToast;

    /**
     * Private, so every instance comes from makeText and wraps a toast that has a custom view.
     */
    private SafeToast(Toast toast) {
        mToast = toast;
    }

    public static SafeToast makeText(Context context, View view, int duration) {
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return new SafeToast(toast);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
    }

    public View getView() {
        return mToast.getView();
    }

    public void show() {
        // Only BadTokenException is swallowed; any other exception from show() still reaches the
        // caller.
        try {
            mToast.show();
        } catch (WindowManager.BadTokenException ignored) {
            // the window is gone: nothing to show
        }
    }
}
