/*
 * Draws a white ring arc that an animation shrinks from a full circle to nothing over a set
 * duration, then notifies a listener. The animator runs from -360 to 0. Each update stores the
 * value as the sweep and invalidates, and onDraw strokes that sweep from the top of the view,
 * inside bounds inset by borderRight and borderTop. Call setAnimationLength before
 * startProgressAnimation, since the duration is applied only when an animation starts.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

/**
 * 计时器式圆环View
 */

public class TimerDiscView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    /**
     * Canvas angles run clockwise from three o'clock, so 270 is the top of the ring.
     */
    private final float startAngle;
    /**
     * The sweep in degrees; it is negative while running, so the arc runs counterclockwise from
     * the top, and 0 draws nothing.
     */
    private float currentAngleLength = 0;
    private float angleLength;

    private int progressColor;
    private float borderWidth = 38;

    private final ValueAnimator progressAnimator;

    private RectF rectF;
    private long animationLength;
    private float borderRight;
    private float borderTop;
    private TimerDiscAnimatorListener mTimerDiscAnimatorListener;

    public TimerDiscView(Context context) {
        super(context);
        startAngle = 270;
        angleLength = 360;
        animationLength = 2000;
        progressAnimator = ValueAnimator.ofFloat(-360, 0);
        init(context);
    }

    public TimerDiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startAngle = 270;
        angleLength = 360;
        animationLength = 2000;
        progressAnimator = ValueAnimator.ofFloat(-360, 0);
        init(context);
    }

    public TimerDiscView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startAngle = 270;
        angleLength = 360;
        animationLength = 2000;
        progressAnimator = ValueAnimator.ofFloat(-360, 0);
        init(context);
    }

    private void init(Context context) {
        progressColor = getResources().getColor(android.R.color.white);
        // These replace the field's initial stroke width; the two insets keep the stroke, which is
        // centered on the rect's edge, away from the view bounds.
        borderWidth = Utils.dp2px(getContext(), 2);
        borderRight = Utils.dp2px(getContext(), 4);
        borderTop = Utils.dp2px(getContext(), 4);

        progressAnimator.setTarget(currentAngleLength);
        progressAnimator.addUpdateListener(this);
        progressAnimator.addListener(this);

        rectF = new RectF();

        // 设置背景
        this.setBackgroundResource(R.drawable.gss_res_btn_game_combo_bg_selector);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = this.getWidth();
        int height = this.getHeight();
        rectF.set(0 + borderRight, borderTop, width - borderRight, height - borderTop);

        drawProgressCircle(canvas, rectF);
    }


    /**
     * 画进度条
     */
    private void drawProgressCircle(final Canvas c, RectF rectF) {
        // A fresh Paint is built on every draw.
        Paint outCirclePaint = new Paint();
        outCirclePaint.setColor(progressColor);
        outCirclePaint.setStrokeJoin(Paint.Join.ROUND);
        outCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        outCirclePaint.setStyle(Paint.Style.STROKE);//空心
        outCirclePaint.setAntiAlias(true); //消除锯齿
        outCirclePaint.setStrokeWidth(borderWidth); //线宽

        // useCenter false draws an open arc rather than a pie wedge.
        c.drawArc(rectF, startAngle, currentAngleLength, false, outCirclePaint);
    }

    /**
     * 开始播放动画
     */
    protected void startProgressAnimation() {
        progressAnimator.setDuration(animationLength);
        progressAnimator.start();
    }

    /**
     * 停止动画
     */
    protected void stopProgressAnimation() {
        // end() jumps to the final value 0, which fires onAnimationUpdate and onAnimationEnd, so
        // the listener is also told when the animation is stopped early.
        if (progressAnimator.isRunning())
            progressAnimator.end();
    }

    protected boolean isRunning() {
        return progressAnimator.isRunning();
    }

    /**
     * 设置动画时长
     */
    public void setAnimationLength(long animationLength) {
        this.animationLength = animationLength;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // Example: a value of -90 draws a quarter ring running counterclockwise from the top.
        currentAngleLength = (Float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // The first update overwrites this with the animator's start value of -360.
        currentAngleLength = 360;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The last update has already set 0 and requested the redraw, so none is requested here.
        currentAngleLength = 0;

        if (mTimerDiscAnimatorListener != null) {
            mTimerDiscAnimatorListener.onTimerDiscAnimatorEnd();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    /**
     * Called from onAnimationEnd, after a natural finish or after stopProgressAnimation.
     */
    public interface TimerDiscAnimatorListener {
        void onTimerDiscAnimatorEnd();
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null turns notification off.
     */
    public void setTimerDiscAnimatorListener(TimerDiscAnimatorListener timerDiscAnimatorListener) {
        this.mTimerDiscAnimatorListener = timerDiscAnimatorListener;
    }
}
