/*
 * Shows a one-line warning inside the live window and hides it on its own two seconds after the
 * latest showWarning call. The view starts hidden; showWarning makes it visible, sets the text and
 * re-arms a delayed hide message on mHandler, so repeated calls restart the two-second window.
 * hidWarning hides at once, and any hide message still pending then finds the view not visible and
 * does nothing.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

/**
 * 直播窗口内顶部提示
 */
public class LiveFloatWarnView extends FrameLayout {
    private static final int MESSAGE_HIDE_WHAT = 0x100;
    private TextView mTvFloatWarningText;

    public LiveFloatWarnView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LiveFloatWarnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveFloatWarnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.gss_res_live_float_warn_layout, this);
        mTvFloatWarningText = findViewById(R.id.tv_float_warning_text);
        // Hidden until the first showWarning call.
        setVisibility(GONE);
    }

    public void showWarning(String warning) {
        setVisibility(VISIBLE);
        if (mTvFloatWarningText != null) {
            mTvFloatWarningText.setText(warning);
        }
        if (mHandler != null) {
            // Removing the pending hide before posting a new one makes the latest call win; for
            // example, calls at 0 s and 1.5 s hide the view at 3.5 s, not at 2 s.
            mHandler.removeMessages(MESSAGE_HIDE_WHAT);
            mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_WHAT, 2 * 1000);
        }
    }

    public void hidWarning() {
        setVisibility(GONE);
    }

    /**
     * Bound to the looper of the thread that constructs the view, so the hide runs on that thread.
     */
    private final Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            // The visibility check makes a hide that arrives after hidWarning a no-op.
            if (msg.what == MESSAGE_HIDE_WHAT && getVisibility() == VISIBLE) {
                setVisibility(GONE);
            }
        }
    };
}
