/*
 * Declares the contract for a view layer: showing it, hiding it as gone or invisible, closing it,
 * cancelability, attach state, scaling sizes from a design size set by setAxureSize to the layer's
 * real size, group and view ids, and a close listener.
 */
package com.milavia.sdk.base.widget.interfaces;

import android.view.View;

import com.milavia.sdk.base.utils.FunSizeAdapter;

public interface IFunView {
    void show();

    View viewImpl();

    void closeCurrentView();

    IFunView setCancelable(boolean cancelable);

    boolean isCancelable();

    void hideGone();

    void hideInvisible();

    boolean isAttached();

    boolean isDetached();

    /**
     * 初始化时传入指定的尺寸.
     */
    void setAxureSize(int w, int h);

    // 获取当前层实际的宽
    int scWidth();

    // 获取当前层实际的高
    int scHeight();

    int realSize(float oldSize);

    float realSizeF(float oldSize);

    // 获取当前真实的缩放
    float realScale();
    void setSizeAdapter(FunSizeAdapter adapter);
    FunSizeAdapter getSizeAdapter();

    // after: setGroupAndViewId()
    String getGroupId();
    String getViewId();

    IFunView setGroupAndViewId(String groupId, String viewId);

    IFunView setOnCloseListener(OnFunViewCloseListener listener);

    /**
     * 关闭回调
     */
    interface OnFunViewCloseListener {
        /**
         * Gets the closed view itself, so one listener can serve several views.
         */
        void onClosed(IFunView view);
    }
}
