package com.yx.basic.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on doubles.
 */
public final class DoubleArithUtil {

    private static final int DIV_SCALE = 10;

    private DoubleArithUtil() {
    }

    private static BigDecimal d(double v) {
        return new BigDecimal(Double.toString(v));
    }

    public static double add(double a, double b) {
        return d(a).add(d(b)).doubleValue();
    }

    public static double sub(double a, double b) {
        return d(a).subtract(d(b)).doubleValue();
    }

    public static double mul(double a, double b) {
        return d(a).multiply(d(b)).doubleValue();
    }

    /** a / b to 10 decimals, rounded half up. */
    public static double div(double a, double b) {
        return div(a, b, DIV_SCALE);
    }

    /** a / b to scale decimals, rounded half up. */
    public static double div(double a, double b, int scale) {
        return d(a).divide(d(b), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
