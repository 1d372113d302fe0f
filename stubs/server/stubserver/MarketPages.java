package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.m;

/**
 * The market pages' extra answers: industry and concept sectors of each market (each led by one
 * of the market's stocks), the ETFs' categories and ranks, the US hot ETF sectors and the Stock Connect quotas of the CN page.
 */
final class MarketPages {

    /** market, sector code, name, index of the leading stock among the market's stocks. */
    private static final String[][] SECTORS = {
            {"hk", "IND0001", "Technology", "0"}, {"hk", "IND0002", "Logistics", "1"}, {"hk", "IND0003", "Utilities", "2"},
            {"hk", "IND0004", "Property", "0"}, {"hk", "IND0005", "Banks", "1"}, {"hk", "IND0006", "Healthcare", "2"},
            {"us", "IND1001", "Software", "0"}, {"us", "IND1002", "Media", "1"}, {"us", "IND1003", "Autos", "2"},
            {"us", "IND1004", "Semiconductors", "0"}, {"us", "IND1005", "Retail", "1"}, {"us", "IND1006", "Energy", "2"},
            {"hs", "IND2001", "Steel", "0"}, {"hs", "IND2002", "Banks", "1"}, {"hs", "IND2003", "Power grid", "2"},
            {"hs", "IND2004", "Coal", "0"}, {"hs", "IND2005", "Insurance", "1"}, {"hs", "IND2006", "Machinery", "2"},
    };

    /** ETF categories: market ("hs" the A shares), code, name, first-level category ("" for a first-level one). */
    private static final String[][] ETF_CATEGORIES = {
            {"us", "EBK001", "Equity", ""}, {"us", "EBK001001", "Large caps", "EBK001"}, {"us", "EBK001002", "Technology", "EBK001"},
            {"us", "EBK002", "Bonds", ""}, {"us", "EBK002001", "Treasuries", "EBK002"},
            {"hs", "EBK201", "Equity", ""}, {"hs", "EBK201001", "Broad market", "EBK201"}, {"hs", "EBK201002", "Sectors", "EBK201"},
            {"hs", "EBK202", "Bonds", ""}, {"hs", "EBK202001", "Government bonds", "EBK202"},
    };

    /** The ETFs (Market's type 2): market, symbol, first-level and second-level category, long (POS) or short (NEG). */
    private static final String[][] ETFS = {
            {"hk", "02821", "", "", "POS"}, {"hk", "07231", "", "", "POS"}, {"hk", "07331", "", "", "NEG"},
            {"us", "LCAP", "EBK001", "EBK001001", "POS"}, {"us", "TECX", "EBK001", "EBK001002", "POS"}, {"us", "TRSY", "EBK002", "EBK002001", "POS"},
            {"sh", "510301", "EBK201", "EBK201001", "POS"}, {"sz", "159916", "EBK201", "EBK201001", "POS"},
            {"sh", "512881", "EBK201", "EBK201002", "POS"}, {"sh", "511011", "EBK202", "EBK202001", "POS"},
    };

    private MarketPages() {
    }

    /** A market's sectors as rank rows, sorted by change, concepts (CONCEPT_*) listed in reverse. */
    static List<Map<String, Object>> sectors(String market, String code) {
        String mk = market == null ? "hk" : market.toLowerCase();
        List<Market.Stock> stocks = new ArrayList<>();
        for (Market.Stock s : Market.of("hs".equals(mk) ? "sh,sz" : mk)) {
            if (s.type == 1) {
                stocks.add(s);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] sec : SECTORS) {
            if (sec[0].equals(mk) && !stocks.isEmpty()) {
                Market.Stock plate = new Market.Stock(stocks.get(0).market, sec[1], sec[2], 1000 + sec[1].hashCode() % 500, Market.currencyOf(mk), 9);
                Market.Stock lead = stocks.get(Integer.parseInt(sec[3]) % stocks.size());
                Map<String, Object> info = Market.quoteInfo(plate, 1, false);
                @SuppressWarnings("unchecked")
                Map<String, Object> q = (Map<String, Object>) info.get("quote_data");
                q.put("indexData", m("rise_num", 3 + sec[1].hashCode() % 7, "fall_num", 2 + sec[2].length() % 5, "draw_num", 1,
                        "lead_stock", m("stock", Market.stockJson(lead), "price_base", Market.priceBase(lead), "now", lead.last,
                                "roc", lead.pct(), "change", lead.change())));
                q.put("sectorData", m("pe", 12.5, "pb", 1.4, "market_value", lead.amount() * 40.0, "float_value", lead.amount() * 30.0));
                out.add(info);
            }
        }
        out.sort((a, b) -> Double.compare(roc(b), roc(a)));
        if (String.valueOf(code).startsWith("CONCEPT")) {
            java.util.Collections.reverse(out);
        }
        return out;
    }

