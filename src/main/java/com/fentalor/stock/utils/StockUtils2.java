package com.fentalor.stock.utils;

import android.content.Context;

/**
 * The app's stock and jump helpers: WeixinOpener plus the colour and store checks that take no
 * Context.
 */
public abstract class StockUtils2 extends WeixinOpener {

    /** The colour of a rise, under the user's rise/fall colour setting. */
    public static int getRiseColor() {
        return getPriceTextColor(1.0);
    }

    /** The colour of a price change val: rise, fall or flat. */
    public static int getPriceColor(double val) {
        return getPriceTextColor(val);
    }

    public static boolean isMarketInstalled(Context context) {
        return isHuaweiMarketInstalled(context);
    }
}
