/*
 * Extends ViewPager so that swiping can be switched off and the one-argument setCurrentItem
 * follows a stored smooth-scroll choice. With scrolling off, both touch methods return false
 * before ViewPager sees the event, so pages change only through code.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class HandleScrollViewPager extends ViewPager {

    private boolean isCanScroll = true;
    private boolean isSmoothScroll = true;

    public HandleScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public HandleScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuit: while scrolling is off, the event is not consumed and ViewPager never
        // starts a drag.
        return isCanScroll && super.onTouchEvent(ev);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts while disabled, so child views receive every touch.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        // Uses the stored flag, true by default, instead of ViewPager's own choice.
        setCurrentItem(item, isSmoothScroll);
    }

    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    public void setSmoothScroll(boolean isSmoothScroll) {
        this.isSmoothScroll = isSmoothScroll;
    }
}