    /**
     * What an ETF rank code lists, null for any other code: the categories of the market (HOTETFFIRST_ALL the first-level
     * ones, ETFSECOND_code those under one) or its ETFs of a category (ETFFIRSTCONS_, ETFSECONDCONS_, ETF_ and its code), of
     * a side (MKTETF_POS long, _NEG short, _ALL) or of an exchange (ASHARESETF_SH, _SZ, _ALL).
     */
    static List<Market.Stock> etfRank(String market, String code) {
        String mk = market == null ? "hk" : market.toLowerCase();
        String key = code.substring(code.indexOf('_') + 1);
        List<Market.Stock> out = new ArrayList<>();
        if (code.startsWith("HOTETFFIRST_") || code.startsWith("ETFSECOND_")) {
            for (String[] c : ETF_CATEGORIES) {
                if (c[0].equals(mk) && (code.startsWith("HOTETFFIRST_") ? c[3].isEmpty() : c[3].equals(key))) {
                    out.add(new Market.Stock(mk, c[1], c[2], 1000 + c[1].hashCode() % 500, Market.currencyOf(mk), 9));
                }
            }
            return out;
        }
        boolean category = code.startsWith("ETFFIRSTCONS_") || code.startsWith("ETFSECONDCONS_") || code.startsWith("ETF_");
        if (!category && !code.startsWith("MKTETF_") && !code.startsWith("ASHARESETF_")) {
            return null;
        }
        for (String[] e : ETFS) {
            Market.Stock s = Market.get(e[0], e[1]);
            boolean in = category ? e[2].equals(key) || e[3].equals(key) : code.startsWith("MKTETF_") ? "ALL".equals(key) || e[4].equals(key)
                    : "ALL".equals(key) || e[0].equalsIgnoreCase(key);
            if (in && ("hs".equals(mk) ? "sh,sz" : mk).contains(s.market)) {
                out.add(s);
            }
        }
        return out;
    }

    private static double roc(Map<String, Object> info) {
        return (Double) ((Map<?, ?>) info.get("quote_data")).get("roc");
    }

    /** The HK stocks' net money flow today (ticks bought at the ask less those sold at the bid), in HKD. */
    private static double netInflow(Market.Stock s) {
        double net = 0;
        for (Map<String, Object> t : Market.ticks(s, 0, 240)) {
            double v = (double) t.get("price") * (long) t.get("volume");
            net += (int) t.get("direct") == 1 ? v : -v;
        }
        return Math.round(net);
    }

    /** The net inflow of an underlying's warrants of those kinds (as Warrants numbers them: 1 call, 2 put, 3 bull, 4 bear), in cents. */
    private static long netIn(Market.Stock u, int... kinds) {
        long net = 0;
        for (int kind : kinds) {
            net += Warrants.netInflow(u, kind) * 100;
        }
        return net;
    }

    private static List<Market.Stock> hkStocks() {
        List<Market.Stock> out = new ArrayList<>();
        for (Market.Stock s : Market.of("hk")) {
            if (s.type == 1) {
                out.add(s);
            }
        }
        return out;
    }

