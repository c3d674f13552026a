/*
 * Looks up app resources by name at run time through Resources.getIdentifier and returns their
 * values, falling back to an empty string, 0 or false when the name is unknown; it also hands out
 * view ids. String and bool lookups read from a Context taken from the SDK, while color and
 * drawable lookups go through FunSdk's current activity, so those two need an activity to be set.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.util.concurrent.atomic.AtomicInteger;

public final class FunResUtil {
    // 获取字符串资源
    public static String getString(String resName) {
        // The language helper's context is tried first, so its resources decide which translation
        // is returned; the application context is only the fallback.
        Context context = FunLanguageUtils.getContext();
        if (context == null) {
            context = FunSdk.getAppContext();
        }
        if (context == null) {
            return "";
        }
        Resources res = context.getResources();
        int resId = res.getIdentifier(resName, "string", context.getPackageName());
        if (resId <= 0) {
            FunLog.d("[FunResUtil|getString]==> not found string: {0}", resName);
            return "";
        }
        return res.getString(resId);
    }

    // 获取颜色资源
    public static int getColor(String resName) {
        Resources res = FunSdk.getActivity().getResources();
        int resId = res.getIdentifier(resName, "color", FunSdk.getActivity().getPackageName());
        // A missing color yields 0, which is also fully transparent, so callers cannot tell a
        // missing name from a transparent color.
        if (resId <= 0) {
            return 0;
        }
        return res.getColor(resId);
    }

    // 获取图片资源
    public static int getDrawable(String resName) {
        Resources res = FunSdk.getActivity().getResources();
        int resId = res.getIdentifier(resName, "drawable", FunSdk.getActivity().getPackageName());
        // Returns the id itself, not a Drawable; getIdentifier gives 0 when the name is unknown.
        return resId;
    }

    // 获取布尔资源
    public static boolean getBool(String resName) {
        Context appContext = FunSdk.getAppContext();
        Resources res = appContext.getResources();
        int resId = res.getIdentifier(resName, "bool", appContext.getPackageName());
        if (resId <= 0) {
            FunLog.d("[FunResUtil|getBool] not found bool: {0}", resName);
            return false;
        }
        return res.getBoolean(resId);
    }

    private static AtomicInteger sNextGeneratedId;

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            if (sNextGeneratedId == null) {
                sNextGeneratedId = new AtomicInteger(1);
            }

            int result, newValue;
            // compareAndSet retries until no other thread moved the counter in between, and the
            // value read before the increment is what is returned.
            do {
                result = sNextGeneratedId.get();
                newValue = result + 1;
                // Keeps ids inside the low 24 bits, apart from app resource ids, whose top byte is
                // nonzero; e.g. a counter at 0x00FFFFFF returns that value and resets the counter
                // to 1.
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            } while (!sNextGeneratedId.compareAndSet(result, newValue));

            return result;
        }
    }
}
