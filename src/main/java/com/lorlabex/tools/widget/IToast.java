/*
 * Shows a toast built from a white, centred TextView from any thread: calls made off the main
 * looper are posted with ThreadUtil.runOnUI, and calls on it run at once. Every overload drops
 * empty text. The shorter overloads pin the toast to the top at full width. All of them end in
 * makeToast, which uses a text size of 14 unless one is given.
 */
package com.lorlabex.tools.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;

/**
 * 提升了外部使用多线程调用toast的安全性
 */
@Deprecated
public class IToast {


    public static void show(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Duration 0 is the value of Toast.LENGTH_SHORT, and resId 0 means no background.
        show(context, text, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
    }

    public static void show(Context context, CharSequence text, int resId) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        show(context, text, Gravity.TOP | Gravity.FILL_HORIZONTAL, Toast.LENGTH_SHORT, resId);
    }

    public static void show(Context context, CharSequence text, int duration, int resId) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        show(context, text, Gravity.TOP | Gravity.FILL_HORIZONTAL, duration, resId);
    }

    public static void show(final Context context, final CharSequence text, final int gravity, final int duration, final int resId) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Only the application context is captured by the posted task, so the caller's context is
        // not held until the UI thread runs it.
        final Context appContext = context.getApplicationContext();
        // On the main thread the toast is made directly; on any other thread it is posted there
        // first.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(appContext, text, gravity, duration, resId);
        } else {
            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    makeToast(appContext, text, gravity, duration, resId);
                }
            });
        }
    }

    public static void show(final Context context, final CharSequence text, final int gravity, final int duration, final int resId, final int textSize) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(appContext, text, gravity, duration, resId, textSize);
        } else {
            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    makeToast(appContext, text, gravity, duration, resId, textSize);
                }
            });
        }
    }

    private static void makeToast(Context context, CharSequence text, int gravity, int duration, int resId) {
        // setTextSize reads 14 as scaled pixels.
        makeToast(context, text, gravity, duration, resId, 14);
    }

    private static void makeToast(Context context, CharSequence text, int gravity, int duration, int resId, int textSize) {
        Toast newToast = new Toast(context);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(textSize);
        int padding = UIUtil.dp2px(context, 7);
        textView.setPadding(padding, padding, padding, padding);

        // A zero or negative id leaves the TextView without a background.
        if (resId > 0) {
            textView.setBackgroundResource(resId);
        }

        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        newToast.setView(textView);
        // The y offset is UIUtil.scHeight() divided by 7; for 1820 it is 260 pixels, counted from
        // the edge chosen by gravity.
        newToast.setGravity(gravity, 0, UIUtil.scHeight() / 7);
        newToast.setDuration(duration);
        textView.setText(text);
        newToast.show();
    }
}
