package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.ToDoubleFunction;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * Warrants and CBBCs on the stand-in's HK stocks (/quotes-derivative/api/v1/warrant/...): each
 * stock has a call, a put, a bull and a bear from each of two issuers (the HK index a bull and a bear), with terms fixed from its
 * previous close and prices that follow its quote. The list answers a market, an underlying, a
 * filter (the app's ranges are scaled by 10000: gearing in times, premium as a fraction,
 * outstanding and implied volatility in percent, prices in HKD), a sort and a page. The market
 * pages' derivative figures (turnover, net inflows, CBBCs outstanding, underlyings) are made from them.
 */
final class Warrants {

    /** Warrant kinds as the app's filter numbers them; an inline warrant pays at expiry if its underlying is within strike..ceiling. */
    static final int CALL = 1, PUT = 2, BULL = 3, BEAR = 4, INLINE = 5;

    static final String[] ISSUERS = {"Harbour Securities", "Pearl Capital", "Victoria Bank", "Kowloon Finance"};

    /** One warrant or CBBC: its terms, and its quote as a Market.Stock (type 5). */
    static final class Warrant {
        final Market.Stock stock, underlying;
        final int kind, issuer;
        final double strike, callPrice, ratio, outstandingPct, volatilityPct, ceiling;
        final LocalDate maturity;

        Warrant(Market.Stock underlying, int kind, int issuer, int n) {
            this.underlying = underlying;
            this.kind = kind;
            this.issuer = issuer;
            Random r = Market.rnd(underlying.symbol + kind + issuer, 17);
            double s = underlying.preClose;
            int k = issuer / 2; // each kind has two issuers: the first in the money, the second out of it
            strike = Market.round(s * new double[][]{{0.92, 1.12}, {1.08, 0.88}, {0.85, 0.9}, {1.15, 1.1}, {0.9, 0.8}}[kind - 1][k]);
            callPrice = kind == BULL ? Market.round(strike * 1.03) : kind == BEAR ? Market.round(strike * 0.97) : 0;
            ceiling = kind == INLINE ? Market.round(2 * s - strike) : 0;
            ratio = k == 0 ? 10 : 100;
            maturity = LocalDate.now().plusMonths(new int[]{2, 5, 9, 15}[(kind + issuer) % 4]).withDayOfMonth(28);
            outstandingPct = Math.round(5 + r.nextDouble() * 80);
            volatilityPct = Math.round(20 + r.nextDouble() * 30);
            String code = String.format("%05d", (kind == INLINE ? 47000 : kind <= PUT ? 12000 : 56000) + (underlying.type == 6 ? 0 : Integer.parseInt(underlying.symbol) % 100 * 20) + n);
            // As HK warrants are named: issuer, underlying, kind (@C call, @P put, RC bull, RP bear, IL inline), expiry yymm.
            String name = ISSUERS[issuer].substring(0, 1) + underlying.name.toUpperCase().replace(" ", "").substring(0, 4)
                    + new String[]{"", "@C", "@P", "RC", "RP", "IL"}[kind] + maturity.getYear() % 100 + String.format("%02d", maturity.getMonthValue());
            stock = new Market.Stock("hk", code, name, value(s), "HKD", 5);
        }

        /** What the warrant is worth at underlying price s: intrinsic value per share plus time value. */
        double value(double s) {
            if (kind == INLINE) {
                return s > strike && s < ceiling ? 0.75 : 0.25; // the chance of the fixed payout of 1
            }
            double months = Math.max(1, ChronoUnit.DAYS.between(LocalDate.now(), maturity) / 30.0);
            double time = kind <= PUT ? s * volatilityPct / 100 * Math.sqrt(months / 12) * 0.4 : s * 0.01;
            double intrinsic = kind == CALL || kind == BULL ? s - strike : strike - s;
            return Math.max(0.01, Market.round(Math.max(0, intrinsic) / ratio + time / ratio));
        }

        double premiumPct() {
            double s = underlying.last, paid = stock.last * ratio;
            return Market.round((kind == CALL || kind == BULL ? strike + paid - s : s - strike + paid) / s * 100);
        }

        double gearing() {
            return Market.round(underlying.last / (stock.last * ratio));
        }

        boolean inTheMoney() {
            return kind == INLINE ? underlying.last > strike && underlying.last < ceiling
                    : kind == CALL || kind == BULL ? underlying.last > strike : underlying.last < strike;
        }

