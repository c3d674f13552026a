/*
 * A ConstraintLayout that plays an optional enter animation when shown, stays visible for a set
 * time, then plays an optional exit animation, hides itself and notifies a listener. A Handler
 * carries two messages: a delayed one that starts the exit sequence and one that turns GONE
 * children visible. show() starts the enter animation and schedules both messages, shopAnimation()
 * runs the exit at once, and clearViewAnimation() or detaching from the window cancels whatever is
 * pending. The exit delay is computed inside show(), so setAnimation and setDuration must be
 * called before it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class AnimationGhostView extends ConstraintLayout {

    private Animation enterAnimation;
    private Animation exitAnimation;
    // How long the view stays after the enter animation; 0 keeps it shown
    private long duration;
    /**
     * Fixed length in ms that the handler gives the exit animation, overriding any duration the
     * caller set on it.
     */
    private final long ANIMATION_INTERVAL_TIME = 1000;

    private AnimationLister animationLister;

    private final int STOP_ANIMATION_WHAT = 0x100;
    private final int SHOW_GONE_VIEW_WHAT = 0x101;

    /**
     * Messages are handled on the looper of the thread that constructed the view.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            // The default handling runs first; the branches below then act on the two message
            // codes.
            super.dispatchMessage(msg);

            if (msg.what == STOP_ANIMATION_WHAT) {

                if (exitAnimation != null) {
                    // The duration is set again each time the exit runs, so the animation always
                    // plays for ANIMATION_INTERVAL_TIME.
                    exitAnimation.setDuration(ANIMATION_INTERVAL_TIME);
                    exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            nextView();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    AnimationGhostView.this.startAnimation(exitAnimation);
                } else {
                    // With no exit animation the view hides straight away.
                    nextView();
                }

            } else if (msg.what == SHOW_GONE_VIEW_WHAT) {

                // Only GONE children are revealed; INVISIBLE ones keep their state.
                int childCount = getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View childAt = AnimationGhostView.this.getChildAt(i);
                        if (childAt.getVisibility() == GONE) {
                            childAt.setVisibility(VISIBLE);
                        }
                    }
                }

            }
        }

    };

    public AnimationGhostView(Context context) {
        super(context);
    }

    public AnimationGhostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationGhostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ends a display cycle: it drops any pending child reveal so children are not changed after
     * the view is hidden, hides the view, then tells the listener.
     */
    private void nextView() {
        if (handler != null) {
            handler.removeMessages(SHOW_GONE_VIEW_WHAT);
        }

        setVisibility(GONE);
        if (animationLister != null) {
            animationLister.onAnimationEnd();
        }
    }

    private void enterAnimation() {

        if (enterAnimation != null) {
            startAnimation(enterAnimation);
        }

        setVisibility(VISIBLE);

        // Schedule the exit once the enter animation and the display time have passed
        if (duration != 0) {
            // Exit time is the display time plus the enter animation's length, e.g. duration 3000
            // and a 500 ms enter animation give an exit at 3500 ms. With duration 0 no exit is
            // scheduled and the view stays until shopAnimation or clearViewAnimation.
            handler.sendEmptyMessageDelayed(STOP_ANIMATION_WHAT, duration + (enterAnimation != null ? enterAnimation.getDuration() : 0));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels both pending messages so no exit or reveal runs on a detached view.
        if (handler != null) {
            handler.removeMessages(SHOW_GONE_VIEW_WHAT);
            handler.removeMessages(STOP_ANIMATION_WHAT);
        }

        clearAnimation();

        super.onDetachedFromWindow();
    }

    public void setAnimation(@Nullable Animation enterAnimation, @Nullable Animation exitAnimation) {
        this.enterAnimation = enterAnimation;
        this.exitAnimation = exitAnimation;
    }

    public void show(long listConfigEntryDelay) {
        enterAnimation();

        // Reveal hidden children after the given delay
        if (handler != null) {
            // A negative delay skips the reveal; 0 posts it at once, but it still runs later on
            // the handler.
            if (listConfigEntryDelay >= 0) {
                handler.sendEmptyMessageDelayed(SHOW_GONE_VIEW_WHAT, listConfigEntryDelay);
            }
        }
    }

    // Starts the exit animation right away
    public void shopAnimation() {
        if (handler != null) {
            // Dropping the scheduled exit first keeps the exit from running a second time when the
            // delayed message would have fired.
            handler.removeMessages(STOP_ANIMATION_WHAT);
            handler.sendEmptyMessage(STOP_ANIMATION_WHAT);
        }
    }

    public void setDuration(long duration) {
        // Negative values clamp to 0, which means the view is never hidden automatically.
        if (duration < 0) {
            this.duration = 0;
        } else {
            this.duration = duration;
        }
    }

    /**
     * Hides the view at once without playing the exit animation and without calling the listener.
     */
    public void clearViewAnimation() {
        if (handler != null) {
            handler.removeMessages(STOP_ANIMATION_WHAT);
            handler.removeMessages(SHOW_GONE_VIEW_WHAT);
        }

        clearAnimation();

        setVisibility(GONE);
    }


    public void setAnimationLister(AnimationLister animationLister) {
        this.animationLister = animationLister;
    }

    /**
     * Called from nextView after the view has been set GONE.
     */
    interface AnimationLister {
        void onAnimationEnd();
    }
}
