/*
 * Checks the decor view's visible display frame after each global layout and reports height
 * changes over 200 pixels as the soft keyboard showing or hiding. The constructor only builds the
 * layout listener. registerKeyBoardChangeListener attaches it to the ViewTreeObserver and
 * unRegisterKeyBoardChangeListener detaches it, so the two calls come in pairs.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听键盘的弹起和关闭状态
 */
@Deprecated
public class KeyBoardListener {

    private Rect rect;

    private View rootView;
    /**
     * This value starts at 0, so the first layout counts as growth and reports keyBoardHide with
     * the full visible height, for example 1800.
     */
    private int rootViewVisibleHeight;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    public interface OnKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private OnKeyBoardChangeListener mKeyBoardChangeListener;

    public KeyBoardListener(Activity activity) {
        rect = new Rect();
        rootView = activity.getWindow().getDecorView();
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rect.setEmpty();
                rootView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.height();
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                //根视图显示高度变小超过200，可以看作软键盘显示了
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    if (mKeyBoardChangeListener != null) {
                        mKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                    }

                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                //根视图显示高度变大超过200，可以看作软键盘隐藏了
                if (visibleHeight - rootViewVisibleHeight > 200) {
                    if (mKeyBoardChangeListener != null) {
                        mKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                    }

                    rootViewVisibleHeight = visibleHeight;
                }
            }
        };
    }

    @SuppressWarnings("deprecation")
    private void setKeyBoardChangeListener(OnKeyBoardChangeListener listener) {
        this.mKeyBoardChangeListener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                mGlobalLayoutListener);
    }

    public void registerKeyBoardChangeListener(OnKeyBoardChangeListener listener) {
        this.setKeyBoardChangeListener(listener);
    }

    public void unRegisterKeyBoardChangeListener() {
        this.mKeyBoardChangeListener = null;
        // removeOnGlobalLayoutListener exists only from API 16; older devices use the deprecated
        // name.
        if (Build.VERSION.SDK_INT >= 16) {
			rootView.getViewTreeObserver().removeOnGlobalLayoutListener(
					mGlobalLayoutListener);
		}else {
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
		}

    }
}
