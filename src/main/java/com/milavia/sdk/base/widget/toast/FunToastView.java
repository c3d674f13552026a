/*
 * Shows a full-screen overlay toast in the current activity's content view and removes it after a
 * delay. A static list tracks every attached toast and is kept in step by the attach and detach
 * callbacks, so each show first cancels all toasts already on screen. Subclasses supply the design
 * size for the size adapter and may set show and cancel animations. Without a cancel animation the
 * view is removed at once.
 */
package com.milavia.sdk.base.widget.toast;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class FunToastView extends LinearLayout {
    /**
     * Filled only by onAttachedToWindow and emptied by onDetachedFromWindow, so it holds the
     * toasts that are attached to a window.
     */
    private static final List<FunToastView> sCurrentList = new ArrayList<>(5);

    public static void clearBeforeToast() {
        if (sCurrentList.isEmpty()) {
            return;
        }
        // cancel() may detach the view and remove it from sCurrentList, so iterate over a copy
        for (FunToastView toastView : new ArrayList<>(sCurrentList)) {
            if (toastView != null) {
                toastView.cancel();
            }
        }
    }

    protected FunSizeAdapter mSizeAdapter;
    private Animation mShowAnim;
    private Animation mCancelAnim;

    protected FunToastView(Context context) {
        super(context);
        // initAxureSize runs inside this constructor, before a subclass's field initializers, so
        // an override must not read subclass fields.
        FunSizeAdapter.FPSize size = initAxureSize();
        mSizeAdapter = FunSizeAdapter.obtain(size.width, size.height);
    }

    protected FunSizeAdapter.FPSize initAxureSize() {
        // Default design size of 1334 by 750.
        return new FunSizeAdapter.FPSize(1334, 750);
    }

    public void show() {
        show(3000L);
    }

    public void show(long time) {
        // Cancels every attached toast, this one included.
        clearBeforeToast();
        // A cancel animation leaves this toast attached until the animation starts, so a toast
        // shown again while still showing is taken off here at once.
        if (getParent() instanceof ViewGroup) {
            clearAnimation();
            ((ViewGroup) getParent()).removeView(this);
        }
        getActivityContentView().addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mShowAnim != null) {
            startAnimation(mShowAnim);
        }
        // After time milliseconds, cancel runs on the UI thread. If the toast was already removed,
        // getParent is null and cancel does nothing.
        ThreadUtil.runOnUI(this::cancel, time);
    }

    public void cancel() {
        ViewParent parent = getParent();
        final FunToastView toast = this;
        if (parent instanceof ViewGroup) {
            if (mCancelAnim == null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(this);
            } else {
                startAnimation(mCancelAnim);
                final ViewGroup viewGroup = (ViewGroup) parent;
                // The listener replaces any earlier one on the same Animation. Until the animation
                // starts, the toast stays attached and in sCurrentList.
                mCancelAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        viewGroup.removeView(toast);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    protected void setShowAnimation(Animation showAnim) {
        mShowAnim = showAnim;
    }

    protected void setCancelAnimation(Animation cancelAnim) {
        mCancelAnim = cancelAnim;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sCurrentList.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sCurrentList.remove(this);
    }

    private ViewGroup getActivityContentView() {
        // android.R.id.content is the activity's content frame, a ViewGroup, so the cast holds.
        return (ViewGroup) FunSdk.getActivity().findViewById(android.R.id.content);
    }

}
