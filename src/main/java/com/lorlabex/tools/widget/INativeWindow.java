/*
 * Contract for native windows managed by KGWindowManager. Each window has a group and identifier,
 * flags for being clearable, cancelable or passing back presses through, a close callback and its
 * actual View.
 */
package com.lorlabex.tools.widget;

import android.view.View;

/**
 * 由 {@link com.lorlabex.tools.KGWindowManager} 管理的原生窗口
 */
public interface INativeWindow {
    void setIsAddToWindowManager(boolean isAdd);

    void setOnCloseCurrentWindow(Runnable closeCurrentWindow);

    void setCanClear(boolean canClear);

    boolean isCanClear();

    void setCancelable(boolean cancelable);

    boolean isCancelable();

    void onBackPressed();

    void closeCurrentWindow();

    void setWindowGroup(String group);

    String getWindowGroup();

    void setWindowIdentifier(String identifier);

    String getWindowIdentifier();

    void setWindowGroupAndId(String group, String identifier);

    void setBackPressedThrough(boolean backPressedThrough);

    boolean isBackPressedThrough();

    boolean isDetached();

    View getRealView();
}
