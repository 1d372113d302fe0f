package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.Function;

import static stubserver.StubServer.m;

/**
 * The stand-in's reference data: a few stocks, ETFs and indexes of the HK, US and CN markets, each with
 * a fixed previous close, and the quotes, K-lines, time-sharing points and ticks derived from it
 * by a random walk seeded with its code, so that every call answers the same figures; one A share
 * and two US stocks are listed in HK too, their quotes naming the other line.
 */
final class Market {

    /** market, symbol, name, previous close, currency, type (1 stock, 2 ETF, 6 index). */
    private static final String[][] LIST = {
            {"hk", "08801", "Harbour Tech", "312.40", "HKD", "1"},
            {"hk", "08802", "Pearl Logistics", "45.85", "HKD", "1"},
            {"hk", "08803", "Kowloon Power", "18.62", "HKD", "1"},
            {"hk", "HSI", "HK Index", "19250.30", "HKD", "6"},
            {"hk", "HSCEI", "HK China Index", "6840.12", "HKD", "6"},
            {"us", "ACME", "Acme Corp", "182.30", "USD", "1"},
            {"us", "GLBX", "Globex Inc", "64.15", "USD", "1"},
            {"us", "NOVA", "Nova Motors", "23.48", "USD", "1"},
            {"us", ".SPX", "US 500 Index", "5120.44", "USD", "6"},
            {"us", ".DJI", "US 30 Index", "38900.12", "USD", "6"},
            {"us", ".IXIC", "US Tech Index", "16250.80", "USD", "6"},
            {"sh", "600901", "Yangtze Steel", "6.82", "CNY", "1"},
            {"sh", "600902", "Eastern Bank", "11.37", "CNY", "1"},
            {"sz", "000902", "Pearl River Grid", "24.90", "CNY", "1"},
            {"sh", "000001", "SH Composite", "3080.25", "CNY", "6"},
            {"sz", "399001", "SZ Component", "9520.66", "CNY", "6"},
            {"sz", "399006", "ChiNext Index", "1850.47", "CNY", "6"},
            {"hk", "02821", "HK Tracker ETF", "24.60", "HKD", "2"},
            {"hk", "07231", "HK Index 2x Long", "8.15", "HKD", "2"},
            {"hk", "07331", "HK Index 1x Short", "5.42", "HKD", "2"},
            {"us", "LCAP", "Large Cap Index ETF", "512.30", "USD", "2"},
            {"us", "TECX", "Tech Select ETF", "205.40", "USD", "2"},
            {"us", "TRSY", "Treasury Bond ETF", "92.15", "USD", "2"},
            {"sh", "510301", "CSI 300 ETF", "3.86", "CNY", "2"},
            {"sz", "159916", "ChiNext ETF", "2.11", "CNY", "2"},
            {"sh", "512881", "Brokers ETF", "1.02", "CNY", "2"},
            {"sh", "511011", "Treasury ETF", "128.40", "CNY", "2"},
    };

    static final Map<String, Stock> STOCKS = new LinkedHashMap<>();

    static {
        for (String[] s : LIST) {
            STOCKS.put(s[0] + s[1], new Stock(s[0], s[1], s[2], Double.parseDouble(s[3]), s[4], Integer.parseInt(s[5])));
        }
    }

    private Market() {
    }

    /** One instrument: its reference figures and today's quote, fixed for the day. */
    static final class Stock {
        final String market, symbol, name, currency;
        final int type;
        final double preClose, open, high, low, last;
        final long volume;

        Stock(String market, String symbol, String name, double preClose, String currency, int type) {
            this(market, symbol, name, preClose, currency, type, Double.NaN, -1);
        }

        /** With the last price and volume given (an option, as Options prices it); NaN and -1 take the walk's. */
        Stock(String market, String symbol, String name, double preClose, String currency, int type, double last, long volume) {
            this.market = market;
            this.symbol = symbol;
            this.name = name;
            this.currency = currency;
            this.type = type;
            this.preClose = preClose;
            Random r = rnd(symbol, LocalDate.now().toEpochDay());
            open = round(preClose * (1 + (r.nextDouble() - 0.5) * 0.02));
            double walk = round(preClose * (1 + (r.nextDouble() - 0.5) * 0.08));
            this.last = Double.isNaN(last) ? walk : last;
            high = round(Math.max(open, this.last) * (1 + r.nextDouble() * 0.01));
            low = round(Math.min(open, this.last) * (1 - r.nextDouble() * 0.01));
            long walked = 100_000L + r.nextInt(9_000_000);
            this.volume = volume < 0 ? walked : volume;
        }

        double change() {
            return round(last - preClose);
        }

        double pct() {
            return Math.round((last - preClose) / preClose * 10000) / 100.0;
        }

        /** The day's turnover: what its ticks traded, each at its price. */
        long amount() {
            double[] p = minutes(this);
            long[] v = tickVolumes(this);
            double amount = 0;
            for (int i = 0; i < p.length; i++) {
                amount += p[i] * v[i];
            }
            return Math.round(amount);
        }

        String key() {
            return market + symbol;
        }
    }

    /** The instrument of a market and code; a code not in the list gets figures of its own. */
    static Stock get(String market, String symbol) {
        if (symbol == null || symbol.isEmpty()) {
            throw new StubServer.Fail(400100, "a security (market and symbol) is required");
        }
        String mk = market == null ? "hk" : market.toLowerCase();
        Stock s = STOCKS.get(mk + symbol);
        if (s == null && Warrants.get(mk, symbol) != null) {
            s = Warrants.get(mk, symbol).stock;
        } else if (s == null && PLATES.containsKey(mk + symbol)) {
            s = PLATES.get(mk + symbol);
        } else if (s == null && Options.stock(mk, symbol) != null) {
            s = Options.stock(mk, symbol);
        } else if (s == null) {
            Random r = rnd(mk + symbol, 0);
            s = new Stock(mk, symbol, symbol, round(5 + r.nextDouble() * 200), currencyOf(mk), 1);
        }
        return s;
    }

