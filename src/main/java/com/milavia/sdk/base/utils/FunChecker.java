/*
 * Argument guards that return the checked value so they can be used inline. Null throws
 * NullPointerException through Objects.requireNonNull; a null or empty string, or zero, throws
 * IllegalArgumentException with the given message.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

import java.util.Objects;

public final class FunChecker {

    public static <T> T checkNotNull(T reference, String message) {
        return Objects.requireNonNull(reference, message);
    }

    public static String checkNotEmpty(String string, String message) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(message);
        }
        return string;
    }

    public static int checkNotZero(int number, String message) {
        if (number == 0) {
            throw new IllegalArgumentException(message);
        }
        return number;
    }

}
