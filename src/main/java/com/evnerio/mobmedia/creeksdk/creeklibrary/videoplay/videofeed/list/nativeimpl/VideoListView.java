/*
 * Builds a sliding panel with a row of tab buttons, a pager of feed pages, a title and a subtitle.
 * The tabs are made from the pager adapter's items. Tapping a tab moves the pager, and each page
 * change calls onTabSelected, which marks the matching button and shows its name as the subtitle.
 * showList slides the panel in from the right edge and hide slides it out; tapping the subtitle
 * calls hide. A ViewDragHelper lets a drag that starts at the left edge move the panel's content
 * sideways.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.viewpager.widget.ViewPager;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.OnMultiClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl.adapter.VideoListPagerAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.HandleScrollViewPager;

public class VideoListView extends ConstraintLayout {

    private HandleScrollViewPager layoutPager;
    private LinearLayout layoutTab;
    private VideoListPagerAdapter pagerAdapter;
    private int currentPage = 0;
    private TextView titleView;
    private TextView subTitleView;

    private ViewDragHelper viewDragHelper;


    public VideoListView(Context context) {
        super(context);
        init();
    }

    public VideoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * While the view is being constructed it has no parent, so getRootView() returns this view and
     * the lookups search the layout just inflated into it.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.gss_res_video_list_merge_layout, this);
        titleView = getRootView().findViewById(R.id.text_title);
        titleView.setText(getString("gss_res_video_tab"));
        layoutTab = getRootView().findViewById(R.id.layout_tab);
        layoutPager = getRootView().findViewById(R.id.layout_pager);
        subTitleView = getRootView().findViewById(R.id.text_sub_title);
        pagerAdapter = new VideoListPagerAdapter();
        addTab();
        layoutPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        subTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        layoutPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Swipes and tab taps both end here, which keeps the button state and subtitle in
                // step with the visible page.
                onTabSelected(position);
            }
        });

        // Horizontal drag from the left edge, clamped to the screen width
        viewDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Plain touches never capture a child. Only the edge-drag path below does, and
                // captureChildView bypasses this check.
                return false;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // For example, on a 1080-pixel-wide screen a left of 1200 comes back as 1080,
                // while smaller offsets pass through unchanged.
                if (left == 0) {
                    return 0;
                } else if (left >= DeviceUtils.getScreenWidthPixels(getContext())) {
                    return DeviceUtils.getScreenWidthPixels(getContext());
                }
                return left;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                super.onEdgeDragStarted(edgeFlags, pointerId);
                // Captures the inflated content, the one direct child of this view, so the whole
                // panel follows the finger.
                viewDragHelper.captureChildView(getChildAt(0), pointerId);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Holds the captured content at its top, so the drag is horizontal only.
                return 0;
            }
        });
        // Only touches that begin at the left edge report onEdgeDragStarted, which is the one
        // place a capture starts.
        viewDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /**
     * Rebuilds the tab row: one 60 by 18 dp button per adapter item, each with a 10 dp left
     * margin. Their selector background and text colour list follow setSelected, and the final
     * call marks tab 0.
     */
    private void addTab() {
        layoutTab.removeAllViews();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            final VideoListTabModel model = pagerAdapter.getItem(i);
            TextView tabView = new TextView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dp2px(getContext(), 60), Utils.dp2px(getContext(), 18));
            lp.leftMargin = Utils.dp2px(getContext(), 10);
            tabView.setBackgroundResource(R.drawable.gss_res_video_list_tab_item_selector);
            tabView.setTextSize(10);
            tabView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.gss_res_video_list_tab_item_text_color));
            tabView.setGravity(Gravity.CENTER);
            tabView.setText(model.getTabName());
            // A copy of i for the click listener, because the loop counter changes and an
            // anonymous class cannot capture it.
            int position = i;
            tabView.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    layoutPager.setCurrentItem(position);
                }
            });
            layoutTab.addView(tabView, lp);
        }
        onTabSelected(0);
    }

    /**
     * Selects the button at the page's index and clears the rest; the subtitle changes only when
     * the adapter returns a model.
     */
    private void onTabSelected(int currentPage) {
        for (int i = 0; i < layoutTab.getChildCount(); i++) {
            layoutTab.getChildAt(i).setSelected(i == currentPage);
        }
        VideoListTabModel model = pagerAdapter.getItem(currentPage);
        if (model != null) {
            subTitleView.setText(model.getTabName());
        }
    }


    public void showList() {
        // Always animates from a full screen width to 0 over 500 ms. VISIBLE is set when the
        // animation starts, so the panel appears as it begins sliding in.
        ObjectAnimator openAnimator = ObjectAnimator.ofFloat(this, "translationX", DeviceUtils.getScreenWidthPixels(getContext()), 0);
        openAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                VideoListView.this.setVisibility(VISIBLE);
            }
        });
        openAnimator.setDuration(500);
        openAnimator.start();
    }

    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    public void setListener(OnItemSelectListener listener) {
        // This view keeps no reference to the listener; it goes straight to the pager adapter.
        pagerAdapter.setListener(listener);
    }

    public void hide() {
        // The reverse of showList. GONE is set only at the end, so the panel stays visible while
        // it slides out.
        ObjectAnimator openAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, DeviceUtils.getScreenWidthPixels(getContext()));
        openAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                VideoListView.this.setVisibility(GONE);
            }
        });
        openAnimator.setDuration(500);
        openAnimator.start();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims every gesture that reaches this view, so the helper keeps
        // receiving the later events.
        viewDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children keep their touches until the helper decides to take over, for example on a
        // left-edge drag.
        return viewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the helper is settling a view this returns true, and another frame is requested to
        // continue the motion.
        if (viewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
