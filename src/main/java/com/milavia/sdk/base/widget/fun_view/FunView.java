/*
 * Base custom View that gives SDK widgets a group id and view id, scaling from design sizes
 * through a FunSizeAdapter, self-removal from their parent, and attach, detach and pause hooks.
 * Construction installs a click listener that only logs, so clicks stop at this view. Window
 * attach registers the view with FunViewManager and detach unregisters it. The generic parameter T
 * lets the fluent setters return the concrete subclass.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.interfaces.IFunView;

/**
 * SDK中View基类<br>
 *     1.拥有双ID, ViewId和GroupId, 方便管理<br>
 *     2.拥有自适应属性, 所有子类控件可直接使用<br>
 *     3.默认拦截点击事件但不做处理<br>
 *     4.提供{@link #closeCurrentView()}函数关闭自身, 也可以通过自己设置监听{@link #setOnCloseListener(IFunView.OnFunViewCloseListener)} 但在关闭前自身还是会被移除<br>
 *
 */
@SuppressLint("ViewConstructor")
public class FunView<T extends FunView<T>> extends View implements IFunView {

    private FunSizeAdapter mSizeAdapter;
    private String mViewId;
    private String mGroupId;
    private OnFunViewCloseListener mCloseListener;
    private boolean mIsCancelable;
    /**
     * mIsAttached and mIsDetached always hold opposite values; they start as detached and flip
     * only in onAttachedToWindow and onDetachedFromWindow.
     */
    private boolean mIsAttached;
    private boolean mIsDetached;

    public FunView(Context context) {
        super(context);
        init();
    }

    public FunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FunView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mIsAttached = false;
        mIsDetached = true;
        mIsCancelable = false;
        // Setting a click listener makes the view clickable, so touches are consumed here instead
        // of passing to views underneath.
        setOnClickListener(v -> {
            FunLog.d("[FPView] ignore this click, [{0} # {1}]", mGroupId, mViewId);
        });
    }

    // region ============= [基础功能区域] =================
    @Override
    public void hideGone() {
        setVisibility(GONE);
    }

    @Override
    public void hideInvisible() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    // endregion

    // region ================= [自适应区域] ==================
    @Override
    public void setSizeAdapter(FunSizeAdapter sizeAdapter) {
        mSizeAdapter = sizeAdapter;
    }

    @Override
    public void setAxureSize(int axureWidth, int axureHeight) {
        // Replaces any adapter set earlier with one built from the given design width and height.
        mSizeAdapter = FunSizeAdapter.obtain(axureWidth, axureHeight);
    }

    @Override
    public FunSizeAdapter getSizeAdapter() {
        return mSizeAdapter;
    }

    @Override
    public float realScale() {
        // Every scaling method delegates to mSizeAdapter, so setSizeAdapter or setAxureSize must
        // be called before any of them.
        return mSizeAdapter.realScale();
    }

    @Override
    public int realSize(float axureSize) {
        return mSizeAdapter.realSize(axureSize);
    }

    @Override
    public float realSizeF(float axureSize) {
        return mSizeAdapter.realSizeF(axureSize);
    }

    @Override
    public int scWidth() {
        return mSizeAdapter.scWidth();
    }

    @Override
    public int scHeight() {
        return mSizeAdapter.scHeight();
    }

    // endregion

    // region ================= [ID区域] ==================
    @Override
    public String getViewId() {
        if (mViewId == null) {
            // Falls back to the runtime class name when no id was set, and stores that default.
            mViewId = getClass().getName();
        }

        return mViewId;
    }

    @Override
    public String getGroupId() {
        return mGroupId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T setGroupAndViewId(String groupId, String viewId) {
        mGroupId = groupId;
        mViewId = viewId;
        return (T)this;
    }

    @Override
    public void closeCurrentView() {
        // Posted to the message queue so removal happens after the current event or layout pass;
        // the view leaves its parent before the listener is told, and the listener is still called
        // when there is no ViewGroup parent.
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(viewImpl());
            }

            if (mCloseListener != null) {
                mCloseListener.onClosed(viewImpl());
            }
        });
    }

    // endregion

    // region ================ [流程功能区域] ==================
    @SuppressWarnings("unchecked")
    @Override
    public T setCancelable(boolean cancelable) {
        mIsCancelable = cancelable;
        return (T)this;
    }

    @Override
    public boolean isCancelable() {
        return mIsCancelable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T setOnCloseListener(OnFunViewCloseListener listener) {
        mCloseListener = listener;
        return (T)this;
    }

    @Override
    public boolean isAttached() {
        return mIsAttached;
    }

    @Override
    public boolean isDetached() {
        return mIsDetached;
    }

    // endregion

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        // The pause hook runs after the framework has saved this view's state.
        onPause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FunViewManager.add(this);
        // The hook runs before the flags change, so inside onAttached isAttached still returns
        // false; FunViewGroup updates the flags first.
        onAttached();
        mIsAttached = true;
        mIsDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FunViewManager.remove(this);
        // Likewise, inside onDetached isDetached still returns false.
        onDetached();
        mIsAttached = false;
        mIsDetached = true;
    }

    protected void onPause() {
        // override me
    }

    protected void onAttached() {
        // override me
    }

    protected void onDetached() {
        // override me
    }

    @SuppressWarnings("unchecked")
    @Override
    public T viewImpl() {
        // Unchecked cast that relies on each subclass declaring itself as T.
        return (T)this;
    }
}
