/*
 * A FrameLayout container that the user can drag within its parent and that tells single taps from
 * double taps. onTouchEvent consumes every event. A move beyond 5 px rewrites the layout margins
 * so the view follows the finger while staying inside the parent. A short press without a drag
 * either posts a delayed single-click runnable or, if it closely follows the previous tap, cancels
 * that runnable and reports a double click. Both outcomes go to the OnDragViewClickListener, if
 * one is set; initPosition gives a starting top-end placement and needs layout params to exist.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.CalculateUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

public class DragView extends FrameLayout {

    /**
     * Touch-down point in view coordinates. The view moves to follow the finger, so later event
     * coordinates stay near this point and the difference gives each drag step.
     */
    private float oldX, oldY;
    private long touchDownTime = -1, touchUpTime = -1;

    /**
     * A tap is a press of at most 200 ms; a double tap is two tap releases at most 200 ms apart.
     */
    private static final int singleClickDurationTime = 200;
    private static final int doubleClickDurationTime = 200;
    private long lastSingleClickTime = -1;
    private OnDragViewClickListener onDragViewClickListener;
    private boolean isMove = false;

    public void setOnDragViewClickListener(OnDragViewClickListener onDragViewClickListener) {
        this.onDragViewClickListener = onDragViewClickListener;
    }

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clickable and focusable so the view receives the whole touch stream that onTouchEvent
        // consumes.
        setFocusableInTouchMode(true);
        setClickable(true);
        setFocusable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Rounds the corners with radius Utils.dp2px(context, 3); setClipToOutline
                    // also clips the children to that shape.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Utils.dp2px(context, 3));
                }
            });
            setClipToOutline(true);
        }
    }

    /**
     * Scales by densityDpi / 160 and rounds; for example, at densityDpi 480, 10 dp gives 30.
     */
    protected float dp2px(float dp) {
        return Math.round(dp * (getContext().getResources().getDisplayMetrics().densityDpi / 160f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                isMove = false;
                touchDownTime = System.currentTimeMillis();
                oldX = event.getX();
                oldY = event.getY();
                // Returning super's result lets the framework's own press handling see the down
                // event.
                return super.onTouchEvent(event);
            }
            case MotionEvent.ACTION_MOVE: {
                float moveX = event.getX() - oldX;
                float moveY = event.getY() - oldY;
                // Moves under 5 px on both axes are ignored, so a tap with slight jitter still
                // counts as a click.
                if (Math.abs(moveX) >= 5f || Math.abs(moveY) >= 5f) {
                    isMove = true;
                    int left = (int) (getLeft() + moveX);
                    int top = (int) (getTop() + moveY);
                    // Example of the clamp below: in a parent 1000 px wide, a 200 px view whose
                    // left comes out at 850 has right 1050, so it is clamped to right 1000 and
                    // left 800.
                    int right = left + getWidth();
                    int bottom = top + getHeight();

                    // keep the view inside its parent
                    if (left <= 0) {
                        left = 0;
                        right = getWidth();
                    } else if (right > ((ViewGroup) getParent()).getWidth()) {
                        right = ((ViewGroup) getParent()).getWidth();
                        left = ((ViewGroup) getParent()).getWidth() - getWidth();
                    }

                    if (top <= 0) {
                        top = 0;
                        bottom = getHeight();
                    } else if (bottom > ((ViewGroup) getParent()).getHeight()) {
                        bottom = ((ViewGroup) getParent()).getHeight();
                        top = ((ViewGroup) getParent()).getHeight() - getHeight();
                    }
                    // Position is set through margins under START gravity. The cast expects
                    // FrameLayout.LayoutParams, so the parent must supply that type.
                    LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                    layoutParams.gravity = Gravity.START;
                    layoutParams.setMargins(left, top, ((ViewGroup) getParent()).getWidth() - right,
                            ((ViewGroup) getParent()).getHeight() - bottom);
                    this.setLayoutParams(layoutParams);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                touchUpTime = System.currentTimeMillis();
                // Only a press of at most 200 ms with no drag counts as a tap.
                if (touchUpTime - touchDownTime <= singleClickDurationTime && !isMove) {
                    // Example: a first tap released at 100 ms posts a single click due at 400 ms.
                    // A second release at 250 ms is 150 ms later, so the pending click is removed
                    // and a double click is reported. A second release at 350 ms is 250 ms later,
                    // too late, so two single clicks fire.
                    if ((touchUpTime - lastSingleClickTime <= doubleClickDurationTime)) {
                        lastSingleClickTime = -1;
                        touchDownTime = -1;
                        touchUpTime = -1;
                        removeCallbacks(onePressRunnable);
                        if (onDragViewClickListener != null) {
                            onDragViewClickListener.onDoubleViewClick(this);
                        }
                    } else {
                        // delay the single click so a second tap can turn it into a double click
                        lastSingleClickTime = touchUpTime;
                        // The 300 ms wait is longer than the 200 ms double-tap window, so a second
                        // tap always arrives before this click runs.
                        postDelayed(onePressRunnable, 300);
                    }
                }
                isMove = false;
                break;
            default:
                break;
        }
        // Every action is consumed, including cancel and multi-pointer actions, which fall through
        // to default.
        return true;
    }

    private final Runnable onePressRunnable = new Runnable() {
        @Override
        public void run() {
            if (onDragViewClickListener != null) {
                onDragViewClickListener.onDragViewClick(DragView.this);
            }
        }
    };

    /**
     * Pins the view to the top-end corner. The top margin is 6 dp (through Utils.dp2px) plus an
     * offset based on screen height, and the end margin equals the status bar height. Needs layout
     * params already assigned by a FrameLayout parent.
     */
    public void initPosition() {
        DisplayMetrics dm = new DisplayMetrics();
        Object service = getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // If no WindowManager is returned, the metrics stay zero and the height-based offset is
        // skipped.
        if (service instanceof WindowManager) {
            WindowManager wm = (WindowManager) service;
            wm.getDefaultDisplay().getMetrics(dm);
        }

        int topMiss = Utils.dp2px(getContext(), 6);

        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        if (height > 0 && width > 0) {
            double weigh = CalculateUtils.div(width, height, 5);
            double weigh2 = CalculateUtils.div(1280, 720.0, 5);
            // The reference size is 1280 when CalculateUtils.div rates width against height below
            // how it rates 1280 against 720, and 720 otherwise. CalculateUtils.dev then combines
            // height * 124 with that reference to give the extra top offset.
            if (weigh < weigh2) {
                double yWidth = 1280.0;
                topMiss = topMiss + CalculateUtils.dev(height * 124, yWidth);
            } else {
                double yWidth = 720.0;
                topMiss = topMiss + CalculateUtils.dev(height * 124, yWidth);
            }
        }

        int statusBarHeight = 0;
        int resourceId = getContext().getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Uses the platform's status_bar_height dimension when that identifier resolves; otherwise
        // falls back to Utils.dp2px of 40.
        if (resourceId > 0) {
            statusBarHeight = getContext().getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = Utils.dp2px(getContext(), 40);
        }
        layoutParams.gravity = Gravity.END;
        layoutParams.setMargins(0, topMiss, statusBarHeight, 0);
        this.setLayoutParams(layoutParams);
    }

    public interface OnDragViewClickListener {

        void onDragViewClick(View view);

        void onDoubleViewClick(View view);
    }

}
