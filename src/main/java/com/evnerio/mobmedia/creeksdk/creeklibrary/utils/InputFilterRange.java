package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.text.InputFilter;
import android.text.Spanned;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.InputBoxDialog;

/**
 * 设置 editView  输入的取值范围
 */
public class InputFilterRange implements InputFilter {
    private final int min, max;
    private InputBoxDialog.BeyondCallback beyondCallback;

    public InputFilterRange(int min, int max) {
        this(min, max, null);
    }
    public InputFilterRange(int min, int max, InputBoxDialog.BeyondCallback beyondCallback) {
        this.min = min;
        this.max = max;
        this.beyondCallback = beyondCallback;
    }

    /**
     * Throws NumberFormatException for non-numeric bounds, and this constructor leaves no beyond
     * callback.
     */
    public InputFilterRange(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String newVal;
            // The new text replaces the edited range of the existing text at the cursor position,
            // giving the text that would result from the edit.
            newVal = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            int input = Integer.parseInt(newVal);
            if (isInRange(min, max, input)) {
                return null;
            }
            // A value below the range is kept while more digits can still bring it in, e.g. "1"
            // on the way to "15" with a minimum of 10.
            for (long low = input, high = input; input > 0 && low <= Math.max(min, max); low *= 10, high = high * 10 + 9) {
                if (high >= Math.min(min, max)) {
                    return null;
                }
            }
        } catch (NumberFormatException nfe) {
            // ignored
        }
        // An empty string rejects the input; non-numeric text, or text out of the range that more
        // digits cannot bring into it, is refused.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // The callback fires only above the upper bound b, on every rejected keystroke.
        if (c > b) {
            if (beyondCallback != null) {
                beyondCallback.OnBeyond();
            }
        }
        // Bounds may come in either order, so min 10 with max 1 still accepts 1 through 10.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

}
