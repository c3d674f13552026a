package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 导航栏: hide the system bars of a window, and keep a dialog window from taking focus while it is shown
 * (so showing it does not bring the navigation bar back).
 */
public class NavigationBarUtil {

    public static void hideNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        // IMMERSIVE_STICKY lets a swipe show the bars for a moment before hiding them again. The
        // LAYOUT flags keep the content from resizing as the bars come and go.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void focusNotAle(Window window) {
        if (window != null) {
            // A window that is not focusable does not take the focus, so the host keeps its hidden
            // bars, but it also gets no key input.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public static void clearFocusNotAle(Window window) {
        if (window != null) {
            // Clear this after showing so the dialog can take keyboard input again.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
