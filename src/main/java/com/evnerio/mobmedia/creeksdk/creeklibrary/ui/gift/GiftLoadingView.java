/*
 * Draws a looping loading indicator made of three slanted color bands whose colors rotate one slot
 * every half second. Each onDraw paints the bands, advances currentPosition and queues a delayed
 * message, and the handler answers that message with invalidate(), so drawing and the handler
 * drive each other for as long as enable is true. start() turns the loop on only while the view
 * and its window are visible, and stop() clears the flag and any queued message. Attaching to a
 * window and changes in aggregated visibility call start(), and detaching calls stop().
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;

public class GiftLoadingView extends View {

    private static final int MESSAGE_REFRESH = 0x1;
    private static final String TAG = "GiftLoadingView";
    /**
     * Rotation offset that stays in 0..2. It rises by one on every draw, so each color moves one
     * band to the right per frame.
     */
    private int currentPosition = 0;

    private static final int MAX_COUNT = 3;
    private int measuredHeight;
    private int itemWidth;
    /**
     * Each draw indexes this array at 0 to 2, so any replacement needs at least three entries. A
     * new array is used from the next draw on.
     */
    private int[] colors = new int[]{getResources().getColor(R.color.gss_rescolor_33000000),
            getResources().getColor(R.color.gss_rescolor_4D120900),
            getResources().getColor(R.color.gss_rescolor_CC000000)};
    private Paint mPaint;
    private boolean enable;
    private boolean mAggregatedIsVisible;

    public GiftLoadingView(Context context) {
        this(context, null);
    }

    public GiftLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        // Each band is two item widths across, one on the top edge and shifted one to the right at
        // the bottom, so three bands fill six widths. For example, a width of 600 gives 100, and
        // band 2 runs from 400 to 500 at the top and from 500 to 600 at the bottom.
        itemWidth = measuredWidth / 6;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!enable) return;
        for (int i = 0; i < 3; i++) {
            Path path = new Path();
            int left = i * itemWidth * 2;
            path.lineTo(left, 0);
            path.lineTo(itemWidth + left, 0);
            path.lineTo(itemWidth * 2 + left, measuredHeight);
            path.lineTo(itemWidth + left, measuredHeight);
            path.lineTo(left, 0);
            // The offset wraps into 0..2. With currentPosition 1, band 0 gets -1+3=2, band 1 gets
            // 0 and band 2 gets 1.
            int position = i - currentPosition;
            if (position < 0) {
                position = MAX_COUNT + position;
            }
            mPaint.setColor(colors[position]);
            canvas.drawPath(path, mPaint);
        }
        currentPosition++;
        if (currentPosition > (MAX_COUNT - 1)) currentPosition = 0;
        LogHelper.i(TAG, "onDraw: postInvalidateDelayed");
        // This keeps the loop going: after 500 ms the handler calls invalidate(), which leads to
        // the next onDraw. Once enable is false, onDraw returns early and queues nothing more.
        handler.sendEmptyMessageDelayed(MESSAGE_REFRESH, 500);
    }

    /**
     * 设置三个色块颜色
     */
    public void setItemColors(int colorFirst, int colorSecond, int colorThird) {
        // The new colors show on the next frame, which at most 500 ms away while the loop runs.
        colors = new int[]{colorFirst, colorSecond, colorThird};
    }

    public void setLoadingColorsOrangeLight(){
        colors = new int[]{getResources().getColor(R.color.gss_rescolor_33000000),
                getResources().getColor(R.color.gss_rescolor_80000000),
                getResources().getColor(R.color.gss_rescolor_CC000000)};
    }

    public void setLoadingColorsLight(){
        colors = new int[]{getResources().getColor(R.color.gss_rescolor_1affa94d),
                getResources().getColor(R.color.gss_rescolor_33ffa94d),
                getResources().getColor(R.color.gss_rescolor_ffffa94d)};
    }

    public void setLoadingColorsDull(){
        colors = new int[]{getResources().getColor(R.color.gss_rescolor_33000000),
                getResources().getColor(R.color.gss_rescolor_80000000),
                getResources().getColor(R.color.gss_rescolor_CC000000)};
    }

    /**
     * The handler is bound to the looper of the thread that builds the view, normally the UI
     * thread, so invalidate() runs there.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_REFRESH:
                    // Every pending message is dropped first, so if several draws queued
                    // refreshes, they collapse into one invalidate.
                    handler.removeCallbacksAndMessages(null);
                    invalidate();
                    break;
            }
        }
    };

    /**
     * 启动动画
     */
    public void start() {
        // The loop does not start while the view or its window is hidden. The enable check keeps a
        // second call from queuing a second refresh chain.
        if (getVisibility() != VISIBLE) return;
        if (getWindowVisibility() != View.VISIBLE) return;
        if (enable) return;
        LogHelper.i(TAG, "start: ");
        enable = true;
        handler.sendEmptyMessage(MESSAGE_REFRESH);
    }

    /**
     * 停止动画
     */
    public void stop() {
        enable = false;
        handler.removeCallbacksAndMessages(null);
        LogHelper.i(TAG, "stop: ");
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        LogHelper.i(TAG, "onVisibilityAggregated: isVisible = " + isVisible);
        // Only a real change reacts. When the view becomes hidden, start() returns at its
        // visibility checks, so nothing new is queued.
        if (isVisible != mAggregatedIsVisible) {
            mAggregatedIsVisible = isVisible;
            start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogHelper.i(TAG, "onAttachedToWindow: ");
        if (!enable) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        LogHelper.i(TAG, "onDetachedFromWindow: ");
        // stop() runs before super, so no queued refresh keeps the loop going after the view
        // leaves the window.
        stop();
        super.onDetachedFromWindow();
    }

}