    /** A stock's quote as the derivative lists give it: prices scaled by priceBase, the change in hundredths of a percent. */
    static Map<String, Object> assetQuote(Market.Stock s) {
        int b = Market.priceBase(s);
        long scale = (long) Math.pow(10, b);
        return m("market", s.market, "symbol", s.symbol, "name", s.name, "latestPrice", Math.round(s.last * scale),
                "netchng", Math.round(s.change() * scale), "pctchng", Math.round(s.pct() * 100), "priceBase", b);
    }

    static void routes() {
        String d = "/quotes-derivative-app/api/v1/";
        // The underlyings by today's money flow, in (flow "in": net inflow first) or out; a page of count from nextPageRef.
        StubServer.on(d + "capflow-list", r -> {
            List<Market.Stock> all = hkStocks();
            boolean in = !"out".equals(r.s("flow"));
            all.sort((a, b) -> in ? Double.compare(netInflow(b), netInflow(a)) : Double.compare(netInflow(a), netInflow(b)));
            int from = (int) r.l("nextPageRef", 0), count = (int) r.l("count", 20);
            List<Object> list = new ArrayList<>();
            for (int i = Math.max(0, from); i < all.size() && list.size() < count; i++) {
                Market.Stock s = all.get(i);
                list.add(m("asset", m("market", s.market, "symbol", s.symbol, "name", s.name, "type", "cbbc".equals(r.s("type")) ? 3 : 1,
                        "publishDate", java.time.LocalDate.now().toString(), "netInflow", netInflow(s)), "top", assetQuote(s)));
            }
            int next = Math.max(0, from) + list.size();
            return m("list", list, "nextPageRef", next, "hasMore", next < all.size());
        });
        // Bull and bear signals: a stock rising past its open is a bull signal, one falling below it a bear signal.
        StubServer.on(d + "pb-signal", r -> {
            List<Object> list = new ArrayList<>();
            String type = r.s("type", "all");
            for (Market.Stock s : hkStocks()) {
                boolean bull = s.last >= s.open;
                if ((r.s("stockId") == null || r.s("stockId").equalsIgnoreCase(s.key())) && !("bull".equals(type) && !bull) && !("bear".equals(type) && bull)) {
                    Map<String, Object> q = assetQuote(s);
                    list.add(m("market", s.market, "symbol", s.symbol, "name", s.name, "signalType", bull ? 1 : 2,
                            "signalName", bull ? "Breakout above the open" : "Breakdown below the open", "unixTime", java.time.Instant.now().getEpochSecond(),
                            "price", q.get("latestPrice"), "priceBase", q.get("priceBase"), "pctchng", q.get("pctchng")));
                }
            }
            return m("list", list.subList(0, (int) Math.min(list.size(), r.l("count", 20))), "hasMore", false, "nextPageSeqNum", 0, "nextPageUnixTime", 0);
        });
        // Underlyings by the net inflow of their derivatives (in cents) in the column sortType (0 long, 1 call, 2 bull, 3 short, 4 put, 5 bear, as the
        // screen's header lists them), each kind's the sum of its warrants': calls and bulls the long side, puts and bears the short; each with its
        // derivative of the most net inflow.
        StubServer.on(d + "net-inflow-rank", r -> {
            List<Market.Stock> all = Warrants.underlyings(List.of(Warrants.CALL, Warrants.PUT, Warrants.BULL, Warrants.BEAR));
            int[] by = new int[][]{{1, 3}, {1}, {3}, {2, 4}, {2}, {4}}[(int) r.l("sortType", 0)];
            all.sort((a, b) -> r.l("direction", 1) == 1 ? Long.compare(netIn(b, by), netIn(a, by)) : Long.compare(netIn(a, by), netIn(b, by)));
            List<Object> data = new ArrayList<>();
            int from = (int) r.l("start", 0);
            for (int i = Math.max(0, from); i < all.size() && data.size() < r.l("count", 20); i++) {
                Market.Stock s = all.get(i);
                Market.Stock top = java.util.Collections.max(Warrants.of(s.market, s.symbol), java.util.Comparator.comparingDouble(Warrants.Warrant::netInflow)).stock;
                data.add(m("asset", m("market", s.market, "secuCode", s.symbol, "name", s.name, "priceBase", 2, "longPosNetIn", netIn(s, 1, 3),
                        "shortPosNetIn", netIn(s, 2, 4), "subNetIn", netIn(s, 1), "putNetIn", netIn(s, 2), "bullNetIn", netIn(s, 3), "bearNetIn", netIn(s, 4)),
                        "derivative", m("market", top.market, "symbol", top.symbol, "name", top.name)));
            }
            return m("data", data, "total", all.size());
        });
        // The HK derivatives' net inflow through today's session, a point a minute (time in ms): each warrant's as it stands then (its turnover
        // so far, in while its price is at or above the previous close, out below it), calls and bulls the long side, puts and bears the short.
        StubServer.on(d + "net-inflow-line", r -> {
            long[][] net = new long[2][240];
            for (Warrants.Warrant w : Warrants.of("hk", null)) {
                double[] p = Market.minutes(w.stock);
                for (int i = 0; i < p.length && w.kind != Warrants.INLINE; i++) {
                    net[w.kind == Warrants.CALL || w.kind == Warrants.BULL ? 0 : 1][i] += Math.round((p[i] >= w.stock.preClose ? 0.1 : -0.1) * w.stock.amount() * (i + 1) / p.length);
                }
            }
            List<Object> data = new ArrayList<>();
            for (int i = 0; i < net[0].length; i++) {
                long time = java.time.LocalDate.now().atTime(9, 30).plusMinutes(i).atZone(java.time.ZoneId.of("Asia/Hong_Kong")).toInstant().toEpochMilli();
                data.add(m("time", time, "longPosNetIn", net[0][i], "shortPosNetIn", net[1][i]));
            }
            return m("priceBase", 0, "data", data);
        });
        // Commodities: the market's stocks of each sector, shown by name.
        StubServer.on("/quotes-f10/api/v1/commodity-list", r -> {
            List<Object> list = new ArrayList<>();
            for (String[] c : new String[][]{{"hk", "CMD01", "Energy"}, {"us", "CMD02", "Metals"}}) {
                List<Object> stocks = new ArrayList<>();
                for (Market.Stock s : Market.of(c[0])) {
                    if (s.type == 1) {
                        stocks.add(m("market", s.market, "symbol", s.symbol, "showName", s.name, "price", s.last, "roc", s.change(),
                                "rorRatio", s.pct(), "priceBase", Market.priceBase(s)));
                    }
                }
                list.add(m("code", c[1], "name", c[2], "bgImage", m("white", "", "black", ""), "stocks", stocks));
            }
            return m("list", list);
        });
        String q = "/quotes-dataservice-app/api/v1/";
        StubServer.on(q + "hot-etf", r -> {
            List<Object> list = new ArrayList<>();
            if ("us".equalsIgnoreCase(r.s("market", "us"))) {
                for (String[] e : ETF_CATEGORIES) {
                    for (String[] first : ETF_CATEGORIES) {
                        if ("us".equals(e[0]) && first[0].equals(e[0]) && first[1].equals(e[3])) {
                            list.add(m("id_level_one", first[1], "level_one_name", first[2], "id_level_two_push", e[1], "level_two_name_push", e[2]));
                        }
                    }
                }
            }
            return m("list", list);
        });
        // Southbound quotas through Shanghai (HKSCSH) and Shenzhen (HKSCSZ): the day's quota less the
        // net buying of the HK stocks, in cents (priceBase 2).
        StubServer.on(q + "scm-finance-info", r -> {
            long quota = 42_000_000_000L * 100;
            List<Object> list = new ArrayList<>();
            String[] codes = {"HKSCSH", "HKSCSZ"};
            List<Market.Stock> hk = Market.of("hk");
            for (int i = 0; i < codes.length; i++) {
                long net = 0;
                for (int k = i; k < hk.size(); k += 2) {
                    Market.Stock s = hk.get(k);
                    if (s.type == 1) {
                        net += Math.round(s.amount() * s.pct());
                    }
                }
                list.add(m("code", codes[i], "posAmt", quota - net, "thresholdAmount", quota, "netTurnover", net, "priceBase", 2));
            }
            return m("list", list);
        });
    }
}
