package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * 颜色解析
 */
public class ColorUtils {

    /**
     * Parses "#RRGGBB" or "#AARRGGBB" (the leading "#" may be missing); white when the text is empty or not a
     * colour, so server colours never break a view.
     */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.WHITE;
        }
        String c = color.trim();
        // Adds the '#' so "FF0000" parses. Color.parseColor also accepts names such as "red".
        if (!c.startsWith("#")) {
            c = "#" + c;
        }
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }
}
