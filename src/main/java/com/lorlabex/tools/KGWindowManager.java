/*
 * Keeps one static list of INativeWindow objects in registration order, with the end of the list
 * counting as the top. Lookups, closing, showing, hiding and back-key handling all walk the list
 * from the last index down. Windows match by identifier (the Class overloads compare it with the
 * class name), by group, or by both. Show and hide change visibility only for windows that are
 * themselves Views. add, remove, cleanAllNativeWindow, isConsumeBackPressed, bringToFront and
 * getNativeWindowCount are synchronized on the class; the other walks are not. Closing is left to
 * each window's closeCurrentWindow, and the backward walks keep working if that call removes the
 * current window from the list.
 */
package com.lorlabex.tools;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.tools.widget.INativeWindow;

import java.util.ArrayList;

/**
 * 原生窗口管理器
 */
public class KGWindowManager {

    /**
     * Duplicates are allowed: adding a window twice keeps two entries, and remove drops only the
     * first equal one.
     */
    private static final ArrayList<INativeWindow> MANAGER = new ArrayList<>();

    /**
     * 向管理器中添加窗口
     *
     * @param nativeWindow window
     */
    public static synchronized void add(INativeWindow nativeWindow) {
        MANAGER.add(nativeWindow);
        if (KGLog.isLogV()) {
            KGLog.v(KGTools._TAG, "[KGWindowManager|add]==> add window: " + nativeWindow.getWindowGroup() +
                    "&" + nativeWindow.getWindowIdentifier());
        }
    }

    /**
     * 移除管理器中的某个特定窗口
     *
     * @param nativeWindow window
     */
    public static synchronized void remove(INativeWindow nativeWindow) {
        MANAGER.remove(nativeWindow);
        if (KGLog.isLogV()) {
            KGLog.v(KGTools._TAG, "[KGWindowManager|remove]==> remove window: " + nativeWindow.getWindowGroup() +
                    "&" + nativeWindow.getWindowIdentifier());
        }
    }

    /**
     * 清除管理器中所有INativeWindow
     */
    public static synchronized void cleanAllNativeWindow() {
        int i;
        // Only windows reporting isCanClear are closed; whether they leave the list depends on
        // their closeCurrentWindow.
        for (i = MANAGER.size() - 1; i >= 0; i--) {
            if (MANAGER.get(i).isCanClear()) {
                MANAGER.get(i).closeCurrentWindow();
            }
        }
    }

    /**
     * 从管理器中获取某个特定类型的窗口
     *
     * @param cls class
     * @param <T> 泛型限定
     * @return 窗口实例
     */
    public static <T extends INativeWindow> T getNativeWindow(Class<T> cls) {
        // Matches a window whose identifier equals the fully qualified class name and returns the
        // most recently added one. The cast is unchecked, so a window of another type carrying
        // that identifier fails with ClassCastException at the caller.
        String identifier = cls.getName();
        int i;
        for (i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow next = MANAGER.get(i);
            if (identifier.equals(next.getWindowIdentifier())) {
                return (T) next;
            }
        }
        return null;
    }

