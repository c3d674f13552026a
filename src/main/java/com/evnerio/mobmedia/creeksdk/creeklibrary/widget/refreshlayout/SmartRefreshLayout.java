/*
 * Lays out a pull-to-refresh container and runs its drag state machine. As children are added they
 * are sorted into one header, one footer and one content view. mOffset is shared by touch handling
 * and layout and shifts all three together. onInterceptTouchEvent takes a vertical drag only when
 * the layout is idle and the content is at its top or end. onTouchEvent then maps the finger to
 * mOffset and, on release, either holds the content open and calls the listener or snaps back.
 * finishRefresh and finishLoadMore end the hold and return to None.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api.RefreshComponent;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api.RefreshFooter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api.RefreshHeader;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api.RefreshKernel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api.RefreshLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.constant.RefreshState;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.listener.OnLoadMoreListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.listener.OnRefreshListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.listener.OnRefreshLoadMoreListener;

/**
 * 下拉刷新/上拉加载布局: a child that is a RefreshHeader sits above the content, a RefreshFooter below it. Pulling the
 * content down past the header's height refreshes, pulling it up past the footer's height (at the end) loads more;
 * finishRefresh/finishLoadMore put the content back.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout, RefreshKernel {
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private View mContent;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private RefreshState mState = RefreshState.None;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mEnableAutoLoadMore = true;
    private boolean mEnableLoadMoreWhenContentNotFull = true;
    private boolean mEnableScrollContentWhenLoaded = true;
    /**
     * Share of the footer height a pull up must reach to load: 1.5 with a 100px footer needs
     * 150px.
     */
    private float mFooterTriggerRate = 1f;
    private float mDownY;
    /**
     * Content shift in pixels. It is positive while pulled down to show the header, negative while
     * pulled up to show the footer, and 0 at rest.
     */
    private int mOffset;
    private final int mTouchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A later child of the same kind replaces the earlier one, so only the last header, footer
        // and content child are kept.
        if (child instanceof RefreshHeader) {
            mHeader = (RefreshHeader) child;
        } else if (child instanceof RefreshFooter) {
            mFooter = (RefreshFooter) child;
        } else {
            mContent = child;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mContent) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // Header and footer take the full width and at most the layout's height; the
                // content gets the layout's own specs.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }
        // The layout takes the spec sizes whatever the mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContent != null) {
            // Content keeps the layout's height and moves by mOffset. The header sits right above
            // it and the footer right below, so with a 200px header and mOffset 120 the header
            // spans -80 to 120.
            mContent.layout(0, mOffset, width, mOffset + height);
        }
        if (mHeader != null) {
            View v = mHeader.getView();
            v.layout(0, mOffset - v.getMeasuredHeight(), width, mOffset);
        }
        if (mFooter != null) {
            View v = mFooter.getView();
            v.layout(0, height + mOffset, width, height + mOffset + v.getMeasuredHeight());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHeader != null) {
            mHeader.onInitialized(this, mHeader.getView().getMeasuredHeight(), 0);
        }
        if (mFooter != null) {
            mFooter.onInitialized(this, mFooter.getView().getMeasuredHeight(), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            // Down is never taken, so the child still gets the gesture; mDownY stays the start
            // point for the whole drag.
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mState == RefreshState.None && mContent != null) {
            float dy = ev.getY() - mDownY;
            // A pull down past touch slop is taken only when the content cannot scroll further up.
            if (dy > mTouchSlop && mEnableRefresh && !mContent.canScrollVertically(-1)) {
                return true;
            }
            // A pull up at the end is taken if short content may load more, or if the content has
            // been scrolled away from its top.
            if (dy < -mTouchSlop && mEnableLoadMore && !mContent.canScrollVertically(1)
                    && (mEnableLoadMoreWhenContentNotFull || mContent.canScrollVertically(-1))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Offset is half the finger distance from the down point: 300px down gives 150.
                mOffset = (int) ((ev.getY() - mDownY) / 2);
                // && binds before ||, so a pull toward a disabled side stays at 0.
                if (mOffset > 0 && !mEnableRefresh || mOffset < 0 && !mEnableLoadMore) {
                    mOffset = 0;
                }
                moving(true);
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Heights are read at release. With no header the threshold is 0, so any positive
                // offset refreshes.
                int headerHeight = mHeader == null ? 0 : mHeader.getView().getHeight();
                int footerHeight = mFooter == null ? 0 : mFooter.getView().getHeight();
                if (mOffset > 0 && mOffset >= headerHeight) {
                    startRefresh();
                } else if (mOffset < 0 && -mOffset >= footerHeight * mFooterTriggerRate) {
                    startLoadMore();
                } else {
                    reset();
                }
                return true;
            default:
                return true;
        }
    }

    private void moving(boolean dragging) {
        if (mOffset > 0 && mHeader != null) {
            // Height is at least 1 to avoid division by zero. Percent is offset over height, so
            // 150 of 200 gives 0.75.
            int h = Math.max(1, mHeader.getView().getHeight());
            mHeader.onMoving(dragging, mOffset * 1f / h, mOffset, h, 0);
            setState(RefreshState.PullDownToRefresh);
        } else if (mOffset < 0 && mFooter != null) {
            int h = Math.max(1, mFooter.getView().getHeight());
            mFooter.onMoving(dragging, -mOffset * 1f / h, -mOffset, h, 0);
            setState(RefreshState.PullUpToLoad);
        }
    }

    private void setState(RefreshState state) {
        // Repeated states are dropped, so header and footer each hear every change once, with the
        // old and new state.
        if (mState == state) {
            return;
        }
        RefreshState old = mState;
        mState = state;
        if (mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
        if (mFooter != null) {
            mFooter.onStateChanged(this, old, state);
        }
    }

    private void startRefresh() {
        // Content is held open exactly one header height while refreshing.
        mOffset = mHeader == null ? 0 : mHeader.getView().getHeight();
        requestLayout();
        setState(RefreshState.Refreshing);
        if (mHeader != null) {
            mHeader.onReleased(this, mOffset, 0);
            mHeader.onStartAnimator(this, mOffset, 0);
        }
        // The listener is called last, once state is Refreshing, so a finishRefresh made inside
        // onRefresh takes effect.
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        // The negative offset holds the content up by the footer height.
        mOffset = mFooter == null ? 0 : -mFooter.getView().getHeight();
        requestLayout();
        setState(RefreshState.Loading);
        if (mFooter != null) {
            mFooter.onReleased(this, -mOffset, 0);
            mFooter.onStartAnimator(this, -mOffset, 0);
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private void reset() {
        mOffset = 0;
        setState(RefreshState.None);
        requestLayout();
    }

    private void finish(RefreshComponent component, RefreshState finishState) {
        if (component != null) {
            // onFinish runs, then the Finish state is set, then reset goes to None. Components see
            // two changes, e.g. Refreshing to RefreshFinish to None.
            component.onFinish(this, true);
        }
        setState(finishState);
        reset();
    }

    /** Starts a refresh as if the viewer had pulled. */
    public boolean autoRefresh() {
        // Returns false when refresh is off or a pull, refresh or load is under way.
        if (!mEnableRefresh || mState != RefreshState.None) {
            return false;
        }
        startRefresh();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Does nothing unless a refresh is running, so a second call is ignored.
        if (mState == RefreshState.Refreshing) {
            finish(mHeader, RefreshState.RefreshFinish);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        // Ignored unless a load is running.
        if (mState == RefreshState.Loading) {
            finish(mFooter, RefreshState.LoadFinish);
        }
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /**
     * One object becomes both listeners, replacing any set before.
     */
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        mEnableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    public RefreshLayout setEnableScrollContentWhenLoaded(boolean enabled) {
        mEnableScrollContentWhenLoaded = enabled;
        return this;
    }

    /**
     * Read at release in onTouchEvent; see mFooterTriggerRate.
     */
    public RefreshLayout setFooterTriggerRate(float rate) {
        mFooterTriggerRate = rate;
        return this;
    }
}
