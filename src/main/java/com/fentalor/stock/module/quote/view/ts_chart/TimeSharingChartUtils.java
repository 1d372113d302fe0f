package com.fentalor.stock.module.quote.view.ts_chart;

import android.content.Context;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseApplication;
import com.yx.quote.domainmodel.model.Stock;

/**
 * Trade sessions per market and chart type (HHmm pairs), price decimals and the colours of the
 * time-sharing lines.
 */
public final class TimeSharingChartUtils {
    private static final int[][] HS = {{930, 1130}, {1300, 1500}};
    private static final int[][] HS_AFTER = {{930, 1130}, {1300, 1530}};
    private static final int[][] HK = {{930, 1200}, {1300, 1600}};
    private static final int[][] US = {{930, 1600}};
    private static final int[][] US_PRE = {{400, 930}};
    private static final int[][] US_AFTER = {{1600, 2000}};
    private static final int[][] US_ALL = {{400, 2000}};
    private static final int[][] US_PRE_INTRADAY = {{400, 1700}};
    private static final int[][] GREY_DAY = {{1600, 1830}};
    private static final int[][] GREY_HALF = {{1415, 1630}};
    private static final int[][] FULL_DAY = {{0, 2359}};

    /** The Shanghai/Shenzhen sessions, the default selection of the traditional chart. */
    public static int[][] tradeTimeSelection = HS;

    private static Context context;

    private TimeSharingChartUtils() {
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    /** Sessions of the stock's trade day for a chart type: 0 intraday, 4 pre, 5 after, 6/71 pre to after, 7 whole day. */
    public static int[][] getTradeTimeSelection(Stock stock, int chartType) {
        if (stock == null) return tradeTimeSelection;
        if (stock.getGrey_flag() == 1) return GREY_DAY;
        if (stock.getGrey_flag() == 2) return GREY_HALF;
        if (stock.isStmStock() || stock.isGemStock()) return HS_AFTER;
        if (stock.isHSStock()) return HS;
        if (stock.isHKStock()) return HK;
        if (stock.isCryptosCoin() || stock.isFXStock()) return FULL_DAY;
        if (stock.isUSStock() || stock.isUSStockOpt()) {
            switch (chartType) {
                case 4:
                    return US_PRE;
                case 5:
                    return US_AFTER;
                case 6:
                case 71:
                    return US_PRE_INTRADAY;
                case 7:
                    return US_ALL;
                default:
                    return US;
            }
        }
        return tradeTimeSelection;
    }

    /** Minutes of all sessions, both ends counted, e.g. 930-1130 and 1300-1500 give 242. */
    public static int getTradeTimeNodeCount(int[][] selection) {
        int count = 0;
        for (int[] s : selection) {
            count += toMinutes(s[1]) - toMinutes(s[0]) + 1;
        }
        return count;
    }

    /** Column of an HHmm time within the sessions, or -1 when it is outside them. */
    public static int getTimeIndex(int[][] selection, int hhmm) {
        int offset = 0;
        int minute = toMinutes(hhmm);
        for (int[] s : selection) {
            int start = toMinutes(s[0]);
            int end = toMinutes(s[1]);
            if (minute >= start && minute <= end) {
                return offset + minute - start;
            }
            offset += end - start + 1;
        }
        return -1;
    }

    private static int toMinutes(int hhmm) {
        return hhmm / 100 * 60 + hhmm % 100;
    }

    public static String getTimeHHmmStr(int hhmm) {
        return String.format(java.util.Locale.US, "%02d:%02d", hhmm / 100, hhmm % 100);
    }

    /** Price decimals: 3 for HK, 2 for other markets. */
    public static int getPriceBaseWithStock(Stock stock) {
        return stock != null && stock.isHKStock() ? 3 : 2;
    }

    /** Indexes, currencies and coins have no average price line. */
    public static boolean isAvgLineAvailable(Stock stock) {
        return stock != null && !stock.isIndexStock() && !stock.isFXStock() && !stock.isCryptosCoin();
    }

    private static int color(int res) {
        Context ctx = context != null ? context : BaseApplication.get();
        return ctx.getResources().getColor(res);
    }

    public static int getPriceLineColor() {
        return color(R.color.ts_price_line);
    }

    public static int getAvgLineColor() {
        return color(R.color.ts_avg_line);
    }

    public static int getPriceLineShadowColor() {
        return color(R.color.ts_price_shadow_top);
    }

    /** Gradient of the area under the price line, bottom colour first. */
    public static int[] getPriceLineShadowColors() {
        return new int[]{color(R.color.ts_price_shadow_bottom), color(R.color.ts_price_shadow_top)};
    }
}
