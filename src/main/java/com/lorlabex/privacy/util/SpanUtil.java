package com.lorlabex.privacy.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Attaches a span to the first place a piece of text appears in a message.
 */
public final class SpanUtil {

    private SpanUtil() {
    }

    /**
     * Does nothing when the text is empty or not in the message.
     */
    public static void appendSpan(SpannableString message, String text, Object span) {
        if (message == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Only the first occurrence gets the span; later ones stay plain.
        int start = message.toString().indexOf(text);
        if (start < 0) {
            return;
        }
        // Exclusive at both ends, so text inserted at either edge is not covered by the span.
        message.setSpan(span, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
