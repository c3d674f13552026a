/*
 * Shows a toast with white, centered text near the top of the screen, stretched across the width
 * and optionally backed by a resource. Both public entry points drop empty text and go through
 * postToast, which moves to the main thread when needed before showToastView builds and shows the
 * toast.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.giftstore.event.ScreenScaleUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;

public class ToastUtil {
    public static void showToast(Context context, CharSequence toast) {
        if (TextUtils.isEmpty(toast)) {
            return;
        }
        // Duration 0 is Toast.LENGTH_SHORT, and a background of 0 means none.
        postToast(context, toast, Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
    }

    public static void showToastWithBackground(Context context, CharSequence toast, int i) {
        if (TextUtils.isEmpty(toast)) {
            return;
        }
        // i is a drawable resource id, applied as the text background only when positive.
        postToast(context, toast, Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, i);
    }

    private static void showToastView(Context context, CharSequence charSequence, int gravity, int duration, int bg) {
        Toast toast = new Toast(context);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaleUtil.toScaledFloat(36));
        // A 7 dp base gives 7 dp of vertical padding and 70 dp on each side.
        int padding = UIUtil.dp2px(context, 7);
        textView.setPadding(padding * 10, padding, padding * 10, padding);
        if (bg > 0) {
            textView.setBackgroundResource(bg);
        }
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        toast.setView(textView);
        // The y offset is one seventh of UIUtil.scHeight(), measured from the top under the
        // callers' TOP gravity.
        toast.setGravity(gravity, 0, UIUtil.scHeight() / 7);
        toast.setDuration(duration);
        textView.setText(charSequence);
        toast.show();
    }

    public static void postToast(Context context, final CharSequence toast, final int gravity, final int duration, final int bg) {
        if (TextUtils.isEmpty(toast)) {
            return;
        }
        // The application context is used, so the posted runnable does not hold the caller's
        // context.
        final Context context1 = context.getApplicationContext();
        // Toasts are built and shown on the main looper; other threads hand off through
        // ThreadUtil.runOnUI.
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (isMainThread) {
            showToastView(context1, toast, gravity, duration, bg);
        } else {
            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    showToastView(context1, toast, gravity, duration, bg);
                }
            });
        }
    }
}