        long months() {
            return ChronoUnit.MONTHS.between(LocalDate.now(), maturity);
        }

        double netInflow() {
            return Math.round((stock.pct() >= 0 ? 1 : -1) * stock.amount() * 0.1);
        }
    }

    private static final Map<String, Warrant> ALL = new LinkedHashMap<>();

    static {
        for (Market.Stock s : Market.of("hk")) {
            if (s.type == 1 || "HSI".equals(s.symbol)) { // the HK index has bulls and bears only
                int n = 0;
                for (int kind = s.type == 1 ? CALL : BULL; kind <= BEAR; kind++) {
                    for (int issuer = (kind + 1) % 2; issuer < ISSUERS.length; issuer += 2) {
                        Warrant w = new Warrant(s, kind, issuer, n++);
                        ALL.put(w.stock.symbol, w);
                    }
                }
                if (s == Market.of("hk").get(0)) { // the first stock has an inline warrant too
                    Warrant w = new Warrant(s, INLINE, 0, 0);
                    ALL.put(w.stock.symbol, w);
                }
            }
        }
    }

    private Warrants() {
    }

    /** The warrant or CBBC of an HK code; null for any other security. */
    static Warrant get(String market, String code) {
        return "hk".equalsIgnoreCase(market) ? ALL.get(code) : null;
    }

    /** The warrants and CBBCs of an underlying stock of market and code, or of every stock (null code). */
    static List<Warrant> of(String market, String code) {
        List<Warrant> out = new ArrayList<>();
        for (Warrant w : ALL.values()) {
            if (w.underlying.market.equalsIgnoreCase(String.valueOf(market)) && (code == null || code.isEmpty() || w.underlying.symbol.equals(code))) {
                out.add(w);
            }
        }
        return out;
    }

    private static final String P = "/quotes-derivative/api/v1/warrant/";

