package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘监听: tells when the soft keyboard over a view opens or closes, and how tall it is.
 */
public class SoftInputUtil {

    public interface ISoftInputChanged {
        void onChanged(boolean isSoftInputShow, int softInputHeight, int keyboardHeight);
    }

    private boolean mIsSoftInputShowing;

    public void attachSoftInput(final View anchor, final ISoftInputChanged listener) {
        if (anchor == null || listener == null) {
            return;
        }
        final View root = anchor.getRootView();
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // Rows hidden under the keyboard. Example: root 1920, visible.bottom 1200 gives
                // 720, which is over 1920 / 5 = 384, so the keyboard counts as shown.
                int keyboardHeight = root.getHeight() - visible.bottom;
                // A fifth of the screen or more is taken as a keyboard rather than a bar.
                boolean show = keyboardHeight > root.getHeight() / 5;
                // Global layout fires on every layout pass, so the listener hears only changes of
                // state, never the same state twice in a row.
                if (show != mIsSoftInputShowing) {
                    mIsSoftInputShowing = show;
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);
                    // How far the anchor's bottom reaches below the visible frame. It is negative
                    // when the anchor sits above the keyboard, hence the clamp to 0.
                    int covered = location[1] + anchor.getHeight() - visible.bottom;
                    listener.onChanged(show, show ? keyboardHeight : 0, Math.max(covered, 0));
                }
            }
        };
        // Each showing of the anchor's window has a view tree observer of its own.
        anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        });
        // A view that is already attached gets no attach callback for the current window, so the
        // listener is added here directly.
        if (anchor.getWindowToken() != null) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }
}
