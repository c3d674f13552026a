/*
 * Full-screen window container that other views are shown in, tracked through KGWindowManager
 * while it is attached. A do-nothing click listener makes it swallow taps on empty areas.
 * Attaching registers it (when mIsAddToWindowManager is set) and runs onAttached; detaching runs
 * onDetached, then onDestroy, then unregisters it. Whenever view state is saved, onPause runs.
 * Closing posts a runnable that removes getRealView() from its parent, or the runnable supplied
 * through setOnCloseCurrentWindow.
 */
package com.lorlabex.tools.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;

public class KGViewGroup extends RelativeLayout implements INativeWindow {

    private String mGroup;
    private String mIdentifier;
    private boolean canClear = true;

    private boolean mCancelable = true;
    /**
     * Starts true and stays true until the first onAttachedToWindow sets it to false.
     */
    private boolean mDetached = true;
    private boolean mBackPressedThrough = false;
    private boolean mIsAddToWindowManager;

    /**
     * Kept after its first use: once closeCurrentWindow creates the default remover, later calls
     * reuse it.
     */
    private Runnable    mCloseCurrentWindow;

    // 点击事件拦截触发的监听
    private View.OnClickListener mIgnoreClick;

    public KGViewGroup(Activity activity) {
        super(activity);
        init();
    }

    public KGViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KGViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Read in both onAttachedToWindow and onDetachedFromWindow, so it must be set before
        // attaching and left unchanged while attached to keep add and remove paired.
        mIsAddToWindowManager = true;

        // Setting any click listener makes the view clickable, so it consumes taps that no child
        // handles instead of letting them reach views underneath.
        mIgnoreClick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                KGLog.v("[sdk-log-tools]", "[KGViewGroup|onClick]==> click view, ignore this event");
            }
        };
        setOnClickListener(mIgnoreClick);
    }

    protected View.OnClickListener getIgnoreClickListener() {
        return mIgnoreClick;
    }

    public void setIsAddToWindowManager(boolean isAddToWindowManager) {
        this.mIsAddToWindowManager = isAddToWindowManager;
    }

    @Override
    public void setOnCloseCurrentWindow(Runnable close) {
        mCloseCurrentWindow = close;
    }

    @Override
    public void onBackPressed() {
        closeCurrentWindow();
    }

    @Override
    public void closeCurrentWindow() {
        // The default removes only when the parent is a ViewGroup; with no parent, closing does
        // nothing.
        if (mCloseCurrentWindow == null) {
            mCloseCurrentWindow = new Runnable() {
                @Override
                public void run() {
                    ViewParent parent = getParent();
                    if (parent instanceof ViewGroup)
                        ((ViewGroup) parent).removeView(KGViewGroup.this.getRealView());
                }
            };
        }
        // Posting defers removal to a later pass of the message loop, so it runs after the current
        // event, such as the back key, has finished dispatching.
        post(mCloseCurrentWindow);
    }

    public void setWindowGroup(String group) {
        mGroup = group;
    }

    public String getWindowGroup() {
        return mGroup;
    }

    public void setWindowIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public String getWindowIdentifier() {
        // Falls back to the runtime class name, so a subclass gets its own name, and caches it in
        // mIdentifier.
        if (mIdentifier == null)
            mIdentifier = this.getClass().getName();
        return mIdentifier;
    }

    public void setWindowGroupAndId(String group, String identifier) {
        mGroup      = group;
        mIdentifier = identifier;
    }

    public void setBackPressedThrough(boolean isBackPressed) {
        mBackPressedThrough = isBackPressed;
    }

    public boolean isBackPressedThrough() {
        return mBackPressedThrough;
    }

    public void setCancelable(boolean isCancelable) {
        mCancelable = isCancelable;
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    public boolean isDetached() {
        return mDetached;
    }

    public void setCanClear(boolean canClear){
        this.canClear = canClear;
    }

    public boolean isCanClear(){
        return canClear;
    }


    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        // Runs after the children's state has been saved into the container.
        onPause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mIsAddToWindowManager)
            KGWindowManager.add(this);

        mDetached = false;
        onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Subclass hooks run before super and before unregistering, so they still see the view in
        // KGWindowManager.
        mDetached = true;
        onDetached();

        onDestroy();

        super.onDetachedFromWindow();

        if (mIsAddToWindowManager)
            KGWindowManager.remove(this);
    }

    protected void onAttached() {}

    protected void onPause() {}

    @Deprecated
    protected void onDestroy() {}

    protected void onDetached() {}

    @Override
    public ViewGroup getRealView() {
        return this;
    }
}
