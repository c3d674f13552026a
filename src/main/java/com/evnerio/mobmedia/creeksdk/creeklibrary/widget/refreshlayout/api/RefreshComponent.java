/*
 * Callbacks a header or footer receives from its layout. It gets onInitialized with its measured
 * height on attach, onMoving on each drag step and onStateChanged on each state change. When a
 * refresh or load begins it gets onReleased and onStartAnimator, and onFinish when it ends.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api;

import android.view.View;

import androidx.annotation.NonNull;

import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.constant.RefreshState;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.constant.SpinnerStyle;

/**
 * What a header and a footer both are told.
 */
public interface RefreshComponent {
    @NonNull
    View getView();

    @NonNull
    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight);

    /**
     * percent is offset over height; SmartRefreshLayout passes a positive offset for both header
     * and footer.
     */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight);

    void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight);

    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();

    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);
}
