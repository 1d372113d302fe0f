package com.fentalor.stock.utils;

import android.text.Html;
import android.text.TextUtils;

import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/** Trade helpers for stocks: market currencies and the recent-trades list. */
public final class TradeStockUtil {
    private static final int MAX_RECENT = 20;

    private TradeStockUtil() {
    }

    /** The currency a market trades in: USD for US, CNY for A-shares, HKD otherwise. */
    public static String getCurrencyByMarket(String market) {
        if (market == null) {
            return "HKD";
        }
        switch (market.toLowerCase()) {
            case "us":
            case "usoption":
                return "USD";
            case "hs":
            case "sh":
            case "sz":
                return "CNY";
            default:
                return "HKD";
        }
    }

    /** Puts the stock at the top of the recent-trades group (once, at most MAX_RECENT kept). */
    public static void recordRecentStock(Stock stock) {
        if (stock == null) {
            return;
        }
        OptStockManager manager = SingleManager.getOptStockManager();
        List<Stock> recent = new ArrayList<>();
        recent.add(stock);
        for (Stock s : manager.getStocks(OptStockManager.GROUP_RECENT)) {
            if (recent.size() < MAX_RECENT && !TextUtils.equals(s.getId(), stock.getId())) {
                recent.add(s);
            }
        }
        manager.resetStocks(OptStockManager.GROUP_RECENT, recent);
    }

    /** A post's content as plain text (its HTML markup removed). */
    public static String parseContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return Html.fromHtml(content).toString().trim();
    }
}