    static List<Stock> of(String market) {
        List<Stock> out = new ArrayList<>();
        for (Stock s : STOCKS.values()) {
            if (market == null || market.isEmpty() || market.contains(s.market)) {
                out.add(s);
            }
        }
        return out;
    }

    static String currencyOf(String market) {
        return "us".equals(market) ? "USD" : "hk".equals(market) ? "HKD" : "CNY";
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Decimals of a market's prices. */
    static int priceBase(Stock s) {
        return "hk".equals(s.market) ? 3 : 2;
    }

    static Random rnd(String seed, long salt) {
        return new Random(seed.hashCode() * 31L + salt);
    }

    /** Time as the quote servers write it: yyyyMMddHHmmss as a number. */
    static long stamp(LocalDateTime t) {
        return Long.parseLong(t.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
    }

    /** Daily bars ending today, oldest first: a walk back from the previous close. */
    static List<double[]> dailyBars(Stock s, int count) {
        List<double[]> bars = new ArrayList<>();
        Random r = rnd(s.symbol, 7);
        double close = s.preClose;
        for (int i = 1; i < count; i++) {
            double open = round(close * (1 + (r.nextDouble() - 0.5) * 0.03));
            double high = round(Math.max(open, close) * (1 + r.nextDouble() * 0.01));
            double low = round(Math.min(open, close) * (1 - r.nextDouble() * 0.01));
            bars.add(0, new double[]{open, high, low, close, 50_000 + r.nextInt(5_000_000)});
            close = round(open * (1 + (r.nextDouble() - 0.5) * 0.02));
        }
        bars.add(new double[]{s.open, s.high, s.low, s.last, s.volume});
        return bars;
    }

    /** Minute prices of today's session (240 points), from the open to the last price. */
    static double[] minutes(Stock s) {
        int n = 240;
        double[] p = new double[n];
        Random r = rnd(s.symbol, 11);
        for (int i = 0; i < n; i++) {
            double t = i / (double) (n - 1);
            p[i] = s.open + (s.last - s.open) * t + (r.nextDouble() - 0.5) * (s.high - s.low) * 0.5 * Math.sin(Math.PI * t);
            p[i] = round(Math.min(s.high, Math.max(s.low, p[i])));
        }
        return p;
    }

    /** Time of today's i-th session minute from 09:30 (each market in its own clock); A shares break 11:30-13:00. */
    static long minuteTime(Stock s, int i) {
        int lunch = ("sh".equals(s.market) || "sz".equals(s.market)) && i >= 120 ? 90 : 0;
        return stamp(LocalDate.now().atTime(LocalTime.of(9, 30)).plusMinutes(i + lunch));
    }

    private static final String Q = "/quotes-dataservice-app/api/";

    static void routes() {
        StubServer.on("/config-manager/api/get-global-setting/v1", r -> m("quoteResendFreq", 3,
                "delayQuoteRealtimeFreq", 15, "rankPallFreq", 5, "marketRankRefreshFreq", 5, "trendFreq", 60,
                "timeSharingFreq", 5, "monitorOptStockFreq", 5, "marketStatusFreq", 10, "currencyFreq", 5, "optStockMax", 500));
        StubServer.on(Q + "v3/detail", r -> {
            List<Object> list = new ArrayList<>();
            int level = (int) r.l("level", 1);
            for (Stock s : secuIds(r)) {
                list.add(quoteInfo(s, level, !"rt".equals(r.s("type"))));
            }
            return m("list", list);
        });
        StubServer.on(Q + "v2-2/info", r -> {
            List<Object> list = new ArrayList<>();
            for (Stock s : secuIds(r)) {
                list.add(stockJson(s));
            }
            return m("list", list);
        });
        StubServer.on(Q + "v2-1/status", r -> {
            List<Object> list = new ArrayList<>();
            for (Stock s : secuIds(r)) {
                list.add(m("market", s.market, "symbol", s.symbol, "trading_status", 0));
            }
            return m("list", list);
        });
        StubServer.on(Q + "v3/kline", r -> {
            Stock s = get(r.s("market"), r.s("symbol"));
            List<Object> list = new ArrayList<>();
            // The type's code (tuz.KlineType): 8 weekly and 9 monthly bars, made from the daily bars of their days; else daily (7)
            int count = (int) Math.min(1000, Math.max(1, r.l("count", 200))), per = "8".equals(r.s("type")) ? 5 : "9".equals(r.s("type")) ? 22 : 1;
            List<double[]> bars = dailyBars(s, per == 1 ? count : (count + 1) * per);
            List<LocalDate> days = new ArrayList<>();
            for (LocalDate d = LocalDate.now(); days.size() < bars.size(); d = d.minusDays(1)) {
                if (d.getDayOfWeek().getValue() < 6 || d.equals(LocalDate.now())) {
                    days.add(0, d);
                }
            }
            // The stock's capital actions in these days (StockInfo.actions, as profile-detail answers them): the walk is the bars
            // adjusted forward (direction 1, the latest as traded); as traded (0) a bar is divided by the factors of the actions
            // after it (a dividend's: the close before it, less the dividend, over that close as traded; the split's: 1/2),
            // adjusted backward (2, the earliest as traded) by all of them.
            TreeMap<LocalDate, Double> actions = StockInfo.actions(s);
            double[] after = new double[bars.size()];
            double all = 1;
            for (int i = bars.size() - 1; i >= 0; i--) {
                for (double cash : i + 1 < days.size() ? actions.subMap(days.get(i), false, days.get(i + 1), true).values() : List.<Double>of()) {
                    all *= cash == 0 ? 0.5 : bars.get(i)[3] / all / (bars.get(i)[3] / all + cash);
                }
                after[i] = all;
            }
            for (int i = 0, direction = (int) r.l("direction", 1); i < bars.size(); i++) {
                for (int k = 0; k < 4; k++) {
                    bars.get(i)[k] = round(bars.get(i)[k] / (direction == 0 ? after[i] : direction == 2 ? all : 1));
                }
            }
            Function<LocalDate, Object> period = per == 5 ? d -> d.with(DayOfWeek.MONDAY) : per == 22 ? YearMonth::from : d -> d;
            List<double[]> periods = new ArrayList<>(); // open, high, low, close, volume, amount, last day (epoch day)
            for (int i = 0; i < bars.size(); i++) {
                double[] b = bars.get(i), last = periods.isEmpty() ? null : periods.get(periods.size() - 1);
                LocalDate day = days.get(i);
                if (last != null && period.apply(LocalDate.ofEpochDay((long) last[6])).equals(period.apply(day))) {
                    last[1] = Math.max(last[1], b[1]);
                    last[2] = Math.min(last[2], b[2]);
                    last[3] = b[3];
                    last[4] += b[4];
                    last[5] += Math.round(b[4] * b[3]);
                    last[6] = day.toEpochDay();
                } else {
                    periods.add(new double[]{b[0], b[1], b[2], b[3], b[4], Math.round(b[4] * b[3]), day.toEpochDay()});
                }
            }
            double pclose = 0;
            for (int i = 0; i < periods.size(); i++) {
                double[] b = periods.get(i);
                if (i >= periods.size() - count) {
                    list.add(m("time", stamp(LocalDate.ofEpochDay((long) b[6]).atStartOfDay()), "open", b[0], "high", b[1], "low", b[2],
                            "close", b[3], "pclose", pclose, "volume", (long) b[4], "amount", (long) b[5],
                            "roc", pclose == 0 ? 0 : Math.round((b[3] - pclose) / pclose * 10000) / 100.0));
                }
                pclose = b[3];
            }
            return m("market", s.market, "code", s.symbol, "price_base", priceBase(s), "list", list);
        });
        StubServer.on(Q + "v3/timesharing", r -> {
            Stock s = get(r.s("market"), r.s("symbol"));
            List<Object> list = timeSharing(s);
            long day = r.l("date", 0) / 1000000; // a K-line day (yyyyMMddHHmmss): its minutes carry that date
            for (Object o : day > 0 ? list : List.of()) {
                ((Map<String, Object>) o).put("time", day * 1000000 + (long) ((Map<String, Object>) o).get("time") % 1000000);
            }
            return m("price_base", priceBase(s), "list", list);
        });
        StubServer.on(Q + "v3-1/timesharing", r -> {
            Stock s = get(r.s("market"), r.s("symbol"));
            // The days asked for (up to 5), oldest first: an earlier day walks its daily bar's previous close to its close.
            int n = (int) Math.max(1, Math.min(5, r.l("days", 1)));
            List<double[]> bars = dailyBars(s, n + 1);
            List<Object> days = new ArrayList<>();
            LocalDate day = LocalDate.now();
            for (int k = 0; k < n; k++) {
                if (k > 0) {
                    do {
                        day = day.minusDays(1);
                    } while (day.getDayOfWeek().getValue() > 5);
                }
                double[] bar = bars.get(n - k);
                Stock d = k == 0 ? s : new Stock(s.market, s.symbol, s.name, bars.get(n - k - 1)[3], s.currency, s.type, bar[3], (long) bar[4]);
                long date = Long.parseLong(day.format(DateTimeFormatter.BASIC_ISO_DATE));
                List<Object> list = timeSharing(d);
                for (Object o : list) {
                    ((Map<String, Object>) o).put("time", date * 1000000 + (long) ((Map<String, Object>) o).get("time") % 1000000);
                }
                days.add(0, list);
            }
            return m("price_base", priceBase(s), "days", days);
        });
        StubServer.on(Q + "v3/batchtimesharing", r -> {
            Map<String, Object> infos = new LinkedHashMap<>();
            for (Stock s : secuIds(r)) {
                infos.put(s.key(), timeSharing(s));
            }
            return m("dataInfos", infos);
        });
        StubServer.on(Q + "v3/tick", r -> {
            Stock s = get(r.s("market"), r.s("symbol"));
            return m("price_base", priceBase(s), "list", ticks(s, r.l("start", 0), (int) r.l("count", 50)));
        });
        StubServer.on(Q + "v3-1/tick", r -> {
            JsonObject id = r.obj().has("id") ? r.obj().getAsJsonObject("id") : new JsonObject();
            Stock s = get(str(id, "market"), str(id, "symbol"));
            JsonObject page = r.obj().has("pageCtx") ? r.obj().getAsJsonObject("pageCtx") : null;
            long from = page == null || !page.has("seq") ? 0 : page.get("seq").getAsLong();
            List<Map<String, Object>> list = ticks(s, from, (int) r.l("count", 50));
            long next = list.isEmpty() ? from : (long) list.get(list.size() - 1).get("seqId") + 1;
            return m("market", s.market, "tradeTime", stamp(LocalDateTime.now()), "startSeqId", next, "pageSession", 0, "list", list);
        });
        StubServer.on(Q + "v1/statisticdays", r -> {
            List<Long> days = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                days.add(Long.parseLong(LocalDate.now().minusDays(i).format(DateTimeFormatter.BASIC_ISO_DATE)));
            }
            return m("list", days);
        });
        StubServer.on(Q + "v2-2/rank", r -> {
            List<Object> out = new ArrayList<>();
            JsonArray codes = r.obj().has("codelist") ? r.obj().getAsJsonArray("codelist") : new JsonArray();
            for (JsonElement e : codes) {
                out.add(rank(e.getAsJsonObject()));
            }
            return m("list", out);
        });
        StubServer.Route search = r -> {
            String q = r.s("q", "").toLowerCase();
            String mkts = r.s("mkts", "");
            List<Object> list = new ArrayList<>();
            List<Stock> held = new ArrayList<>(STOCKS.values()); // its stocks, indices and ETFs, and its warrants
            Warrants.of("hk", null).forEach(w -> held.add(w.stock));
            for (Stock s : held) {
                if ((mkts.isEmpty() || mkts.contains(s.market)) && (s.symbol.toLowerCase().contains(q) || s.name.toLowerCase().contains(q))) {
                    list.add(stockJson(s));
                }
            }
            int from = (int) Math.min(list.size(), r.l("from", 0));
            int size = (int) r.l("size", 20);
            return m("total", list.size(), "list", list.subList(from, Math.min(list.size(), from + size)));
        };
        StubServer.on("/quotes-search/api/v3/stocks", search);
        StubServer.on("/quotes-search/api/v4-2/stocks", search);
        StubServer.Route top = r -> {
            List<Object> list = new ArrayList<>();
            for (Stock s : STOCKS.values()) {
                if (s.type == 1) {
                    list.add(stockJson(s));
                }
            }
            return m("total", list.size(), "list", list);
        };
        StubServer.on("/quotes-marketing/api/v2/search/top", top);
        StubServer.on("/quotes-search/api/v2-2/top", top);
        StubServer.on("/quotes-search/api/v2-3/top", top);
        StubServer.on("/quotes-authcheck/api/v1/reset", r -> null);
        StubServer.on(Q + "v2-2/capflow", r -> {
            Stock s = byId(r.s("id"));
            List<Object> list = new ArrayList<>();
            double net = 0;
            for (Map<String, Object> t : ticks(s, 0, 240)) {
                net += flow(t);
                list.add(m("time", t.get("time"), "netin", Math.round(net)));
            }
            return m("list", list);
        });
        StubServer.on(Q + "v2-2/mincapflow", r -> {
            double[] f = new double[6];
            Stock s = byId(r.s("id"));
            long mean = Math.max(1, s.volume / 240); // big from 1.2 times the day's mean tick, mid from 0.4 times
            for (Map<String, Object> t : ticks(s, 0, 240)) {
                double v = flow(t);
                long size = (long) t.get("volume");
                int k = size >= mean * 6 / 5 ? 0 : size >= mean * 2 / 5 ? 2 : 4;
                f[v > 0 ? k : k + 1] += Math.abs(v);
            }
            double in = f[0] + f[2] + f[4], out = f[1] + f[3] + f[5];
            return m("data", m("in", Math.round(in), "out", Math.round(out), "netin", Math.round(in - out), "bin", Math.round(f[0]),
                    "bout", Math.round(f[1]), "min", Math.round(f[2]), "mout", Math.round(f[3]), "sin", Math.round(f[4]), "sout", Math.round(f[5])));
        });
        StubServer.on(Q + "v1/statistic", r -> {
            Stock s = get(r.s("market"), r.s("symbol"));
            Map<Double, long[]> byPrice = new TreeMap<>(Comparator.reverseOrder());
            long bid = 0, ask = 0, all = 0;
            for (Map<String, Object> t : ticks(s, 0, 240)) {
                long v = (long) t.get("volume");
                if (r.l("bidOrAskType", 0) != 0 && r.l("bidOrAskType", 0) != (int) t.get("direct")) {
                    continue;
                }
                long[] row = byPrice.computeIfAbsent((Double) t.get("price"), x -> new long[2]);
                row[(int) t.get("direct") == 1 ? 0 : 1] += v;
                all += v;
                if ((int) t.get("direct") == 1) {
                    bid += v;
                } else if ((int) t.get("direct") == 2) {
                    ask += v;
                }
            }
            List<Object> rows = new ArrayList<>();
            byPrice.forEach((price, row) -> rows.add(m("tradePrice", price, "volume", row[0] + row[1], "bidSize", row[0], "askSize", row[1])));
            return m("data", m("latestTime", stamp(LocalDateTime.now()), "totalBidCount", bid, "totalAskCount", ask,
                    "totalBothCount", all - bid - ask, "priceData", rows));
        });
        StubServer.on(Q + "v1/depthorderbook", r -> {
            Stock s = get(r.s("market"), r.s("symbol"));
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> l : book(s, 60)) {
                rows.add(m("priceBase", priceBase(s), "bid", m("price", l.get("bid_price"), "size", l.get("bid_size"), "orderCount", l.get("bid_order_count")),
                        "ask", m("price", l.get("ask_price"), "size", l.get("ask_size"), "orderCount", l.get("ask_order_count"))));
            }
            return m("book", m("priceBase", priceBase(s), "lorreRelList", rows));
        });
        StubServer.on(Q + "v1/depthchart", r -> {
            Stock s = get(r.s("market"), r.s("symbol"));
            List<Object> rows = new ArrayList<>();
            long bid = 0, ask = 0;
            List<Map<String, Object>> levels = book(s, 5);
            for (Map<String, Object> l : levels) {
                bid += (long) l.get("bid_size");
                rows.add(0, m("price", l.get("bid_price"), "bidVolume", bid, "askVolume", 0));
            }
            for (Map<String, Object> l : levels) {
                ask += (long) l.get("ask_size");
                rows.add(m("price", l.get("ask_price"), "bidVolume", 0, "askVolume", ask));
            }
            return m("chart", m("priceBase", priceBase(s), "depthDataList", rows));
        });
        StubServer.on(Q + "v1/statisticexchange", r -> {
            Stock s = get(r.s("market"), r.s("symbol"));
            String[] venues = {"NASDAQ", "NYSE", "ARCA", "CBOE", "OTHER"};
            Random rnd = rnd(s.symbol, 5);
            // Each of the day's deals (its ticks) went through one venue; ratios are shares of the day's (0.25 for 25%).
            long[] volume = new long[venues.length], deals = new long[venues.length];
            double[] turnover = new double[venues.length];
            long allVolume = 0;
            double allTurnover = 0;
            for (Map<String, Object> t : ticks(s, 0, 240)) {
                int k = rnd.nextInt(venues.length);
                long v = (long) t.get("volume");
                double amount = v * (double) t.get("price");
                volume[k] += v;
                turnover[k] += amount;
                deals[k]++;
                allVolume += v;
                allTurnover += amount;
            }
            List<Object> rows = new ArrayList<>();
            for (int i = 0; i < venues.length; i++) {
                rows.add(m("exchange", venues[i], "volume", volume[i], "volumeRatio", (double) volume[i] / allVolume,
                        "turnover", Math.round(turnover[i]), "turnoverRatio", turnover[i] / allTurnover,
                        "dealCount", deals[i], "avgPrice", round(turnover[i] / volume[i]), "avgVolume", round((double) volume[i] / deals[i])));
            }
            // Its reader parses yyyyMMddHHmmssSSS: the stamp with milliseconds.
            return m("data", m("latestTime", stamp(LocalDateTime.now()) * 1000, "exchangeData", rows));
        });
        StubServer.on(Q + "v1/optionchain", Options::chain);
        // Answers whose response classes hold no fields: nothing to report for these securities.
        for (String p : new String[]{Q + "v2-2/extquote", Q + "v1/optionaggregate", Q + "v2/hkkline",
                Q + "v2-2/hktimesharing", "/quotes-userservice/api/v1/klineorder", "/quotes-basic-service/api/v1/hk/temp-code",
                "/zt-channel-apiserver/api/v1/check-right"}) {
            StubServer.on(p, r -> m());
        }
        StubServer.on("/quotes-f10/api/v1/ashare/profile", r -> {
            Stock s = byId(r.s("id"));
            Map<String, Object> profile = m("compName", s.name, "compBrief", s.name + " is listed in " + s.market.toUpperCase() + ".",
                    "listedDate", "20010618");
            List<Object> conception = new ArrayList<>();
            // Its industry and concepts are the plates holding it; their changes in hundredths of a percent.
            for (Stock p : plates(s, "industry")) {
                profile.putAll(m("industryCode", p.symbol, "industryName", p.name, "industryPctchng", Math.round(p.pct() * 100), "platCode", p.symbol));
            }
            for (Stock p : plates(s, "concept")) {
                conception.add(m("conceptionCode", p.symbol, "conceptionName", p.name, "conceptionPctchng", Math.round(p.pct() * 100), "platCode", p.symbol));
            }
            return m("profile", profile, "conception", conception, "maincompbus", List.of(), "maincomparea", List.of());
        });
        StubServer.on("/quotes-f10/api/v1/ashare/dividend", r -> m("list", List.of()));
        StubServer.on("/quotes-dataservice-app/api/v1/greylist", r -> m("list", List.of()));
        StubServer.on(Q + "v1/optiondate", Options::dates);
        StubServer.on("/zt-channel-apiserver/api/v1/get_history_signal_by_stock", r -> m("list", List.of()));
        StubServer.on("/quotes-userservice/api/v1/events", r -> m("listBeans", List.of()));
    }

