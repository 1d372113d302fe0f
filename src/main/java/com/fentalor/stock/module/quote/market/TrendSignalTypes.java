package com.fentalor.stock.module.quote.market;

/** The kinds of trend (bull and bear) signal lists, as the signal query names them. */
public final class TrendSignalTypes {
    public static final String ALL = "all";
    public static final String BULL = "bull";
    public static final String BEAR = "bear";

    private TrendSignalTypes() {
    }

    /** The list shown when the page is given no type: all signals. */
    public static String defaultType() {
        return ALL;
    }
}