    /**
     * 依据唯一标识获取窗口
     *
     * @param windowId window unique id
     * @param <T>      窗口泛型
     * @return 窗口
     */
    public static <T extends INativeWindow> T getNativeWindow(String windowId) {
        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow next = MANAGER.get(i);
            // The stored identifier is the receiver here: a null windowId matches nothing, but a
            // window with a null identifier throws NullPointerException.
            if (next.getWindowIdentifier().equals(windowId)) {
                return (T) next;
            }
        }
        return null;
    }

    /**
     * 关闭特定窗口，如果有多个多个窗口的className是相同的，都会被关闭
     *
     * @param cls class
     */
    public static void closeWindow(Class<? extends INativeWindow> cls) {
        // Every matching entry is closed, not just the topmost one.
        String className = cls.getName();
        int i;
        for (i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow next = MANAGER.get(i);
            if (className.equals(next.getWindowIdentifier())) {
                next.closeCurrentWindow();
                if (KGLog.isLogV()) {
                    KGLog.v(KGTools._TAG, "[KGWindowManager|closeWindow|cls]==> " + next.getWindowGroup() + "&" + className);
                }
            }
        }
    }

    /**
     * 关闭特定窗口，如果有多个多个窗口的唯一标识是相同的，都会被关闭
     *
     * @param windowId id
     */
    public static void closeWindow(String windowId) {
        int i;
        for (i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow next = MANAGER.get(i);
            if (next.getWindowIdentifier().equals(windowId)) {
                next.closeCurrentWindow();
                if (KGLog.isLogV()) {
                    KGLog.v(KGTools._TAG, "[KGWindowManager|closeWindow|id]==> " + next.getWindowGroup() + "&" + windowId);
                }
            }
        }
    }

    /**
     * 隐藏某个窗口，如果有多个多个窗口的唯一标识是相同的，都会被隐藏
     *
     * @param windowId id
     */
    public static void hideWindow(String windowId) {
        int i;
        for (i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow next = MANAGER.get(i);
            if (next.getWindowIdentifier().equals(windowId)) {
                // Windows that are not Views are skipped silently; GONE hides the view and also
                // frees its layout space.
                if (next instanceof View) {
                    ((View) next).setVisibility(View.GONE);
                    if (KGLog.isLogV()) {
                        KGLog.v(KGTools._TAG, "[KGWindowManager|hideWindow|id]==> " + next.getWindowGroup() + "&" + windowId);
                    }
                }
            }
        }
    }

    /**
     * 显示某个窗口，如果有多个多个窗口的唯一标识是相同的，都会被显示
     *
     * @param windowId id
     */
    public static void showWindow(String windowId) {
        int i;
        for (i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow next = MANAGER.get(i);
            if (next.getWindowIdentifier().equals(windowId)) {
                if (next instanceof View) {
                    ((View) next).setVisibility(View.VISIBLE);
                    if (KGLog.isLogV()) {
                        KGLog.v(KGTools._TAG, "[KGWindowManager|hideWindow|id]==> " + next.getWindowGroup() + "&" + windowId);
                    }
                }
            }
        }
    }

    /**
     * 关闭特定窗口
     *
     * @param nativeWindow window
     */
    public static void closeWindow(INativeWindow nativeWindow) {
        // Closes the given window directly, even if it was never added to the list.
        if (nativeWindow != null) {
            if (KGLog.isLogV()) {
                KGLog.v(KGTools._TAG, "[KGWindowManager|closeWindow|window]==> close " +
                        nativeWindow.getWindowGroup() + "&" + nativeWindow.getWindowIdentifier());
            }
            nativeWindow.closeCurrentWindow();
        } else {
            KGLog.v(KGTools._TAG, "[KGWindowManager|closeWindow]==> window is null");
        }
    }

    /**
     * 关闭窗口分组，即同属于一组的窗口都会被关闭
     *
     * @param groupId group id
     */
    public static void closeWindowsByGroup(String groupId) {
        // Rejects null but still searches for an empty group id, unlike showWindowByGroup and
        // hideWindowByGroup, which reject both.
        if (groupId == null) {
            KGLog.w("[sdk-log]", "[KGWindowManager|closeWindowsByGroup]==> group is null");
            return;
        }
        int i;
        for (i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow next = MANAGER.get(i);
            if (groupId.equals(next.getWindowGroup())) {
                next.closeCurrentWindow();
                KGLog.i("[sdk-log]", "[KGWindowManager|closeWindowsByGroup]==> close group: ", groupId);
            }
        }
    }

    public static void showWindowByGroup(String groupId) {
        try {
            if (TextUtils.isEmpty(groupId)) {
                KGLog.w("[sdk-log]", "[KGWindowManager|showWindowByGroup]==> group is null");
                return;
            }
            for (int i = MANAGER.size() - 1; i >= 0; i--) {
                INativeWindow next = MANAGER.get(i);
                if (groupId.equals(next.getWindowGroup())) {
                    if (next instanceof View) {
                        ((View) next).setVisibility(View.VISIBLE);
                        if (KGLog.isLogV()) {
                            KGLog.v(KGTools._TAG, "[KGWindowManager|showWindowByGroup]==> " + next.getWindowGroup());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable from the walk is swallowed and logged at debug level; windows changed
            // before it keep their new visibility.
            KGLog.d("[sdk-log]", "[KGWindowManager|showWindowByGroup]==> " + groupId);
        }
    }

    public static void hideWindowByGroup(String groupId) {
        try {
            if (TextUtils.isEmpty(groupId)) {
                KGLog.w("[sdk-log]", "[KGWindowManager|hideWindowByGroup]==> group is null");
                return;
            }
            for (int i = MANAGER.size() - 1; i >= 0; i--) {
                INativeWindow next = MANAGER.get(i);
                if (groupId.equals(next.getWindowGroup())) {
                    if (next instanceof View) {
                        ((View) next).setVisibility(View.GONE);
                        if (KGLog.isLogV()) {
                            KGLog.v(KGTools._TAG, "[KGWindowManager|hideWindowByGroup]==> " + next.getWindowGroup());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            KGLog.d("[sdk-log]", "[KGWindowManager|hideWindowByGroup]==> " + groupId);
        }
    }

    /**
     * 关闭分组中的某个窗口
     *
     * @param groupId  group id
     * @param windowId window id
     */
    public static void closeWindow(String groupId, String windowId) {
        if (groupId == null || windowId == null) {
            KGLog.w("[sdk-log]", "[KGWindowManager|closeWindow]==> group is null or windowId is null");
            return;
        }
        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow next = MANAGER.get(i);
            // A window must match both the group and the identifier to be closed.
            if (groupId.equals(next.getWindowGroup())) {
                if (windowId.equals(next.getWindowIdentifier())) {
                    next.closeCurrentWindow();
                    if (KGLog.isLogI()) {
                        KGLog.i("[sdk-log]", "[KGWindowManager|closeWindow]==> close " + groupId + "&" + windowId);
                    }
                }
            }
        }
    }

    /**
     * 判定是否存在某个分组
     *
     * @param groupId group id
     * @return true: 存在，false: 不存在
     */
    public static boolean isContainsGroup(String groupId) {
        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow next = MANAGER.get(i);
            // A null groupId throws NullPointerException once the list is non-empty; an empty list
            // returns false.
            if (groupId.equals(next.getWindowGroup())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理返回键监听事件
     *
     * @return 是否消费了事件
     */
    public static synchronized boolean isConsumeBackPressed() {
        if (MANAGER.isEmpty()) {
            return false;
        }

        INativeWindow topWindow = null;
        // The top window is the last entry whose real view is VISIBLE. For example, in [A visible,
        // B GONE], A handles the back key.
        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow next = MANAGER.get(i);
            if (next.getRealView().getVisibility() == View.VISIBLE) {
                topWindow = next;
                break;
            }
        }
        if (topWindow == null) {
            return false;
        }

        // A pass-through window returns false, so the host handles the back key itself.
        if (topWindow.isBackPressedThrough()) {
            return false;
        }
        // A window that is not cancelable still consumes the event: true is returned although
        // nothing closes.
        if (topWindow.isCancelable()) {
            topWindow.onBackPressed();
        } else {
            KGLog.v(KGTools._TAG, "[KGWindowManager|isConsumeBackPressed]==> this window cannot be canceled: ",
                    topWindow.getWindowIdentifier());
        }
        return true;
    }

    public static synchronized void bringToFront(INativeWindow nativeWindow) {
        // Only windows already in the list move. Moving to the end makes the window the target of
        // isConsumeBackPressed and first in every backward walk.
        if (MANAGER.remove(nativeWindow)) {
            MANAGER.add(nativeWindow);
            nativeWindow.getRealView().bringToFront();
            // Before API 19, View.bringToFront needs the parent to lay out and redraw again before
            // the new order shows.
            if (Build.VERSION.SDK_INT < 19) {
                ViewGroup parent = (ViewGroup) nativeWindow.getRealView().getParent();
                parent.requestLayout();
                parent.invalidate();
            }
        }
    }

    public static synchronized int getNativeWindowCount() {
        int count = 0;
        for (INativeWindow item : MANAGER) {
            // Only VISIBLE real views count, and each duplicate entry is counted separately.
            if (item.getRealView().getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }
}
