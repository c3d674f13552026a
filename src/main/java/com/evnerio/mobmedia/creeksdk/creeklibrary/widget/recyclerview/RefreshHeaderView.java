/*
 * Pull-to-refresh header. It inflates the shared refresh layout and spins its image_refreshing
 * image while a refresh runs. The refresh layout drives it through callbacks: onStartAnimator
 * starts an endless rotation, and onReleased or onFinish clear it. Drag progress, colours,
 * horizontal drag and state changes are ignored, so the header's look does not follow the pull
 * distance.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api.RefreshHeader;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api.RefreshKernel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api.RefreshLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.constant.RefreshState;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.constant.SpinnerStyle;

public class RefreshHeaderView extends ConstraintLayout implements RefreshHeader {
    private ImageView imgRefresh;
    /**
     * A full turn about the image's centre (0.5, 0.5 relative to itself). Duration, repeat and
     * curve are set in init after construction.
     */
    Animation anim = new RotateAnimation(0, 360,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    public RefreshHeaderView(Context context) {
        super(context);
        init(context);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gss_rescommon_header_refresh_layout, this);

        imgRefresh=(ImageView) findViewById(R.id.image_refreshing);

        // Each turn lasts 700 ms, repeats without end and restarts from 0. The accelerating curve
        // makes each turn speed up toward its end.
        anim.setDuration(700);
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new AccelerateInterpolator());
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;//真实的视图就是自己，不能返回null
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;//指定为平移，不能null
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        imgRefresh.clearAnimation();
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // The same rotation instance is started again on each refresh.
        imgRefresh.startAnimation(anim);
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        imgRefresh.clearAnimation();
        return 0;//延迟0毫秒之后再弹回
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }
}