    /** A-share plates (type 9, quoted in market sh): code, name, previous close, kind, and the A shares each holds. */
    private static final String[][] PLATE_LIST = {
            {"BK0901", "Heavy Industry", "1286.40", "industry", "sh600901,sz000902"},
            {"BK0902", "Yangtze River Delta", "968.20", "concept", "sh600901,sh600902"},
    };

    static final Map<String, Stock> PLATES = new LinkedHashMap<>();

    static {
        for (String[] p : PLATE_LIST) {
            PLATES.put("sh" + p[0], new Stock("sh", p[0], p[1], Double.parseDouble(p[2]), "CNY", 9));
        }
    }

    /** The A shares of a plate (market and code); null for a code that names no plate. */
    static List<Stock> members(String market, String code) {
        for (String[] p : PLATE_LIST) {
            if (("sh" + p[0]).equals(market + code)) {
                List<Stock> out = new ArrayList<>();
                for (String key : p[4].split(",")) {
                    out.add(STOCKS.get(key));
                }
                return out;
            }
        }
        return null;
    }

    /** The plates of a kind (industry, concept) that hold a stock. */
    static List<Stock> plates(Stock s, String kind) {
        List<Stock> out = new ArrayList<>();
        for (String[] p : PLATE_LIST) {
            if (p[3].equals(kind) && List.of(p[4].split(",")).contains(s.key())) {
                out.add(PLATES.get("sh" + p[0]));
            }
        }
        return out;
    }

