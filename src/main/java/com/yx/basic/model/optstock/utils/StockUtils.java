package com.yx.basic.model.optstock.utils;

import java.util.Locale;

/**
 * Market codes: the app uses lower case ("hk", "us", "sh", "sz", "usoption", "cryptoosl"; "hs"
 * stands for both A-share exchanges), the trade server upper case ("HK", "US", "SH", ...).
 */
public final class StockUtils {

    private StockUtils() {
    }

    public static boolean isCryptosMarket(String market) {
        return market != null && market.toLowerCase(Locale.ROOT).startsWith("crypto");
    }

    public static boolean isHSMarket(String market) {
        if (market == null) {
            return false;
        }
        String m = market.toLowerCase(Locale.ROOT);
        return "hs".equals(m) || "sh".equals(m) || "sz".equals(m);
    }

    public static String convertMarketToServer(String market) {
        return market == null ? "" : market.toUpperCase(Locale.ROOT);
    }

    /**
     * Like convertMarketToServer, with "hs" spelled out as its two exchanges: "SH,SZ".
     */
    public static String convertMarketsToServer(String market) {
        if ("hs".equalsIgnoreCase(market)) {
            return "SH,SZ";
        }
        return convertMarketToServer(market);
    }

    public static String convertMarketToLocal(String market) {
        return market == null ? "" : market.toLowerCase(Locale.ROOT);
    }
}
