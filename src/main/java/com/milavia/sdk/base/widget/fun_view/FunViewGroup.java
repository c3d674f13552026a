/*
 * Base RelativeLayout for SDK containers with the same features as FunView: group and view ids,
 * scaling through a FunSizeAdapter, posted self-removal with a close listener, and attach, detach
 * and pause hooks. A logging click listener stops clicks at the container, and window attach and
 * detach register and unregister it with FunViewManager. Unlike FunView, the attached flags are
 * updated before the onAttached and onDetached hooks run, so the hooks see the new state.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.interfaces.IFunView;

/**
 * SDK中ViewGroup基类<br>
 *     1.拥有双ID, ViewId和GroupId, 方便管理<br>
 *     2.拥有自适应属性, 所有子类控件可直接使用<br>
 *     3.默认拦截点击事件但不做处理<br>
 *     4.提供{@link #closeCurrentView()}函数关闭自身, 也可以通过自己设置监听{@link #setOnCloseListener(IFunView.OnFunViewCloseListener)} 但在关闭前自身还是会被移除<br>
 */
public class FunViewGroup<T extends FunViewGroup<T>> extends RelativeLayout implements IFunView {
    private FunSizeAdapter mSizeAdapter;
    private String mViewId;
    private String mGroupId;
    private OnFunViewCloseListener mCloseListener;
    private boolean mIsCancelable;
    private boolean mIsAttached;
    /**
     * Both flags start as detached and change only in the window attach and detach callbacks.
     */
    private boolean mIsDetached;

    //region ============= [构造区域] ========================
    public FunViewGroup(Context context) {
        super(context);
        init();
    }

    public FunViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FunViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mIsDetached = true;
        mIsAttached = false;
        mIsCancelable = false;
        // Makes the container clickable, so taps on areas no child handles are consumed and only
        // logged.
        setOnClickListener(v -> {
            FunLog.d("[FPViewGroup] ignore this click, [{0} # {1}]", mGroupId, mViewId);
        });
    }
    //endregion

    //region ================== [基础功能区域] =================
    @Override
    public void hideGone() {
        this.setVisibility(GONE);
    }

    @Override
    public void hideInvisible() {
        this.setVisibility(INVISIBLE);
    }

    @Override
    public void show() {
        this.setVisibility(VISIBLE);
    }
    //endregion

    @Override
    public void setSizeAdapter(FunSizeAdapter sizeAdapter) {
        this.mSizeAdapter = sizeAdapter;
    }

    @Override
    public void setAxureSize(int axureWidth, int axureHeight) {
        // Builds a new adapter from the design width and height, replacing any set before.
        this.mSizeAdapter = FunSizeAdapter.obtain(axureWidth, axureHeight);
    }

    @Override
    public FunSizeAdapter getSizeAdapter() {
        return this.mSizeAdapter;
    }

    @Override
    public float realScale() {
        // Each scaling method delegates to mSizeAdapter, which stays null until setSizeAdapter or
        // setAxureSize is called.
        return this.mSizeAdapter.realScale();
    }

    @Override
    public int realSize(float axureSize) {
        return this.mSizeAdapter.realSize(axureSize);
    }

    @Override
    public float realSizeF(float axureSize) {
        return this.mSizeAdapter.realSizeF(axureSize);
    }

    @Override
    public int scWidth() {
        return this.mSizeAdapter.scWidth();
    }

    @Override
    public int scHeight() {
        return this.mSizeAdapter.scHeight();
    }

    @Override
    public String getViewId() {
        if (this.mViewId == null) {
            // With no id set, the class name is used and kept for later calls.
            mViewId = getClass().getName();
        }

        return this.mViewId;
    }

    @Override
    public String getGroupId() {
        return this.mGroupId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T setGroupAndViewId(String groupId, String viewId) {
        this.mGroupId = groupId;
        // A null view id here falls back to the class name on the next getViewId call.
        this.mViewId = viewId;
        return (T)this;
    }

    //region ================== [关闭区域] =====================
    @Override
    public void closeCurrentView() {
        // Runs on a later pass of the message queue: detaches from a ViewGroup parent, then calls
        // the close listener with this view whether or not a parent was found.
        this.post(() -> {
            ViewParent parent = this.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(viewImpl());
            }

            if (this.mCloseListener != null) {
                this.mCloseListener.onClosed(viewImpl());
            }
        });
    }
    //endregion

    //region ================= [流程功能区域] ===================
    @SuppressWarnings("unchecked")
    @Override
    public T setCancelable(boolean cancelable) {
        this.mIsCancelable = cancelable;
        return (T)this;
    }

    @Override
    public boolean isCancelable() {
        return this.mIsCancelable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T setOnCloseListener(OnFunViewCloseListener listener) {
        this.mCloseListener = listener;
        return (T)this;
    }

    @Override
    public boolean isAttached() {
        return this.mIsAttached;
    }

    @Override
    public boolean isDetached() {
        return this.mIsDetached;
    }
    //endregion

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        // Gives subclasses a hook after the framework has saved this container's and its
        // children's state.
        this.onPause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FunViewManager.add(this);
        // Flags are set first so onAttached sees isAttached as true.
        this.mIsAttached = true;
        this.mIsDetached = false;
        this.onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FunViewManager.remove(this);
        this.mIsAttached = false;
        // Flags are cleared first so onDetached sees isDetached as true.
        this.mIsDetached = true;
        this.onDetached();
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
        // Returns this cast to the subclass type for the fluent setters and the close listener.
        return (T)this;
    }
}