    /** Fields the stock picker filters and sorts by. */
    private static final String[][] PICK = {{"price", "Price"}, {"pctchng", "Change %"}, {"volume", "Volume"}, {"amount", "Turnover"}};

    private static double pickValue(Stock s, String key) {
        switch (key) {
            case "price":
                return s.last;
            case "pctchng":
                return s.pct();
            case "volume":
                return s.volume;
            default:
                return s.amount();
        }
    }

    /** The stock picker's conditions: the range (board) and a range condition per field. */
    static Map<String, Object> pickerItems() {
        List<Object> items = new ArrayList<>();
        for (String[] f : PICK) {
            items.add(m("key", f[0], "name", f[1], "queryType", 1, "unitType", 1,
                    "queryValueList", List.of(m("list", List.of(m("key", f[0], "name", f[1]))))));
        }
        Map<String, Object> range = m("key", "range", "name", "Range", "items", List.of(m("key", "board", "name", "Board",
                "queryType", 0, "unitType", 2, "queryValueList", List.of(m("list", List.of(m("key", "all", "name", "All", "value", "all")))))));
        return m("groups", List.of(range, m("key", "quote", "name", "Quote", "items", items)));
    }

    /** The stocks of a market that meet every selected min/max, sorted and paged as asked. */
    static Map<String, Object> pick(JsonObject q) {
        String market = str(q, "market");
        List<Stock> hits = new ArrayList<>();
        for (Stock s : of("hs".equals(market) ? "sh,sz" : market)) {
            if (s.type == 1 && meets(s, q.has("groups") ? q.getAsJsonArray("groups") : new JsonArray())) {
                hits.add(s);
            }
        }
        String sortKey = q.has("sortKey") && !q.get("sortKey").isJsonNull() ? q.get("sortKey").getAsString() : "pctchng";
        Comparator<Stock> by = Comparator.comparingDouble(s -> pickValue(s, sortKey));
        hits.sort(q.has("asc") && q.get("asc").getAsBoolean() ? by : by.reversed());
        List<Object> list = new ArrayList<>();
        boolean countOnly = q.has("justCount") && q.get("justCount").getAsBoolean();
        int from = q.has("from") ? q.get("from").getAsInt() : 0;
        int size = q.has("size") ? q.get("size").getAsInt() : 20;
        for (int i = Math.max(0, from); !countOnly && i < hits.size() && list.size() < size; i++) {
            Stock s = hits.get(i);
            // Row values as the result list reads them: prices scaled by 10^priceBase, changes in hundredths of a percent.
            Map<String, Object> values = new LinkedHashMap<>();
            double scale = Math.pow(10, priceBase(s));
            for (String[] f : PICK) {
                values.put(f[0], "price".equals(f[0]) ? Math.round(s.last * scale) : "pctchng".equals(f[0]) ? Math.round(s.pct() * 100) : pickValue(s, f[0]));
            }
            values.put("netchng", Math.round(s.change() * scale));
            // Its board: 2 GEM (HK 08xxx), ChiNext (30xxxx) or STAR (68xxxx), 1 the main board.
            values.put("board", s.symbol.matches("08.{3}|30.{4}|68.{4}") ? 2 : 1);
            list.add(m("market", s.market, "code", s.symbol, "name", s.name, "priceBase", priceBase(s), "values", values));
        }
        return m("count", hits.size(), "list", list);
    }

