package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * Daily (intraday) margin of the HK account: the stocks that can be bought on it (the stand-in's
 * HK stocks), the minimum margin of each, and the time by which its positions must be closed.
 */
final class DailyMargin {

    private static final String T = "/stock-order-server/api/";

    /** Daily-margin positions are closed out from this time of the HK session on. */
    static final String CLOSE_OUT = "15:45";

    /** The minimum is the margin of one lot of LOT shares, bought at GEARING times the margin. */
    static final int LOT = 100, GEARING = 5;

    private DailyMargin() {
    }

    static void routes() {
        on(T + "daily-margin-stock-list/v1", r -> {
            List<Object> list = new ArrayList<>();
            for (Market.Stock s : Market.of("hk")) {
                if (listed(s)) {
                    list.add(m("stockCode", s.symbol, "stockName", s.name, "lowerMarket", s.market));
                }
            }
            return list;
        });
        on(T + "daily-margin-trade-time/v1", r -> CLOSE_OUT);
    }

    static boolean listed(Market.Stock s) {
        return "hk".equals(s.market) && s.type == 1;
    }

    /** Adds to a listed stock's quote data its minimum margin ("bail"): one lot at the last price over the gearing. */
    static void minimum(Market.Stock s, Map<String, Object> quoteData) {
        if (listed(s)) {
            quoteData.put("bail", Market.round(s.last * LOT / GEARING));
        }
    }
}
