package stubserver;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * Daily (intraday) margin of the HK account: the stocks that can be bought on it (the stand-in's
 * HK stocks) and the time by which its positions must be closed.
 */
final class DailyMargin {

    private static final String T = "/stock-order-server/api/";

    /** Daily-margin positions are closed out from this time of the HK session on. */
    static final String CLOSE_OUT = "15:45";

    private DailyMargin() {
    }

    static void routes() {
        on(T + "daily-margin-stock-list/v1", r -> {
            List<Object> list = new ArrayList<>();
            for (Market.Stock s : Market.of("hk")) {
                if (s.type == 1) {
                    list.add(m("stockCode", s.symbol, "stockName", s.name, "lowerMarket", s.market));
                }
            }
            return list;
        });
        on(T + "daily-margin-trade-time/v1", r -> CLOSE_OUT);
    }
}
