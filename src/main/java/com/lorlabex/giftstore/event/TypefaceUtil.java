/*
 * Loads the bold and regular typefaces from the activity's assets on first request and returns the
 * cached instances afterwards.
 */
package com.lorlabex.giftstore.event;

import android.graphics.Typeface;

import com.lorlabex.tools.KGTools;

public class TypefaceUtil {
    private static Typeface regularTypeface;
    private static Typeface boldTypeface;

    public static Typeface getBoldTypeface() {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(KGTools.getActivity().getAssets(), "fonts/CALISTB.TTF");
        }
        return boldTypeface;
    }

    public static Typeface getRegularTypeface() {
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(KGTools.getActivity().getAssets(), "fonts/CALIST.TTF");
        }
        return regularTypeface;
    }
}
