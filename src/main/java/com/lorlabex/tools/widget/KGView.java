/*
 * Base view for windows shown over an Activity with KGTools.showKGView and tracked by
 * KGWindowManager. It stores the INativeWindow settings (clearable, cancelable, back press passed
 * through, group and identifier) and swallows clicks by default. It turns the View attach, detach
 * and state-save callbacks into the hooks onAttached, onDetached, onDestroy and onPause for
 * subclasses. Closing posts a task that removes getRealView from its parent, and the detach that
 * follows unregisters the view from the manager.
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

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;

/**
 * 自定义view：
 *   同{@link KGTools#showKGView(Activity, KGView)}方法一起使用来显示当前view
 */
public class KGView extends View implements INativeWindow {
    /**
     * Listener set in init; getIgnoreClickListener returns it so subclasses can set it again.
     */
    private View.OnClickListener mIgnoreClick;
    private boolean             canClear;
    private boolean             mCancelable;
    /**
     * Starts true and is false only between onAttachedToWindow and onDetachedFromWindow.
     */
    private boolean             mDetached;
    /**
     * Must be set before the view is attached, because its value decides both the add at attach
     * and the remove at detach.
     */
    private boolean             mIsAddToWindowManager;
    private String              mGroup;     //view的分组
    private String              mIdentifier;//view的id
    /**
     * Close task, either set from outside through setOnCloseCurrentWindow or created on the first
     * closeCurrentWindow call.
     */
    private Runnable            mCloseCurrentWindow;
    private boolean mBackPressedThrough = false;

    public KGView(Activity activity) {
        super(activity);
        init();
    }

    public KGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 默认会被加入栈管理
     * <p></p>
     * 如果有继承子类有特殊需求不需要被加入管理，在直接调用{@link KGTools#showKGView(Activity, KGView)}前调用{@link KGView#setIsAddToWindowManager(boolean)}
     */
    private void init() {
        canClear = true;
        mCancelable = true;
        mDetached = true;
        mIsAddToWindowManager = true;
        // Setting a click listener makes the view clickable, so taps are consumed here instead of
        // reaching the views underneath.
        this.setOnClickListener(mIgnoreClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                KGLog.v("[sdk-log-tools]", "[KGView|onClick]==> click view, ignore this event");
            }
        });
    }

    /**
     * 获取忽略点击监听
     */
    protected OnClickListener getIgnoreClickListener() {
        return mIgnoreClick;
    }

    /**
     * 设置{@link KGTools#showKGView(Activity, KGView)}后的view是否加入到{@link KGWindowManager}管理
     *
     * @param isAdd true: 加入管理   false: 不加入管理
     */
    @Override
    public void setIsAddToWindowManager(boolean isAdd) {
        mIsAddToWindowManager = isAdd;
    }

    @Override
    public void setOnCloseCurrentWindow(Runnable closeCurrentWindow) {
        mCloseCurrentWindow = closeCurrentWindow;
    }

    /**
     * 设置该view是否可以被清除
     *
     * @param canClear true 可以    false 不可以
     */
    @Override
    public void setCanClear(boolean canClear) {
        this.canClear = canClear;
    }

    /**
     * 该view是否可以被清除
     *
     * @return true 可以    false 不可以
     */
    @Override
    public boolean isCanClear() {
        return this.canClear;
    }

    /**
     * 设置该view是否可以被回退关闭
     *
     * @param cancelable true 可以   false 不可以
     */
    @Override
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    @Override
    public boolean isCancelable() {
        return mCancelable;
    }

    @Override
    public void onBackPressed() {
        // A back press closes the view without checking mCancelable.
        closeCurrentWindow();
    }

    /**
     * 关闭当前view
     */
    @Override
    public void closeCurrentWindow() {
        // The default task is built only once and then reused; a task set earlier is never
        // replaced.
        if (mCloseCurrentWindow == null) {
            mCloseCurrentWindow = new Runnable() {
                @Override
                public void run() {
                    ViewParent parent = getParent();
                    // A view with no ViewGroup parent is left as it is, so a second close does
                    // nothing.
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(KGView.this.getRealView());
                    }
                }
            };
        }
        // post runs the removal later on the UI thread instead of inside the current call.
        this.post(mCloseCurrentWindow);
    }

    /**
     * 设置view的分组
     *
     * @param group 分组id
     */
    @Override
    public void setWindowGroup(String group) {
        mGroup = group;
    }

    @Override
    public String getWindowGroup() {
        return mGroup;
    }

    /**
     * 设置view的id
     *
     * @param identifier view id
     */
    @Override
    public void setWindowIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    @Override
    public String getWindowIdentifier() {
        if (mIdentifier == null) {
            // Without a set identifier the class name is used, for example
            // com.lorlabex.tools.widget.KGMaskView for a mask, so all instances of one class share
            // it.
            mIdentifier = getClass().getName();
        }
        return mIdentifier;
    }

    /**
     * 设置view的分组id和实例id
     *
     * @param group      分组id
     * @param identifier view id
     */
    @Override
    public void setWindowGroupAndId(String group, String identifier) {
        mGroup = group;
        mIdentifier = identifier;
    }

    @Override
    public void setBackPressedThrough(boolean backPressedThrough) {
        mBackPressedThrough = backPressedThrough;
    }

    @Override
    public boolean isBackPressedThrough() {
        return mBackPressedThrough;
    }

    /**
     * 是否已经被移除Window
     *
     * @return true: 已经被移除
     */
    @Override
    public boolean isDetached() {
        return mDetached;
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // onPause is called before the view state is saved.
        onPause();
        super.dispatchSaveInstanceState(container);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsAddToWindowManager) {
            // KGWindowManager.add runs before onAttached, and mDetached turns false only after
            // onAttached returns.
            KGWindowManager.add(this);
        }
        onAttached();
        mDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // mDetached is set and onDetached and onDestroy run before super, and the manager entry is
        // removed last.
        mDetached = true;
        onDetached();
        onDestroy();
        super.onDetachedFromWindow();
        if (mIsAddToWindowManager) {
            KGWindowManager.remove(this);
        }
    }

    /**
     * 初始化View的布局以及设置监听之类，在{@link View#onAttachedToWindow()}后回调
     */
    protected void onAttached() {

    }

    protected void onPause(){

    }

    /**
     * 准备销毁View，在{@link View#onDetachedFromWindow()}前回调
     */
    @Deprecated
    protected void onDestroy() {

    }

    /**
     * View将从window移除，在{@link View#onDetachedFromWindow()}前回调
     */
    protected void onDetached() {

    }

    @Override
    public View getRealView() {
        // Returns the view that closeCurrentWindow removes from its parent; this class returns
        // itself.
        return this;
    }

}