    private static boolean meets(Stock s, JsonArray groups) {
        for (JsonElement g : groups) {
            JsonArray items = g.getAsJsonObject().has("items") ? g.getAsJsonObject().getAsJsonArray("items") : new JsonArray();
            for (JsonElement it : items) {
                String key = str(it.getAsJsonObject(), "key");
                if (key == null || List.of(PICK).stream().noneMatch(f -> f[0].equals(key)) || !it.getAsJsonObject().has("queryValueList")) {
                    continue;
                }
                double v = pickValue(s, key);
                for (JsonElement l : it.getAsJsonObject().getAsJsonArray("queryValueList")) {
                    for (JsonElement e : l.getAsJsonObject().getAsJsonArray("list")) {
                        JsonObject c = e.getAsJsonObject();
                        if ((c.has("min") && !c.get("min").isJsonNull() && v < c.get("min").getAsDouble())
                                || (c.has("max") && !c.get("max").isJsonNull() && v > c.get("max").getAsDouble())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /** A security from an id such as "hk08801". */
    static Stock byId(String id) {
        String v = id == null ? "" : id;
        for (String mk : new String[]{"hk", "us", "sh", "sz"}) {
            if (v.toLowerCase().startsWith(mk)) {
                return get(mk, v.substring(2));
            }
        }
        return get("hk", v);
    }

    /** Money of a tick: positive when bought at the ask, negative when sold at the bid. */
    private static double flow(Map<String, Object> t) {
        double v = (double) t.get("price") * (long) t.get("volume");
        return (int) t.get("direct") == 1 ? v : -v;
    }

    /** n levels of bids and asks around the last price (the same first levels for any n). */
    static List<Map<String, Object>> book(Stock s, int n) {
        List<Map<String, Object>> book = new ArrayList<>();
        double tick = s.last < 10 ? 0.01 : s.last < 100 ? 0.05 : 0.2;
        Random r = rnd(s.symbol, 3);
        for (int i = 0; i < n; i++) {
            book.add(m("bid_price", round(s.last - tick * (i + 1)), "bid_size", 100L * (1 + r.nextInt(200)), "bid_order_count", 1 + r.nextInt(20),
                    "ask_price", round(s.last + tick * i), "ask_size", 100L * (1 + r.nextInt(200)), "ask_order_count", 1 + r.nextInt(20)));
        }
        return book;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    /** The securities of a body's "secuIds" list. */
    static List<Stock> secuIds(StubServer.Req r) {
        List<Stock> out = new ArrayList<>();
        if (r.obj().has("secuIds")) {
            for (JsonElement e : r.obj().getAsJsonArray("secuIds")) {
                JsonObject o = e.getAsJsonObject();
                out.add(get(str(o, "market"), str(o, "symbol")));
            }
        }
        return out;
    }

    static Map<String, Object> stockJson(Stock s) {
        Map<String, Object> json = m("market", s.market, "code", s.symbol, "name", s.name, "type1", s.type, "tradeable", s.type == 1 || s.type == 2);
        if (s.type == 2) {
            json.put("type3", 20102);
        }
        if ("hk".equals(s.market)) {
            json.put("stc", 1); // the spread table of Trade's price-gap-table/v2 that its prices follow
        }
        // An HK stock (the southbound list of Content.connect) is open to the southbound connect through Shanghai (SH_GGT),
        // where the connect's flows (scm-capital-flow) count it
        int ggt = "hk".equals(s.market) && s.type == 1 ? 4 : 0;
        for (String[] p : PAIRS) {
            if (p[0].startsWith("us") && (p[0].equals(s.key()) || p[1].equals(s.key()))) {
                json.put("hasAdr", true);
            } else if (p[1].equals(s.key())) {
                ggt |= 2; // the H share of an A share of Shenzhen: open to the southbound connect through it
            }
        }
        if (ggt != 0) {
            json.put("ggtFlag", ggt);
        }
        return json;
    }

    /** Companies listed twice: an A share and its H share, a US ADR and its HK shares (the ADR standing for that many shares). */
    private static final String[][] PAIRS = {{"sz000902", "hk08803", "1"}, {"usNOVA", "hk08802", "4"}, {"usGLBX", "hk08801", "2"}};

    /**
     * The quote's part on the other line of a stock listed twice (null for any other): its quote, and for an ADR pair its price
     * for one unit of this line in this line's currency and how far that stands from this line's price; for an A/H pair the A
     * share's premium over the H share's price in yuan.
     */
    static Map<String, Object> pairQuote(Stock s) {
        for (String[] p : PAIRS) {
            int i = List.of(p[0], p[1]).indexOf(s.key());
            if (i < 0) {
                continue;
            }
            Stock o = STOCKS.get(p[1 - i]);
            Map<String, Object> other = m("stock", stockJson(o), "price_base", priceBase(o), "now", o.last, "change", o.change(), "roc", o.pct());
            if (p[0].startsWith("us")) {
                double ratio = Double.parseDouble(p[2]), conv = Trade.convert(i == 0 ? o.last * ratio : o.last / ratio, o.currency, s.currency);
                other.putAll(m("display_name", o.name, "conv_ratio", ratio, "conv_price", conv, "rela_netchng", round(conv - s.last),
                        "rela_pctchng", round((conv - s.last) / s.last * 100), "time", stamp(LocalDateTime.now(java.time.ZoneId.of("Asia/Shanghai"))) * 1000));
                return m("adrh_stock_data", other);
            }
            Stock a = i == 0 ? s : o, h = i == 0 ? o : s;
            other.put("premium", round((a.last / Trade.convert(h.last, h.currency, a.currency) - 1) * 100));
            return m("ah_stock_data", other);
        }
        return null;
    }

    static Map<String, Object> quoteInfo(Stock s, int level, boolean full) {
        long now = stamp(LocalDateTime.now());
        Map<String, Object> q = m("time", now, "trading_status", 0, "now", s.last, "change", s.change(), "roc", s.pct(),
                "open", s.open, "high", s.high, "low", s.low, "pclose", s.preClose, "volume", s.volume, "amount", s.amount(),
                "amp", Math.round((s.high - s.low) / s.preClose * 10000) / 100.0, "week52_high", round(s.high * 1.25), "week52_low", round(s.low * 0.75),
                "historyHigh", round(s.high * 1.6), "historyLow", round(s.low * 0.4));
        Map<String, Object> info = m("stock", stockJson(s), "price_base", priceBase(s), "quote_level", level, "greyMarket", 0, "quote_data", q,
                "simple_quote", m("session", 0, "now", s.last, "change", s.change(), "roc", s.pct(), "time", now),
                "market_status_info", m("market", s.market, "status", 5, "time", now));
        StockInfo.derivative(s, info);
        StockInfo.security(s, info);
        Map<String, Object> pair = pairQuote(s);
        if (pair != null) {
            q.put("stockData", pair);
        }
        DailyMargin.minimum(s, q);
        if (s.market.startsWith("crypto")) {
            info.put("cryptos_quote_data", m("now", String.valueOf(s.last), "change", String.valueOf(s.change()), "roc", String.valueOf(s.pct()),
                    "pclose", String.valueOf(s.preClose)));
        }
        if (full && s.type == 1) {
            info.put("position_quote", m("cittthan", 0.0, "position_list", book(s, 5)));
        }
        return info;
    }

    static List<Object> timeSharing(Stock s) {
        List<Object> list = new ArrayList<>();
        double[] p = minutes(s);
        long perMinute = s.volume / p.length;
        double amount = 0;
        for (int i = 0; i < p.length; i++) {
            amount += p[i] * perMinute;
            list.add(m("time", minuteTime(s, i), "price", p[i], "avg", round(amount / (perMinute * (i + 1.0))),
                    "volume", perMinute, "amount", Math.round(p[i] * perMinute), "pclose", s.preClose));
        }
        return list;
    }

    /** The day's volume shared among its ticks (one a session minute) by weights drawn from the code, so that they add up to it. */
    static long[] tickVolumes(Stock s) {
        long[] v = new long[240];
        long all = 0, run = 0;
        for (int i = 0; i < v.length; i++) {
            v[i] = 1 + rnd(s.symbol, i).nextInt(50);
            all += v[i];
        }
        for (int i = 0; i < v.length; i++) {
            long before = s.volume * run / all;
            run += v[i];
            v[i] = s.volume * run / all - before;
        }
        return v;
    }

    /** Ticks from sequence number start on, derived from the minute prices and the day's volume. */
    static List<Map<String, Object>> ticks(Stock s, long start, int count) {
        double[] p = minutes(s);
        long[] v = tickVolumes(s);
        List<Map<String, Object>> list = new ArrayList<>();
        for (long seq = Math.max(0, start); seq < p.length && list.size() < Math.max(1, count); seq++) {
            int i = (int) seq;
            list.add(m("seqId", seq, "time", minuteTime(s, i), "price", p[i],
                    "volume", v[i], "direct", i > 0 && p[i] < p[i - 1] ? 2 : 1, "tradeType", 0));
        }
        return list;
    }

    /** The range changes a rank row carries (sort types 70 on, in this order): trading days back, and the quote field. */
    private static final int[] RANGE_DAYS = {5, 10, 30, 60, 120, 250, 260};
    private static final String[] RANGE_KEYS = {"pctChg5day", "pctChg10day", "pctChg30day", "pctChg60day", "pctChg120day", "pctChg250day", "pctChg1year"};

    /** The change in percent of the last price from the close of the daily bar days trading days back. */
    static double rangePct(Stock s, int days) {
        double close = dailyBars(s, days + 1).get(0)[3];
        return Math.round((s.last - close) / close * 10000) / 100.0;
    }

    /** One rank list: the stocks of its market sorted as asked, with the page asked for. */
    static Map<String, Object> rank(JsonObject q) {
        String market = str(q, "market");
        String code = String.valueOf(str(q, "code"));
        int sortType = q.has("sorttype") ? q.get("sorttype").getAsInt() : 1;
        int direct = q.has("sortdirection") ? q.get("sortdirection").getAsInt() : 1;
        int from = q.has("from") ? q.get("from").getAsInt() : 0;
        int count = q.has("count") ? q.get("count").getAsInt() : 20;
        List<Stock> all = new ArrayList<>();
        if (code.startsWith("INDUSTRY") || code.startsWith("CONCEPT")) {
            List<Map<String, Object>> sectors = MarketPages.sectors(market, code);
            return m("market", market, "code", code, "sort_type", sortType, "sort_direct", direct, "from", from, "count", count,
                    "total", sectors.size(), "datas", sectors.subList(Math.min(Math.max(0, from), sectors.size()), Math.min(sectors.size(), Math.max(0, from) + count)));
        }
        List<Stock> etfs = MarketPages.etfRank(market, code);
        for (Stock s : etfs != null ? etfs : of("hs".equals(market) ? "sh,sz" : market)) {
            if (s.type == 1 || etfs != null) {
                all.add(s);
            }
        }
        if (members(market, code) != null) {
            all = members(market, code);
        }
        if (adrs(market, code) != null) {
            all = adrs(market, code);
        }
        Comparator<Stock> by = sortType == 2 ? Comparator.comparingDouble(s -> s.last)
                : sortType == 4 || sortType == 5 ? Comparator.comparingDouble(s -> s.volume)
                : sortType >= 70 && sortType < 70 + RANGE_DAYS.length ? Comparator.comparingDouble(s -> rangePct(s, RANGE_DAYS[sortType - 70]))
                : Comparator.comparingDouble(Stock::pct);
        all.sort(direct == 0 ? by : by.reversed());
        List<Object> datas = new ArrayList<>();
        for (int i = Math.max(0, from); i < all.size() && datas.size() < count; i++) {
            Map<String, Object> info = quoteInfo(all.get(i), 1, false);
            for (int k = 0; k < RANGE_DAYS.length; k++) {
                ((Map<String, Object>) info.get("quote_data")).put(RANGE_KEYS[k], rangePct(all.get(i), RANGE_DAYS[k]));
            }
            adrRow(code, (Map<String, Object>) info.get("quote_data"));
            datas.add(info);
        }
        return m("market", market, "code", code, "sort_type", sortType, "sort_direct", direct, "from", from, "count", count,
                "total", all.size(), "datas", datas);
    }

    /** The HK stocks with a US ADR (the rank ADR_ALL of market hk) or with an A share (AH_ALL), null for any other rank. */
    static List<Stock> adrs(String market, String code) {
        if (!"hk".equals(market) || !"ADR_ALL".equals(code) && !"AH_ALL".equals(code)) {
            return null;
        }
        List<Stock> out = new ArrayList<>();
        for (String[] p : PAIRS) {
            if (p[0].startsWith("us") == "ADR_ALL".equals(code)) {
                out.add(STOCKS.get(p[1]));
            }
        }
        return out;
    }

    /** A row of ADR_ALL (AH_ALL) carries its quote's ADR (A/H) part, what the detail's tip shows, where its list reads it. */
    private static void adrRow(String code, Map<String, Object> quote) {
        if ("ADR_ALL".equals(code)) {
            quote.put("aDRHStockData", ((Map<String, Object>) quote.get("stockData")).get("adrh_stock_data"));
        } else if ("AH_ALL".equals(code)) {
            quote.put("aHStockData", ((Map<String, Object>) quote.get("stockData")).get("ah_stock_data"));
        }
    }
}
