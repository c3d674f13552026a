/*
 * String helpers: a blank test, null-tolerant length and toString, and placeholder substitution.
 * The format overloads replace literal keys with values, scanning the text left to right, and one
 * of them builds a Spannable that colours each inserted value. formatStr fills brace placeholders
 * with arguments purely by position. Null objects passed to toString are logged at debug level and
 * mapped to null or a default.
 */
package com.lorlabex.tools;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class StrUtil{

    public static final String EMPTY = "";

    /**
     * Only the plain space character counts as blank: null, "" and "   " return true, but a tab or
     * newline makes the string non-blank.
     */
    public static boolean isBlank(CharSequence str) {
        if (TextUtils.isEmpty(str)) return true;
        boolean isBlank = true;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != ' ') {
                isBlank = false;
                break;
            }
        }
        return isBlank;
    }

    public static int length(CharSequence str) {
        return str == null ? 0 : str.length();
    }

    public static String toString(Object obj) {
        if (obj == null) {
            if (KGLog.isLogD()) KGLog.d("[sdk-log]", "[StrUtil|toString]==> obj is null");
            return null;
        }
        return obj.toString();
    }

    public static String toString(Object obj, String defVal) {
        if (obj == null) {
            if (KGLog.isLogD()) KGLog.d("[sdk-log]", "[StrUtil|toString]==> obj is null, return defVal: "+defVal);
            return defVal;
        }
        return obj.toString();
    }

    /**
     * Replaces only the first occurrence of key: format("Hi {n}, {n}", "{n}", "Bo") gives "Hi Bo,
     * {n}". An empty text or key returns the text unchanged, or null for null text, and a null
     * value is inserted as "null".
     */
    public static String format(String text, String key, String value) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) {
            return toString(text);
        }
        int indexOf = text.indexOf(key);
        if (indexOf < 0) return text;

        return text.substring(0, indexOf) +
                value +
                text.substring(indexOf + key.length(), text.length());
    }

    /**
     * Each key is searched from the end of the last match, so a key that occurs only before it is
     * skipped, as is a key that is missing.
     */
    public static String format(String text, String[] keys, String... values) {
        if (TextUtils.isEmpty(text) || values.length == 0 || keys.length != values.length) {
            return toString(text);
        }
        // Example: text "a-b-c", keys {"-","-"}, values {"1","2"}. The first match at 1 appends
        // "a1" and moves start to 2, the second search matches at 3 and appends "b2", and the tail
        // "c" is added last, giving "a1b2c".
        StringBuilder builder = new StringBuilder();

        int start = 0;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            int    pos = text.indexOf(key, start);
            if (pos < 0) continue;

            builder.append(text, start, pos);

            start = pos + key.length();
            builder.append(values[i]);
        }

        builder.append(text, start, text.length());

        return builder.toString();
    }

    /**
     * Works like the String overload but returns a Spannable. When keyColor is set it is parsed
     * with Color.parseColor, which throws IllegalArgumentException for an unknown colour.
     */
    public static Spannable format(String text, String keyColor, String[] keys, String[] values) {
        if (TextUtils.isEmpty(text) || values.length == 0 || keys.length != values.length) {
            return new SpannableString(text);
        }
        // Holds only the parsed colour; each span attached to the text is a fresh copy made from
        // it.
        ForegroundColorSpan keyColorSpan = null;
        if (!TextUtils.isEmpty(keyColor)) {
            int                 color     = Color.parseColor(keyColor);
            keyColorSpan = new ForegroundColorSpan(color);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();

        int start = 0;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            int    pos = text.indexOf(key, start);
            if (pos < 0) continue;

            builder.append(text, start, pos);

            start = pos + key.length();

            int startSpan = builder.length();
            builder.append(values[i]);
            // The span covers exactly the value just appended, from startSpan to the new builder
            // end; SPAN_INCLUSIVE_EXCLUSIVE lets text later inserted at its start take the colour
            // but not text inserted at its end.
            if (keyColorSpan != null) {
                // each replaced value needs its own span instance
                builder.setSpan(new ForegroundColorSpan(keyColorSpan.getForegroundColor()), startSpan, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        builder.append(text, start, text.length());

        return builder;
    }

    /**
     * Replaces each {...} pair with the next argument in order; the text between the braces is
     * ignored, so "{1}{0}" still takes args[0] then args[1]. Example: "a{0}b{1}c" with ("X","Y"):
     * the '}' at 3 closes the '{' at 1, appending "a" and X and moving start to 4; the pair at 5
     * and 7 appends "b" and Y; the tail "c" gives "aXbYc".
     */
    public static String formatStr(String pattern, Object... args){
        try {
            if(TextUtils.isEmpty(pattern) || args.length == 0){
                return pattern;
            }

            StringBuilder result = new StringBuilder();
            int start = 0, apperance = 0, tstart = 0, tend = 0, argIndex = 0;

            for(int i=0; i<pattern.length(); i++){
                char c = pattern.charAt(i);

                if(c == '{') tstart = i;
                else if(c == '}'){
                    apperance++;
                    tend = i;
                }

                // A pair fires once a '}' follows the latest '{'; resetting apperance afterwards
                // keeps the same pair from firing again on later characters, even though tend
                // stays above tstart.
                if(apperance > 0 && tend > tstart){
                    result.append(pattern, start, tstart);
                    result.append(args[argIndex]);
                    argIndex++;

                    start = tend + 1;
                    apperance = 0;
                }
            }
            result.append(pattern, start, pattern.length());
            return result.toString();
        }
        catch (Exception e) {
            KGLog.e("[sdk-log]", "[StrUtil|formatStr] ==> ", e);
            return pattern;
        }
    }

}
