/*
 * A tappable button drawn in code: an image background with a full-size centered label, and a
 * centered spinner image that takes the label's place while loading. Touching the button scales it
 * down and back. A listener set through setOnButtonClickListener turns on loading before it runs.
 * The isLoading flag ties start() and stop() together, and loading ends only when stop() is
 * called.
 */
package com.obterex.sdk.account.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.img_loader.ImgLoader;

public class ButtonView extends RelativeLayout {
    private TextView textView;
    private ImageView progressBar;
    /**
     * True from start() until stop(); both the click handler and stop() check it.
     */
    private boolean isLoading = false;
    private final FunSizeAdapter sizeAdapter;

    public ButtonView(Context context, String title, FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter = sizeAdapter;
        initView(title);
    }

    private void initView(String title) {
        isLoading = false;
        // The background image is loaded into the RelativeLayout itself, not into a child view.
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(this);
        addClickScale(this);
        createText();
        textView.setText(title);
        createLoadView();
    }

    /**
     * The constructor builds textView, so once construction is done these setters always reach it.
     */
    public void setText(String title) {
        if (textView != null) {
            textView.setText(title);
        }
    }


    public void setTextColor(int textColor) {
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }

    public void setTextSize(int complexUnitPx, float textSize) {
        if (textView != null) {
            textView.setTextSize(complexUnitPx, textSize);
        }
    }

    private void createText() {
        textView = new TextView(getContext());
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        // The label starts at 16 dp; setTextSize can replace this with any unit and size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.WHITE);
        LayoutParams layoutParams = new LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(textView, layoutParams);
    }

    private void createLoadView() {
        progressBar = new ImageView(getContext());
        ImgLoader.load("android_asset://fp_res/fp__loading.png").asDrawable().into(progressBar);
        // The spinner is 50 design units square and centered over the label. It stays GONE until
        // start().
        LayoutParams layoutParams = new LayoutParams(
                sizeAdapter.realSize(50.0F),
                sizeAdapter.realSize(50.0F));
        layoutParams.addRule(CENTER_IN_PARENT);
        progressBar.setVisibility(GONE);
        addView(progressBar, layoutParams);
    }

    /**
     * Replaces any click listener already on the button, and with a null listener taps do nothing.
     * Otherwise the first tap turns on loading and then calls the listener. A tap while loading
     * skips start() but still calls the listener again.
     */
    public void setOnButtonClickListener(final OnButtonClickListener buttonListener) {
        setOnClickListener(v -> {
            if (buttonListener != null) {
                if (!isLoading) {
                    isLoading = true;
                    start();
                }
                buttonListener.onClick(v);
            }
        });
    }

    /**
     * Sets isLoading, so a stop() that follows start() hides the spinner and shows the label.
     */
    public void start() {
        isLoading = true;
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
            ImgLoader.load("android_asset://fp_res/fp__loading.png").asDrawable().into(progressBar);
            // Passing false lets each animation keep its own interpolator; the spinner fades in
            // from alpha 0 to 1 while it rotates.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(AnimationUtils.setAlphaAnimation(0, 1));
            animationSet.addAnimation(AnimationUtils.setRotateAnimation());
            progressBar.startAnimation(animationSet);

        }
        if (textView != null) {
            textView.setVisibility(GONE);
            textView.startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
        }
    }

    /**
     * This does nothing unless start() set isLoading, so calling it twice is harmless.
     */
    public void stop() {
        if (!isLoading) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
            // Clearing first stops the running rotation set before the short fade-out starts.
            progressBar.clearAnimation();
            progressBar.startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
        }
        if (textView != null) {
            textView.setVisibility(VISIBLE);
            textView.startAnimation(AnimationUtils.setAlphaAnimation(0, 1));
        }
        isLoading = false;
    }

    public interface OnButtonClickListener {
        void onClick(View view);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addClickScale(final View view) {
        if (view == null) {
            return;
        }
        // Returning false leaves the event unconsumed, so normal click handling still runs after
        // the scale animation starts. ACTION_CANCEL also restores full scale, so an interrupted
        // gesture does not leave the button shrunk.
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(150).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                    break;
                default:
                    break;
            }
            return false;
        });
    }
}
