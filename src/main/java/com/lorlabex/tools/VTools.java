/*
 * Hands out unique view ids, using View.generateViewId on API 17 and up and an atomic counter
 * below it.
 */
package com.lorlabex.tools;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class VTools {

    private static AtomicInteger sNextGeneratedId;

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sNextGeneratedId = new AtomicInteger(1);
        }
    }

    public static int getId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }
        else {
            // The compare-and-set loop keeps concurrent callers from getting the same id; values
            // cycle from 1 to 0x00FFFFFF, so the high byte stays zero.
            while (true) {
                int result = sNextGeneratedId.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) return result;
            }
        }
    }

}
