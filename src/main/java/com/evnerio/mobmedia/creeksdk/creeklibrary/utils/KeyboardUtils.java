/*
 * Shows, hides and queries the soft keyboard for a view through the system InputMethodManager,
 * looked up from the view's application context.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * 显示键盘
     */
    public static void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            v.requestFocus();
            // toggleSoftInput flips the keyboard state, so if it is already shown this call can
            // hide it; focus is requested first so the view can take the input.
            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }
    }
    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }


    /**
     * @Description 检测键盘是否处于弹起状态
     * @param v 当前焦点view
     **/
    public static boolean keyboardIsShowing(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
           // isActive(v) reports whether v is the input method's active target, not whether the
           // keyboard is on screen.
           return imm.isActive(v);
        }
        return false;
    }

}
