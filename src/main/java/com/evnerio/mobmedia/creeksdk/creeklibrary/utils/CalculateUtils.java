package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数值计算
 */
public class CalculateUtils {

    /**
     * a / b rounded half-up to scale decimals.
     */
    public static double div(double a, double b, int scale) {
        // Double.toString gives the short decimal, so 0.1 divides as 0.1. A b of 0 throws
        // ArithmeticException.
        return new BigDecimal(Double.toString(a)).divide(new BigDecimal(Double.toString(b)), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * a / b as a whole number of pixels (truncated).
     */
    public static int dev(double a, double b) {
        return (int) (a / b);
    }
}
