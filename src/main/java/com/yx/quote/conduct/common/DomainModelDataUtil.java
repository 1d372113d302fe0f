package com.yx.quote.conduct.common;

public class DomainModelDataUtil {
    /** The divisor of a value scaled by that many decimals: 10 to the scale. */
    public static double priceBaseValue(int scale) {
        return Math.pow(10, scale);
    }
}