    static void routes() {
        on(P + "issuers", r -> {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ISSUERS.length; i++) {
                list.add(m("id", i + 1, "name", ISSUERS[i]));
            }
            return m("list", list);
        });
        on(P + "list", Warrants::list);
        marketRoutes();
        on(P + "top", r -> {
            List<Warrant> all = of(r.s("market"), r.s("code"));
            Map<String, Object> top = m("cb_ad", false);
            String[] names = {"call", "put", "bull", "bear"};
            for (int kind = CALL; kind <= BEAR; kind++) {
                int k = kind;
                all.stream().filter(w -> w.kind == k).max(Comparator.comparingLong(w -> w.stock.amount())).ifPresent(w -> top.put(names[k - 1], topItem(w)));
            }
            all.stream().max(Comparator.comparingDouble(w -> w.stock.pct())).ifPresent(w -> top.put("rise", topItem(w)));
            all.stream().min(Comparator.comparingDouble(w -> w.stock.pct())).ifPresent(w -> top.put("fall", topItem(w)));
            return top;
        });
        on(P + "issuer-score", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < ISSUERS.length; i++) {
                Random rnd = Market.rnd(ISSUERS[i], 23);
                double liquidity = 60 + rnd.nextInt(40), spread = 60 + rnd.nextInt(40);
                list.add(m("name", ISSUERS[i], "score", (liquidity + spread) / 2, "liquidityScore", liquidity, "spreadScore", spread));
            }
            list.sort(Comparator.comparingDouble((Map<String, Object> x) -> (double) x.get("score")).reversed());
            return m("list", list);
        });
    }

    /** The kinds of a derivative type of the market pages: "cbbc" bulls and bears, any other calls and puts. */
    private static List<Integer> kinds(String type) {
        return "cbbc".equals(type) ? List.of(BULL, BEAR) : List.of(CALL, PUT);
    }

    /** The underlyings of the warrants of those kinds. */
    static List<Market.Stock> underlyings(List<Integer> kinds) {
        List<Market.Stock> out = new ArrayList<>();
        for (Warrant w : ALL.values()) {
            if (kinds.contains(w.kind) && !out.contains(w.underlying)) {
                out.add(w.underlying);
            }
        }
        return out;
    }

    /** The warrants of an underlying of one kind, the most traded first. */
    private static List<Warrant> of(Market.Stock u, int kind) {
        List<Warrant> out = new ArrayList<>();
        for (Warrant w : of(u.market, u.symbol)) {
            if (w.kind == kind) {
                out.add(w);
            }
        }
        out.sort(Comparator.comparingLong((Warrant w) -> w.stock.amount()).reversed());
        return out;
    }

    static long netInflow(Market.Stock u, int kind) {
        return Math.round(of(u, kind).stream().mapToDouble(Warrant::netInflow).sum());
    }

    /** Units held by investors: the issue size times the outstanding share. */
    private static long outstanding(Warrant w) {
        return Math.round(StockInfo.issued(w) * w.outstandingPct / 100);
    }

    /** A stock's next results: announced on a day its code fixes within the coming four weeks. */
    private static LocalDate resultsDay(Market.Stock u) {
        return LocalDate.now().plusDays(1 + Integer.parseInt(u.symbol) % 28);
    }

    /** The default call price band of an underlying: a tenth of its price's order of magnitude (10 for 312.40). */
    private static double band(Market.Stock u) {
        return Math.pow(10, Math.floor(Math.log10(u.last)) - 1);
    }

    /** The CBBCs of an underlying by call price band of width (in its currency): low band (scaled) to bull and bear units outstanding. */
    private static TreeMap<Long, long[]> cbbcBands(Market.Stock u, double width) {
        long scale = (long) Math.pow(10, Market.priceBase(u));
        TreeMap<Long, long[]> bands = new TreeMap<>(Comparator.reverseOrder());
        for (Warrant w : of(u.market, u.symbol)) {
            if (w.kind == BULL || w.kind == BEAR) {
                long low = Math.round(Math.floor(w.callPrice / width) * width * scale);
                bands.computeIfAbsent(low, x -> new long[2])[w.kind == BULL ? 0 : 1] += outstanding(w);
            }
        }
        return bands;
    }

    /** The market pages' derivative answers (/quotes-derivative-app/...) and the CBBC outstanding views, from the warrants and their quotes. */
    static void marketRoutes() {
        String d = "/quotes-derivative-app/api/v1/";
        on(d + "asset-list", r -> {
            List<Market.Stock> all = underlyings(kinds(r.s("type")));
            Comparator<Market.Stock> by = r.l("sortType", 1) == 0 ? Comparator.comparingDouble(s -> s.last) : Comparator.comparingDouble(Market.Stock::pct);
            all.sort(r.l("sortDirection", 1) == 0 ? by : by.reversed());
            List<Object> list = new ArrayList<>();
            all.forEach(s -> list.add(MarketPages.assetQuote(s)));
            return m("list", list);
        });
        // Stocks with results due, the soonest first: the rising pick is the most traded call (bull), the falling one the put (bear).
        on(d + "finance-top", r -> {
            List<Integer> kinds = kinds(r.s("type"));
            List<Market.Stock> all = underlyings(kinds);
            all.removeIf(u -> u.type == 6); // an index publishes no results
            all.sort(Comparator.comparing(Warrants::resultsDay));
            List<Object> list = new ArrayList<>();
            for (int i = (int) Math.max(0, r.l("from", 0)); i < all.size() && list.size() < r.l("count", 5); i++) {
                Market.Stock u = all.get(i);
                Map<String, Object> row = m("finance", m("market", u.market, "symbol", u.symbol, "name", u.name, "type", "cbbc".equals(r.s("type")) ? 2 : 1,
                        "publishDate", resultsDay(u).format(DateTimeFormatter.BASIC_ISO_DATE) + "160000000",
                        "netInflow", netInflow(u, kinds.get(0)) + netInflow(u, kinds.get(1))));
                String[] side = {"rise", "fall"};
                for (int k = 0; k < 2; k++) {
                    List<Warrant> picks = of(u, kinds.get(k));
                    if (!picks.isEmpty()) {
                        row.put(side[k], m("market", "hk", "symbol", picks.get(0).stock.symbol, "name", picks.get(0).stock.name));
                    }
                }
                list.add(row);
            }
            return m("list", list);
        });
        // The five underlying and kind pairs of the most net inflow (flow "in") or outflow, each with its most traded derivative.
        on(d + "capflow-top", r -> {
            List<Object[]> pairs = new ArrayList<>();
            for (Market.Stock u : underlyings(kinds(r.s("type")))) {
                for (int kind : kinds(r.s("type"))) {
                    pairs.add(new Object[]{u, kind, netInflow(u, kind)});
                }
            }
            Comparator<Object[]> by = Comparator.comparingLong(p -> (long) p[2]);
            pairs.sort("out".equals(r.s("flow")) ? by : by.reversed());
            List<Object> list = new ArrayList<>();
            for (Object[] p : pairs.subList(0, Math.min(5, pairs.size()))) {
                Market.Stock u = (Market.Stock) p[0];
                list.add(m("asset", m("market", u.market, "symbol", u.symbol, "name", u.name, "type", p[1], "publishDate", LocalDate.now().toString(),
                        "netInflow", p[2]), "top", MarketPages.assetQuote(of(u, (int) p[1]).get(0).stock)));
            }
            return m("list", list, "nextPageRef", 0, "hasMore", false);
        });
        on(d + "cbbc-outstanding", r -> {
            Market.Stock u = Market.get(r.s("market"), r.s("symbol"));
            long width = Math.round(band(u) * Math.pow(10, Market.priceBase(u)));
            List<Object> list = new ArrayList<>();
            cbbcBands(u, band(u)).forEach((low, units) -> list.add(m("priceLow", low, "priceHigh", low + width, "bullOutstanding", units[0], "bearOutstanding", units[1])));
            return m("list", list, "priceBase", Market.priceBase(u), "index", u.type == 6);
        });
        // Turnover and net inflow of the market's warrants (calls, puts and inline warrants) and CBBCs today, in whole units of its currency.
        on(d + "warrant-amount", r -> {
            long[] amount = new long[2];
            for (Warrant w : of(r.s("market"), null)) {
                amount[w.kind == BULL || w.kind == BEAR ? 1 : 0] += w.stock.amount();
            }
            long stocks = Market.of(r.s("market")).stream().filter(s -> s.type != 6).mapToLong(Market.Stock::amount).sum();
            return m("priceBase", 0, "time", Market.stamp(LocalDateTime.now()), "marketAmount", stocks + amount[0] + amount[1],
                    "warrantAmount", amount[0], "cbbcAmount", amount[1]);
        });
        on(d + "warrant-capflow", r -> {
            long[] net = new long[INLINE + 1];
            for (Warrant w : of(r.s("market"), null)) {
                net[w.kind] += Math.round(w.netInflow());
            }
            return m("priceBase", 0, "time", Market.stamp(LocalDateTime.now()), "callNetIn", net[CALL], "putNetIn", net[PUT], "bullNetIn", net[BULL], "bearNetIn", net[BEAR]);
        });
        String c = "/quotes-derivative/api/v1/cbbc/";
        // Band widths of a half, one and two default bands; the data are taken at each of the last five sessions' close, the newest first.
        on(c + "outstanding-range", r -> {
            Market.Stock u = Market.get(r.s("market"), r.s("code"));
            long scale = (long) Math.pow(10, Market.priceBase(u));
            List<Long> dates = new ArrayList<>();
            for (LocalDate day = LocalDate.now(); dates.size() < 5; day = day.minusDays(1)) {
                if (day.getDayOfWeek().getValue() < 6) {
                    dates.add(Market.stamp(day.atTime(16, 0)));
                }
            }
            return m("range", List.of(Math.round(band(u) * scale / 2), Math.round(band(u) * scale), Math.round(band(u) * scale * 2)),
                    "date", dates, "priceBase", Market.priceBase(u));
        });
        on(c + "outstanding", r -> {
            Market.Stock u = Market.get(r.s("market"), r.s("code"));
            long scale = (long) Math.pow(10, Market.priceBase(u));
            double width = r.d("price", 0) > 0 ? r.d("price", 0) : band(u);
            TreeMap<Long, long[]> bands = cbbcBands(u, width);
            long[] total = new long[2];
            bands.values().forEach(units -> {
                total[0] += units[0];
                total[1] += units[1];
            });
            List<Object> bull = new ArrayList<>(), bear = new ArrayList<>();
            bands.forEach((low, units) -> {
                for (int k = 0; k < 2; k++) {
                    if (units[k] > 0) {
                        (k == 0 ? bull : bear).add(m("callPutFlag", k == 0 ? BULL : BEAR, "prcLower", low, "prcUpper", low + Math.round(width * scale),
                                "outstanding", units[k], "ratio", Market.round(units[k] * 100.0 / total[k])));
                    }
                }
            });
            long all = Math.max(1, total[0] + total[1]);
            return m("bullCell", bull, "bearCell", bear, "bullRatio", Market.round(total[0] * 100.0 / all), "bearRatio", Market.round(total[1] * 100.0 / all),
                    "priceBase", Market.priceBase(u), "close", String.valueOf(u.last),
                    "bullAndBearRate", total[1] == 0 ? "--" : String.valueOf(Market.round((double) total[0] / total[1])));
        });
    }

    private static Map<String, Object> topItem(Warrant w) {
        return m("code", w.stock.symbol, "name", w.stock.name, "roc", w.stock.pct(), "leverage_ratio", w.gearing());
    }

    /** The request's sort types: 1 price, 2 change, 3 code, 4 turnover, 5 volume, 6 premium, 7 gearing, 8 outstanding, 9 maturity, 21 net inflow. */
    private static ToDoubleFunction<Warrant> sortKey(int type) {
        switch (type) {
            case 1: return w -> w.stock.last;
            case 2: return w -> w.stock.pct();
            case 3: return w -> Double.parseDouble(w.stock.symbol);
            case 5: return w -> w.stock.volume;
            case 6: return Warrant::premiumPct;
            case 7: return Warrant::gearing;
            case 8: return w -> w.outstandingPct;
            case 9: return w -> w.maturity.toEpochDay();
            case 21: return Warrant::netInflow;
            default: return w -> w.stock.amount();
        }
    }

    private static Object list(StubServer.Req r) {
        JsonObject filter = r.obj().has("filter") && r.obj().get("filter").isJsonObject() ? r.obj().getAsJsonObject("filter") : new JsonObject();
        List<Warrant> hits = new ArrayList<>();
        for (Warrant w : of(r.s("market", "hk"), r.s("security_code"))) {
            if (in(filter, "issuer", w.issuer + 1) && in(filter, "type", w.kind) && expires(filter, w.months())
                    && (!filter.has("moneyness") || filter.get("moneyness").getAsInt() == 0 || (filter.get("moneyness").getAsInt() == 1) == w.inTheMoney())
                    && range(filter, "leverage_ratio", w.gearing()) && range(filter, "premium", w.premiumPct() / 100)
                    && range(filter, "outstanding_ratio", w.outstandingPct) && range(filter, "strike_price", w.strike)
                    && range(filter, "exchange_ratio", w.ratio) && range(filter, "call_price", w.callPrice)
                    && range(filter, "implied_volatility", w.volatilityPct)) {
                hits.add(w);
            }
        }
        Comparator<Warrant> by = Comparator.comparingDouble(sortKey((int) r.l("sort_type", 4)));
        hits.sort(r.l("sort_direction", 1) == 0 ? by : by.reversed());
        List<Object> page = new ArrayList<>();
        int from = (int) Math.max(0, r.l("from", 0));
        for (int i = from; i < hits.size() && page.size() < r.l("count", 30); i++) {
            Warrant w = hits.get(i);
            page.add(m("code", w.stock.symbol, "name", w.stock.name, "price", w.stock.last, "roc", w.stock.pct(), "amount", w.stock.amount(),
                    "volume", w.stock.volume, "premium", w.premiumPct(), "leverage_ratio", w.gearing(), "outstanding_ratio", w.outstandingPct,
                    "maturity_date", w.maturity.toString(), "net_inflow", w.netInflow()));
        }
        return m("total", hits.size(), "warrants", page);
    }

    /** A list condition (issuer ids, kinds): empty or absent takes all. */
    private static boolean in(JsonObject filter, String key, int value) {
        if (!filter.has(key) || !filter.get(key).isJsonArray() || filter.getAsJsonArray(key).size() == 0) {
            return true;
        }
        for (JsonElement e : filter.getAsJsonArray(key)) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    /** Months to expiry within one of the chosen low..up ranges (up 0: no upper bound). */
    private static boolean expires(JsonObject filter, long months) {
        if (!filter.has("to_expire_date") || !filter.get("to_expire_date").isJsonArray() || filter.getAsJsonArray("to_expire_date").size() == 0) {
            return true;
        }
        for (JsonElement e : filter.getAsJsonArray("to_expire_date")) {
            long low = e.getAsJsonObject().get("low").getAsLong(), up = e.getAsJsonObject().get("up").getAsLong();
            if (months >= low && (up == 0 || months < up)) {
                return true;
            }
        }
        return false;
    }

    /** A value within a range scaled by 10000 (up 0: no upper bound); no range takes all. */
    private static boolean range(JsonObject filter, String key, double value) {
        if (!filter.has(key) || !filter.get(key).isJsonObject()) {
            return true;
        }
        JsonObject c = filter.getAsJsonObject(key);
        double scaled = value * 10000, low = c.get("low").getAsDouble(), up = c.get("up").getAsDouble();
        return scaled >= low && (up == 0 || scaled < up);
    }
}
