package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * Part of the stand-in server (see StubServer): what the stock detail page shows beside the quote,
 * derived from Market's figures of the stock: its news, announcements and corporate events, its
 * company profile and capital actions, its yearly and quarterly financial statements (revenue,
 * margins and balances grown from the stock's market value by a walk seeded with its code), its
 * main business, the brokers holding it (CCASS) and the holding cost distribution of its ticks.
 */
@SuppressWarnings("unchecked")
final class StockInfo {

    private static final String F10 = "/quotes-f10/api/v1/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Brokers (CCASS participants): code and name. */
    private static final String[][] BROKERS = {{"B01001", "Harbour Securities"}, {"B01002", "Victoria Custodian"},
            {"B01003", "Lantau Capital"}, {"B01004", "Peak Nominees"}, {"B01005", "Star Ferry Brokerage"},
            {"B01006", "Junk Bay Investments"}, {"B01007", "Central Clearing Agent"}, {"B01008", "Kowloon Trust"}};
    /** Announcement kinds (the notice filter's values) and their titles. */
    private static final Object[][] NOTICES = {{2, "Annual results announcement"}, {3, "Profit alert"}, {4, "Notice of annual general meeting"},
            {1, "Supplemental prospectus"}, {9, "Change of company secretary"}, {2, "Interim results announcement"},
            {4, "Poll results of general meeting"}, {9, "Monthly return of equity issuer"}};
    private static final String[] HOLDERS = {"Founder Holdings Ltd", "Pacific Pension Fund", "Index Tracker Trust",
            "Harbour Asset Management", "Eastern Insurance Co", "Employee Share Scheme", "Growth Equity Fund",
            "Sovereign Wealth Fund", "Family Office Ltd", "Global Value Fund"};

    private StockInfo() {
    }

    /** A generator of its own for a stock and a salt (Market.rnd's seeds lie close together, as do their first draws). */
    private static Random rand(Market.Stock s, long salt) {
        return new Random((s.symbol.hashCode() * 31L + salt) * 0x9E3779B97F4A7C15L);
    }

    /** The day each of its shares split into two (announced 35 days before). */
    static LocalDate splitDay() {
        return LocalDate.of(LocalDate.now().getYear() - 3, 6, 10);
    }

    /**
     * Its capital actions by ex-date, as profile-detail answers them and Market's K-lines apply them: six dividends
     * (the amount a share), announced every six months back from 20 August of last year and ex 35 days later, and 0 the split.
     */
    static TreeMap<LocalDate, Double> actions(Market.Stock s) {
        TreeMap<LocalDate, Double> actions = new TreeMap<>(Map.of(splitDay(), 0.0));
        for (int i = 0; i < 6; i++) {
            actions.put(LocalDate.of(LocalDate.now().getYear() - 1, 8, 20).minusMonths(6L * i).plusDays(35), Market.round(s.preClose * 0.006 * (1 + i % 3)));
        }
        return actions;
    }

    /** Shares in issue: about 180 days of today's volume. */
    static long shares(Market.Stock s) {
        return s.volume * 180L;
    }

    /** The currency id the finance data use: 1 CNY, 2 USD, 3 HKD. */
    private static int currencyType(Market.Stock s) {
        return "USD".equals(s.currency) ? 2 : "HKD".equals(s.currency) ? 3 : 1;
    }

    /** The last fiscal quarter (1 to 4) whose report is out: the one ended two months ago. */
    static int latestQuarter() {
        int q = LocalDate.now().minusMonths(2).getMonthValue() / 3;
        return q == 0 ? 4 : q;
    }

    /** The year of the newest report of a fiscal quarter. */
    private static int latestYear(int quarter) {
        LocalDate out = LocalDate.now().minusMonths(2);
        return quarter * 3 <= out.getMonthValue() ? out.getYear() : out.getYear() - 1;
    }

    /** One year's full revenue: about a third of today's market value, grown by a seeded walk. */
    private static double revenue(Market.Stock s, int year) {
        double v = s.last * shares(s) * 0.3;
        Random r = rand(s, 31);
        for (int y = LocalDate.now().getYear(); y > year; y--) {
            v /= 1.02 + r.nextDouble() * 0.12;
        }
        return Math.round(v);
    }

    private static double margin(Market.Stock s, int year) {
        return 0.08 + rand(s, 37 + year).nextDouble() * 0.12;
    }

    /** A statement's figures for the quarter's cumulative period of a year, in the stock's currency. */
    private static double[] figures(Market.Stock s, int year, int quarter) {
        double rev = revenue(s, year) * quarter / 4.0, net = rev * margin(s, year);
        double assets = revenue(s, year) * 2.2, liabilities = assets * (0.35 + rand(s, 41 + year).nextDouble() * 0.25);
        double operating = net * 1.3, investing = -rev * 0.12, financing = -net * 0.4;
        return new double[]{rev, rev * 0.42, rev * 0.2, net, assets * 0.45, liabilities * 0.5, assets, liabilities,
                operating, investing, financing, operating + investing + financing};
    }

    private static String endDate(int year, int quarter) {
        return LocalDate.of(year, quarter * 3, 1).withDayOfMonth(LocalDate.of(year, quarter * 3, 1).lengthOfMonth()).atStartOfDay().format(DAY_TIME);
    }

    private static double pct(double now, double before) {
        return before == 0 ? 0 : Math.round((now - before) / Math.abs(before) * 10000) / 100.0;
    }

    private static Map<String, Object> finance(Market.Stock s, int year, int quarter) {
        return m("end_date", endDate(year, quarter), "currency_name", s.currency, "currency_type", currencyType(s));
    }

    private static int quarter(StubServer.Req r) {
        int q = (int) r.l("quarter", latestQuarter());
        return q < 1 || q > 4 ? 4 : q;
    }

    /** The stock's news: one item per trading day of the last weeks, newest first. */
    private static List<Map<String, Object>> news(Market.Stock s, int type) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<double[]> bars = Market.dailyBars(s, 40);
        LocalDate day = LocalDate.now();
        for (int i = bars.size() - 1; i > 0; i--, day = day.minusDays(day.getDayOfWeek().getValue() == 1 ? 3 : 1)) {
            double close = bars.get(i)[3], prev = bars.get(i - 1)[3];
            String move = close >= prev ? "gains " : "slips ";
            out.add(m("newsId", "s" + s.key() + "-" + day.format(DateTimeFormatter.BASIC_ISO_DATE), "title", s.name + " " + move
                    + Math.abs(pct(close, prev)) + "% to " + close, "tag", i == bars.size() - 1 ? "Today" : null, "source", "Market desk",
                    "publishTime", day.atTime(16, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), "newsType", type,
                    "pictureUrls", List.of()));
        }
        return out;
    }

    private static List<Map<String, Object>> notices(Market.Stock s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < 45; i++) {
            Object[] n = NOTICES[i % NOTICES.length];
            LocalDateTime t = LocalDate.now().minusDays(9L * i + 2).atTime(18, 30);
            out.add(m("kind", n[0], "title", s.name + ": " + n[1], "source", exchange(s), "publishTime", t.format(DAY_TIME)));
        }
        return out;
    }

    private static String exchange(Market.Stock s) {
        return "us".equals(s.market) ? "SEC" : "hk".equals(s.market) ? "HKEX" : s.market.toUpperCase() + "SE";
    }

    /** The brokers' holdings (shares) of a stock, days ago: a trend, and each day's trading about it (a broker buys some days, sells others). */
    private static long holding(Market.Stock s, int broker, int daysAgo) {
        long total = shares(s) / 2;
        double share = (BROKERS.length - broker) / 36.0;
        double drift = (rand(s, 17 + broker).nextDouble() - 0.5) * 0.004 * daysAgo;
        double day = (rand(s, 1000L * (broker + 1) + daysAgo).nextDouble() - 0.5) * 0.006;
        return Math.round(total * share * (1 - drift - day));
    }

    static void routes() {
        on("/news-stock/api/v1/list", r -> {
            Market.Stock s = Market.byId(r.s("stock_id"));
            long before = r.l("last_publish_time", Long.MAX_VALUE);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> n : news(s, (int) r.l("news_type", 1))) {
                if ((long) n.get("publishTime") < before && list.size() < r.l("size", 20)) {
                    list.add(n);
                }
            }
            return m("list", list);
        });
        on(F10 + "notice-list", r -> {
            Market.Stock s = Market.byId(r.s("id"));
            long type = r.l("filterType", 0), size = Math.max(1, r.l("pageSize", 20)), from = (Math.max(1, r.l("pageNum", 1)) - 1) * size;
            List<Object> list = new ArrayList<>();
            int i = 0;
            for (Map<String, Object> n : notices(s)) {
                if ((type == 0 || type == (int) n.get("kind")) && i++ >= from && list.size() < size) {
                    list.add(n);
                }
            }
            return m("list", list);
        });
        on(F10 + "event-list", r -> {
            Market.Stock s = Market.byId(r.s("id"));
            LocalDate today = LocalDate.now();
            return m("list", List.of(
                    m("eventDate", today.plusDays(30).format(DAY), "eventTitle", "Results announcement",
                            "eventContent", s.name + " announces its results for the quarter."),
                    m("eventDate", today.plusDays(12).format(DAY), "eventTitle", "Ex-dividend date",
                            "eventContent", s.name + " trades ex-dividend; a final dividend of " + Market.round(s.preClose * 0.012) + " " + s.currency + " a share."),
                    m("eventDate", today.minusDays(40).format(DAY), "eventTitle", "Annual general meeting",
                            "eventContent", "All resolutions of the meeting were passed.")));
        });
        on(F10 + "warrant-profile", r -> {
            Market.Stock s = Market.byId(r.s("id"));
            Warrants.Warrant w = Warrants.get(s.market, s.symbol);
            if (w == null) {
                throw new StubServer.Fail(400100, "not a warrant or CBBC");
            }
            // warrant_character: 1 call, 2 put, 3 bull, 4 bear (the stand-in's kinds); settlement 1: cash
            return m("secu_code", s.symbol, "secu_name", s.name, "issuer", Warrants.ISSUERS[w.issuer], "warrant_character", w.kind,
                    "settlement_mode", 1, "recovery_price", w.callPrice, "issue_vol", issued(w), "ent_ratio", w.ratio,
                    "days_remain", java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), w.maturity) + 1,
                    "listed_date", String.valueOf(day(w.maturity.minusMonths(18))), "price_floor", w.kind == Warrants.INLINE ? w.strike : 0,
                    "price_ceiling", w.ceiling);
        });
        on(F10 + "profile", r -> {
            Market.Stock s = Market.byId(r.s("id"));
            List<Object> holders = new ArrayList<>();
            long left = shares(s);
            for (int i = 0; i < HOLDERS.length; i++) {
                long n = Math.round(left * (i == 0 ? 0.3 : 0.12));
                left -= n;
                long change = i % 3 == 0 ? 0 : Math.round(n * (rand(s, i).nextDouble() - 0.4) * 0.05);
                holders.add(m("investor", HOLDERS[i], "ownershipNumber", n, "proportion", Math.round(n * 10000.0 / shares(s)) / 100.0,
                        "ownershipChange", change, "holdTyeDesc", change == 0 ? "Beneficial owner" : change > 0 ? "Beneficial owner, increased" : "Beneficial owner, reduced"));
            }
            return m("profile", m("companyName", s.name + " Holdings Limited", "companyEngName", s.name + " Holdings Limited",
                    "companyChairman", "Chan Tai Man", "companyBrief", s.name + " is listed on " + exchange(s) + " and trades in " + s.currency + ".",
                    "launchDate", "20080312", "industryName", "Industry " + s.symbol.charAt(s.symbol.length() - 1),
                    "chg", Math.round(s.pct() * 100), "subNew", false), "topTenShareholders", holders);
        });
        on(F10 + "profile-detail", r -> {
            Market.Stock s = Market.byId(r.s("id"));
            List<Object> dividends = new ArrayList<>(), buybacks = new ArrayList<>();
            TreeMap<LocalDate, Double> actions = actions(s);
            for (LocalDate ex : actions.descendingKeySet()) {
                if (actions.get(ex) > 0) {
                    dividends.add(m("publDate", ex.minusDays(35).atStartOfDay().format(DAY_TIME), "plan", (dividends.size() % 2 == 0 ? "Interim" : "Final")
                            + " dividend " + actions.get(ex) + " " + s.currency, "exDate", ex.atStartOfDay().format(DAY_TIME)));
                }
            }
            for (int i = 1; i <= 5; i++) {
                long n = 100_000L * (i + 2);
                buybacks.add(m("backDate", LocalDate.now().minusDays(7L * i).format(DAY), "buyBackSum", n,
                        "buyBackMoney", Math.round(n * s.preClose), "currencyType", currencyType(s), "currencyTypeDesc", s.currency));
            }
            return m("dividendBeans", dividends, "buybackBeans", buybacks, "splitShareBeans", List.of(m("dirDeciPublDate",
                    splitDay().minusDays(35).format(DAY), "effectDate", splitDay().atStartOfDay().format(DAY_TIME),
                    "statements", "Each share split into two shares")));
        });
        on(F10 + "finance/latest-quarter", r -> m("fiscal_quarter", String.valueOf(latestQuarter())));
        on(F10 + "finance/indicator", r -> {
            Market.Stock s = Market.byId(r.s("id"));
            int q = quarter(r), y0 = latestYear(q);
            List<Object> list = new ArrayList<>();
            double[] before = null;
            for (int y = y0 - 5; y <= y0; y++) {
                double[] f = figures(s, y, q);
                double eq = f[6] - f[7], sh = shares(s);
                double[] now = {f[3] / eq * 100, f[3] / f[6] * 100, s.last * sh / f[3], s.last * sh / eq, f[3] / sh, eq / sh, f[8] / sh, f[0] / sh};
                if (before != null) {
                    list.add(0, m("year", y, "curr_type", currencyType(s), "roe_annual", Market.round(now[0]), "roe_annual_yoy", pct(now[0], before[0]) / 100,
                            "roa_annual", Market.round(now[1]), "roa_annual_yoy", pct(now[1], before[1]) / 100, "pe_annual", Market.round(now[2]),
                            "pe_annual_yoy", pct(now[2], before[2]) / 100, "pb_annual", Market.round(now[3]), "pb_annual_yoy", pct(now[3], before[3]) / 100,
                            "eps_annual", String.valueOf(Market.round(now[4])), "eps_annual_yoy", pct(now[4], before[4]) / 100,
                            "bps_annual", String.valueOf(Market.round(now[5])), "bps_annual_yoy", pct(now[5], before[5]) / 100,
                            "ocfps_annual", String.valueOf(Market.round(now[6])), "ocfps_annual_yoy", pct(now[6], before[6]) / 100,
                            "grps_annual", String.valueOf(Market.round(now[7])), "grps_annual_yoy", pct(now[7], before[7]) / 100));
                }
                before = now;
            }
            return m("list", list);
        });
        on(F10 + "finance/chart", r -> {
            Market.Stock s = Market.byId(r.s("id"));
            int q = quarter(r), y0 = latestYear(q);
            String type = r.s("type", "income");
            List<Object> list = new ArrayList<>();
            for (int y = y0; y > y0 - 5; y--) {
                double[] f = figures(s, y, q);
                double[] v = "balance".equals(type) ? new double[]{f[6], f[7], Market.round(f[7] / f[6] * 100)}
                        : "cashflow".equals(type) ? new double[]{f[8], f[9], f[10]} : new double[]{f[0], f[3], Market.round(f[3] / f[0] * 100)};
                list.add(m("end_date", endDate(y, q), "first", Math.round(v[0]), "second", Math.round(v[1]), "third", v[2] > 100 || v[2] < -100 ? Math.round(v[2]) : v[2]));
            }
            return m("currency_name", s.currency, "list", list);
        });
        on(F10 + "finance/income", r -> {
            Market.Stock s = Market.byId(r.s("id"));
            int q = quarter(r), y = latestYear(q);
            double[] f = figures(s, y, q), b = figures(s, y - 1, q);
            double eq = f[6] - f[7], eqB = b[6] - b[7];
            double[] now = {f[0], f[1], f[1] / f[0] * 100, f[2], f[2] / f[0] * 100, f[3], f[3] / f[0] * 100, f[3] / f[6] * 100, f[3] / eq * 100, f[3] / shares(s)};
            double[] old = {b[0], b[1], b[1] / b[0] * 100, b[2], b[2] / b[0] * 100, b[3], b[3] / b[0] * 100, b[3] / b[6] * 100, b[3] / eqB * 100, b[3] / shares(s)};
            String[] keys = {"total_revenues", "gross_profit", "gross_margin", "ebitda", "ebitda_margin", "net_income", "net_income_margin", "roa", "roe", "eps"};
            return statement(s, y, q, keys, now, old);
        });
        on(F10 + "finance/balance", r -> {
            Market.Stock s = Market.byId(r.s("id"));
            int q = quarter(r), y = latestYear(q);
            double[] f = figures(s, y, q), b = figures(s, y - 1, q);
            double[] now = {f[4], f[5], f[4] / f[5] * 100, f[6], f[7], f[7] / f[6] * 100, f[6] - f[7]};
            double[] old = {b[4], b[5], b[4] / b[5] * 100, b[6], b[7], b[7] / b[6] * 100, b[6] - b[7]};
            String[] keys = {"total_current_assets", "total_current_liabilities", "current_ratio", "total_assets", "total_liabilities",
                    "total_liabilities_ratio", "total_equity"};
            return statement(s, y, q, keys, now, old);
        });
        on(F10 + "finance/cashflow", r -> {
            Market.Stock s = Market.byId(r.s("id"));
            int q = quarter(r), y = latestYear(q);
            double[] f = figures(s, y, q), b = figures(s, y - 1, q);
            String[] keys = {"cash_from_operations", "cash_from_investing", "cash_from_financing", "net_change_in_cash"};
            return statement(s, y, q, keys, new double[]{f[8], f[9], f[10], f[11]}, new double[]{b[8], b[9], b[10], b[11]});
        });
        on(F10 + "main-business", r -> {
            Market.Stock s = Market.byId(r.s("id"));
            String[][] parts = {{"Business", "Devices", "Services", "Licensing"}, {"Product", "Hardware", "Software", "Support"},
                    {"Industry", "Technology", "Logistics", "Energy"}, {"Region", "Hong Kong", "Mainland China", "Overseas"}};
            int y0 = latestYear(4);
            List<Object> list = new ArrayList<>();
            for (String[] c : parts) {
                List<Object> periods = new ArrayList<>();
                List<String> reports = new ArrayList<>();
                for (int y = y0 - 2; y <= y0; y++) {
                    double rev = revenue(s, y);
                    double[] w = {0.55 + rand(s, y * 7L + c[0].length()).nextDouble() * 0.1, 0.25, 0};
                    w[2] = 1 - w[0] - w[1];
                    List<Object> items = new ArrayList<>();
                    for (int i = 0; i < 3; i++) {
                        items.add(m("mainbusiness", c[i + 1], "income", Math.round(rev * w[i]), "rate", w[i] * 100, "curr_name", s.currency));
                    }
                    periods.add(m("list", items));
                    reports.add(LocalDate.of(y, 12, 31).format(DAY));
                }
                list.add(m("classification", c[0], "lst_mainbusiness", periods, "lst_report", reports));
            }
            return m("list", list);
        });
        on(F10 + "broker-list", r -> {
            List<Object> list = new ArrayList<>();
            for (String[] b : BROKERS) {
                list.add(m("brokerCode", b[0], "brokerName", b[1]));
            }
            return r.l("version", 0) >= 1 ? m("version", 1) : m("version", 1, "brokerList", list);
        });
        on(F10 + "broker-holding", r -> {
            Market.Stock s = Market.get(r.s("market"), r.s("code"));
            int days = (int) Math.max(1, r.l("range", 1));
            List<Map<String, Object>> up = new ArrayList<>(), down = new ArrayList<>();
            long total = 0;
            for (int i = 0; i < BROKERS.length; i++) {
                long now = holding(s, i, 0), change = now - holding(s, i, days);
                total += now;
                Map<String, Object> e = m("brokerCode", BROKERS[i][0], "holdRatio", (int) (now * 10000 / shares(s)), "holdVolume", change);
                (change >= 0 ? up : down).add(e);
            }
            up.sort(Comparator.comparingLong(e -> -(long) e.get("holdVolume")));
            down.sort(Comparator.comparingLong(e -> (long) e.get("holdVolume")));
            return m("latestTime", LocalDate.now().atTime(8, 0).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "000",
                    "brokerCount", BROKERS.length, "totalHoldRatio", (int) (total * 10000 / shares(s)), "bList", up, "sList", down);
        });
        on(F10 + "broker-holding-history", r -> {
            Market.Stock s = Market.get(r.s("market"), r.s("code"));
            int broker = 0;
            for (int i = 0; i < BROKERS.length; i++) {
                broker = BROKERS[i][0].equals(r.s("brokerCode")) ? i : broker;
            }
            long last = r.l("lastTime", 0);
            List<double[]> bars = Market.dailyBars(s, 60);
            double base = Math.pow(10, Market.priceBase(s));
            List<Object> list = new ArrayList<>();
            LocalDate day = LocalDate.now();
            for (int i = bars.size() - 1; i > 0 && list.size() < 20; i--, day = day.minusDays(day.getDayOfWeek().getValue() == 1 ? 3 : 1)) {
                long date = Long.parseLong(day.format(DateTimeFormatter.BASIC_ISO_DATE));
                if (last != 0 && date >= last) {
                    continue;
                }
                int ago = bars.size() - 1 - i;
                long now = holding(s, broker, ago), prev = holding(s, broker, ago + 1);
                double[] b = bars.get(i);
                double pre = bars.get(i - 1)[3];
                list.add(m("date", String.valueOf(date), "open", Math.round(b[0] * base), "close", Math.round(b[3] * base), "preClose", Math.round(pre * base),
                        "pctchng", pct(b[3], pre), "holdRatio", Math.round(now * 10000.0 / shares(s)) / 100.0, "holdVolume", now,
                        "changeRatio", (int) ((now - prev) * 10000 / shares(s)), "changeVolume", now - prev));
            }
            return m("list", list, "hasMore", !list.isEmpty() && list.size() == 20, "priceBase", Market.priceBase(s),
                    "updateTime", Long.parseLong(LocalDate.now().atTime(8, 0).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "000"));
        });
        on(F10 + "valuation", r -> {
            Market.Stock s = Market.get(r.s("market"), r.s("code"));
            String type = r.s("type", "pe");
            double per = "pb".equals(type) ? (figures(s, latestYear(4), 4)[6] - figures(s, latestYear(4), 4)[7]) / shares(s)
                    : ("ps".equals(type) ? figures(s, latestYear(4), 4)[0] : figures(s, latestYear(4), 4)[3]) / shares(s);
            List<Map<String, Object>> days = history(s, 0, 120);
            double sum = 0, sq = 0;
            for (Map<String, Object> d : days) {
                double v = (double) d.get("closePrice") / per;
                sum += v;
                sq += v * v;
            }
            double mean = sum / days.size(), sd = Math.sqrt(Math.max(0, sq / days.size() - mean * mean));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> d : days) {
                list.add(m("date", d.get("date"), "value", Market.round((double) d.get("closePrice") / per), "mean", Market.round(mean),
                        "stdUp", Market.round(mean + sd), "stdDown", Market.round(mean - sd)));
            }
            return m("updateTime", Long.parseLong(LocalDate.now().atTime(8, 0).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "000"), "beanList", list);
        });
        StubServer.Route shortSelling = r -> {
            Market.Stock s = Market.get(r.s("market"), r.s("code"));
            List<Map<String, Object>> page = history(s, r.l("pageRef", 0), 20);
            for (Map<String, Object> d : page) {
                long volume = (long) d.get("volume"), sold = Math.round(volume * (0.05 + rand(s, (long) d.get("date")).nextDouble() * 0.15));
                d.putAll(m("shortShares", sold, "shortSharesPct", Math.round(sold * 10000.0 / volume) / 100.0,
                        "nasdaqShortShares", sold * 3 / 5, "nyseShortShares", sold - sold * 3 / 5));
            }
            return pageOf(s, page);
        };
        on(F10 + "short-selling", shortSelling);
        on(F10 + "us-short-selling", shortSelling);
        on(F10 + "connect-holding", r -> {
            Market.Stock s = Market.get(r.s("market"), r.s("code"));
            List<Map<String, Object>> page = history(s, r.l("pageRef", 0), 20);
            for (Map<String, Object> d : page) {
                long held = connectHolding(s, (long) d.get("date"));
                d.putAll(m("holdRatio", Math.round(held * 10000.0 / shares(s)) / 100.0, "scmHoldings", held,
                        "netPurchaseAmount", Math.round((held - connectHolding(s, Long.parseLong(LocalDate.parse(String.valueOf(d.get("date")),
                                DateTimeFormatter.BASIC_ISO_DATE).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE)))) * (double) d.get("closePrice"))));
            }
            return pageOf(s, page);
        });
        on(F10 + "connect-holding-change", r -> {
            Market.Stock s = Market.get(r.s("market"), r.s("code"));
            List<Map<String, Object>> days = history(s, 0, 61);
            long now = connectHolding(s, (long) days.get(0).get("date"));
            List<Object> list = new ArrayList<>();
            for (int n : new int[]{1, 5, 20, 60}) {
                long change = now - connectHolding(s, (long) days.get(n).get("date"));
                list.add(m("period", n + (n == 1 ? " day" : " days"), "changeVolume", change, "changeRatio", Math.round(change * 10000.0 / shares(s)) / 100.0));
            }
            return m("list", list);
        });
        on("/quotes-dataservice-app/api/v1/option-profit-loss", r -> {
            List<Object> list = new ArrayList<>();
            JsonObject body = r.obj();
            JsonArray beans = body.has("requestBeans") ? body.getAsJsonArray("requestBeans") : new JsonArray();
            if (body.has("requestBean")) {
                beans.add(body.get("requestBean"));
            }
            for (JsonElement e : beans) {
                JsonObject b = e.getAsJsonObject();
                Matcher o = OPTION.matcher(b.has("code") ? b.get("code").getAsString() : "");
                if (o.matches()) {
                    list.add(profitLoss(o, b.has("tradingType") ? b.get("tradingType").getAsInt() : 0,
                            b.has("overlayStock") && b.get("overlayStock").getAsBoolean()));
                }
            }
            return m("list", list);
        });
        on("/quotes-dataservice-app/api/v1/option-calculator", r -> {
            double k = r.l("strikePrice", 0) / 10000.0, spot = r.l("stockPrice", 0) / 10000.0, vol = r.d("iv", 30) / 100;
            double rate = r.d("rate", 0) / 100, t = Math.max(1, r.l("days", 1)) / 365.0;
            if (k <= 0 || spot <= 0 || vol <= 0) {
                throw new StubServer.Fail(400301, "strike, stock price and volatility must be positive");
            }
            boolean call = r.l("callPut", 1) == 1;
            double d1 = (Math.log(spot / k) + (rate + vol * vol / 2) * t) / (vol * Math.sqrt(t)), d2 = d1 - vol * Math.sqrt(t);
            double disc = k * Math.exp(-rate * t), pdf = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
            double price = call ? spot * cdf(d1) - disc * cdf(d2) : disc * cdf(-d2) - spot * cdf(-d1);
            double theta = (-spot * pdf * vol / (2 * Math.sqrt(t)) + (call ? -rate * disc * cdf(d2) : rate * disc * cdf(-d2))) / 365;
            return m("theoretical_price", Math.round(Math.max(0, price) * 10000), "delta", round4(call ? cdf(d1) : cdf(d1) - 1),
                    "gamma", round4(pdf / (spot * vol * Math.sqrt(t))), "vega", round4(spot * pdf * Math.sqrt(t) / 100), "theta", round4(theta),
                    "rho", round4((call ? disc * t * cdf(d2) : -disc * t * cdf(-d2)) / 100));
        });
        on("/quotes-dataservice-app/api/v1/positioncost", r -> {
            Market.Stock s = Market.byId(r.s("id"));
            List<Object> list = new ArrayList<>();
            List<double[]> bars = Market.dailyBars(s, 60);
            int count = (int) Math.min(bars.size(), Math.max(1, r.l("count", 1)));
            for (int d = bars.size() - count; d < bars.size(); d++) {
                double volume = 0, cost = 0, won = 0, close = bars.get(d)[3];
                List<double[]> held = new ArrayList<>();
                for (double[] b : bars.subList(0, d + 1)) {
                    double mid = (b[1] + b[2]) / 2;
                    held.add(new double[]{mid, b[4]});
                    volume += b[4];
                    cost += mid * b[4];
                    won += mid <= close ? b[4] : 0;
                }
                held.sort(Comparator.comparingDouble(h -> h[0]));
                int base = Market.priceBase(s);
                LocalDate day = LocalDate.now().minusDays(bars.size() - 1L - d);
                list.add(m("tradeDay", Long.parseLong(day.format(DateTimeFormatter.BASIC_ISO_DATE) + "000000000"), "priceBase", base,
                        "avgCost", Market.round(cost / volume), "winnerRate", Math.round(won / volume * 10000) / 100.0,
                        "chipCoincidence", Market.round((band(held, volume, 0.9)[1] - band(held, volume, 0.9)[0]) / close * 100),
                        "supPosition", band(held, volume, 0.4)[0], "pressPosition", band(held, volume, 0.4)[1],
                        "seventyPer", m("beginPrice", band(held, volume, 0.7)[0], "endPrice", band(held, volume, 0.7)[1]),
                        "ninetyPer", m("beginPrice", band(held, volume, 0.9)[0], "endPrice", band(held, volume, 0.9)[1])));
            }
            return m("price_base", Market.priceBase(s), "list", list);
        });
    }

    /**
     * Trading days before a day (yyyyMMdd; 0: up to today), newest first, at most count: the day's
     * date, prices scaled by the price base (and closePrice plain), change in percent and volume.
     */
    private static List<Map<String, Object>> history(Market.Stock s, long before, int count) {
        List<double[]> bars = Market.dailyBars(s, 250);
        double base = Math.pow(10, Market.priceBase(s));
        List<Map<String, Object>> out = new ArrayList<>();
        LocalDate day = LocalDate.now();
        for (int i = bars.size() - 1; i > 0 && out.size() < count; i--, day = day.minusDays(day.getDayOfWeek().getValue() == 1 ? 3 : 1)) {
            long date = Long.parseLong(day.format(DateTimeFormatter.BASIC_ISO_DATE));
            if (before == 0 || date < before) {
                double[] b = bars.get(i);
                double pre = bars.get(i - 1)[3];
                out.add(m("date", date, "open", Math.round(b[0] * base), "close", Math.round(b[3] * base), "preClose", Math.round(pre * base),
                        "pctchng", pct(b[3], pre), "volume", (long) b[4], "closePrice", b[3]));
            }
        }
        return out;
    }

    /** A page of history: the next page starts before its last day. */
    private static Map<String, Object> pageOf(Market.Stock s, List<Map<String, Object>> page) {
        long last = page.isEmpty() ? 0 : (long) page.get(page.size() - 1).get("date");
        return m("list", page, "nextPageRef", last, "hasMore", page.size() == 20 && !history(s, last, 1).isEmpty(), "priceBase", Market.priceBase(s));
    }

    /** Shares held through Stock Connect on a day (yyyyMMdd): about a tenth of the shares, drifting. */
    private static long connectHolding(Market.Stock s, long date) {
        long day = LocalDate.parse(String.valueOf(date), DateTimeFormatter.BASIC_ISO_DATE).toEpochDay();
        return Math.round(shares(s) * (0.1 + Math.sin(day / 9.0) * 0.01 + day % 7 * 0.0004));
    }

    /** A US option's code: its underlying, expiry (yyMMdd), C or P, and strike in thousandths (Options' contracts). */
    private static final Pattern OPTION = Pattern.compile("([A-Z]+)(\\d{6})([CP])(\\d{8})");

    /**
     * A derivative's quote names its kind: a warrant, CBBC or inline warrant its type3 (50102, 50103, 50104), an option its
     * strike, expiry and exercise, and its underlying's price.
     */
    static void derivative(Market.Stock s, Map<String, Object> info) {
        Warrants.Warrant w = Warrants.get(s.market, s.symbol);
        if (w != null) {
            ((Map<String, Object>) info.get("stock")).put("type3", w.kind == Warrants.INLINE ? 50104 : w.kind <= Warrants.PUT ? 50102 : 50103);
            Map<String, Object> terms = m("trading_unit", 10000L, "conversion_ratio", w.ratio, "strike_price", w.strike, "issue_shares", issued(w),
                    "last_trading_date", day(w.maturity.minusDays(4)), "maturity_date", day(w.maturity),
                    "outstanding_qty", Math.round(issued(w) * w.outstandingPct / 100), "outstanding_pct", w.outstandingPct);
            if (w.callPrice > 0) {
                terms.put("call_price", w.callPrice);
            }
            ((Map<String, Object>) info.get("stock")).put("warrantInfo", terms);
            Market.Stock u = w.underlying;
            Map<String, Object> data = m("premium", w.premiumPct(), "gearing", w.gearing(),
                    "implied_volatility", w.volatilityPct, "relative_stock_data", m("stock", Market.stockJson(u), "price_base", Market.priceBase(u),
                            "now", u.last, "roc", u.pct(), "change", u.change()));
            if (w.kind != Warrants.INLINE) {
                // Moneyness: how far the underlying stands past the strike, in percent; effective gearing: the gearing times the
                // delta (Black-Scholes for a warrant, one for a CBBC).
                double t = Math.max(1, java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), w.maturity)) / 365.0, vol = w.volatilityPct / 100;
                double d1 = (Math.log(u.last / w.strike) + vol * vol / 2 * t) / (vol * Math.sqrt(t));
                double delta = w.kind == Warrants.CALL ? cdf(d1) : w.kind == Warrants.PUT ? 1 - cdf(d1) : 1;
                data.put("moneyness", Market.round((w.kind % 2 == 1 ? u.last - w.strike : w.strike - u.last) / w.strike * 100));
                data.put("effgearing", Market.round(w.gearing() * delta));
            }
            ((Map<String, Object>) info.get("quote_data")).put("warrantData", data);
        }
        Matcher o = OPTION.matcher(s.symbol);
        if (!"usoption".equals(s.market) || !o.matches()) {
            return;
        }
        Market.Stock u = Options.underlying(o.group(1));
        ((Map<String, Object>) info.get("stock")).put("optionInfo", m("call_put_flag", "C".equals(o.group(3)) ? 1 : 2,
                "strikePrice", Long.parseLong(o.group(4)) / 1000.0, "expDate", Long.parseLong("20" + o.group(2)), "contractSize", 100,
                "multiplier", 100, "exerciseStyle", 2));
        ((Map<String, Object>) info.get("quote_data")).put("optionData", m("implied_volatility", Options.contract(s.symbol).get("impliedVolatility"),
                "riskFreeInterestRate", 0.0425, "relative_stock_data", m("stock", Market.stockJson(u), "price_base", Market.priceBase(u),
                        "now", u.last, "roc", u.pct(), "change", u.change())));
    }

    /** A stock's, ETF's or index's quote names its own info (a derivative's comes from derivative): currency, board lot, shares. */
    static void security(Market.Stock s, Map<String, Object> info) {
        Map<String, Object> stock = (Map<String, Object>) info.get("stock");
        if (!stock.containsKey("warrantInfo") && !stock.containsKey("optionInfo") && !s.market.startsWith("crypto")) {
            stock.put("stockInfo", m("currency", currencyType(s), "trading_unit", "us".equals(s.market) ? 1L : 100L,
                    "issued_share", shares(s), "float_share", shares(s)));
        }
    }

    /** A warrant's issue size: 50 million units per issuer rank. */
    static long issued(Warrants.Warrant w) {
        return 50_000_000L * (1 + w.issuer);
    }

    /** A date as the quote's yyyyMMdd number. */
    private static long day(LocalDate d) {
        return Long.parseLong(d.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** A position's profit at expiry (per contract of 100) over underlying prices around the strike. */
    private static Map<String, Object> profitLoss(Matcher o, int tradingType, boolean overlay) {
        double k = Long.parseLong(o.group(4)) / 1000.0, premium = Market.get("usoption", o.group()).last, spot = Market.get("us", o.group(1)).last;
        boolean call = "C".equals(o.group(3));
        List<Object> points = new ArrayList<>();
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
        for (int i = 0; i <= 30; i++) {
            double price = Market.round(k * (0.7 + i * 0.02));
            double value = (Math.max(0, call ? price - k : k - price) - premium) * (tradingType == 0 ? 1 : -1) + (overlay ? price - spot : 0);
            max = Math.max(max, value * 100);
            min = Math.min(min, value * 100);
            points.add(m("price", price, "profit", Market.round(value * 100)));
        }
        return m("tradingType", tradingType, "breakEvenPrice", Market.round(call ? k + premium : k - premium), "maxProfit", Market.round(max),
                "maxLoss", Market.round(min), "points", points);
    }

    private static double round4(double v) {
        return Math.round(v * 10000) / 10000.0;
    }

    /** The standard normal distribution (Abramowitz and Stegun 26.2.17). */
    private static double cdf(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double y = 1 - Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI)
                * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x >= 0 ? y : 1 - y;
    }

    /** The price band around the middle that holds the given share of the volume. */
    private static double[] band(List<double[]> held, double volume, double share) {
        double lowCut = volume * (1 - share) / 2, highCut = volume - lowCut, run = 0, low = held.get(0)[0], high = held.get(held.size() - 1)[0];
        boolean lowSet = false;
        for (double[] h : held) {
            run += h[1];
            if (!lowSet && run >= lowCut) {
                low = h[0];
                lowSet = true;
            }
            if (run >= highCut) {
                high = h[0];
                break;
            }
        }
        return new double[]{Market.round(low), Market.round(high)};
    }

    /** One statement report: its figures under keys and their year-on-year changes (in percent) under key_yoy. */
    private static Map<String, Object> statement(Market.Stock s, int year, int quarter, String[] keys, double[] now, double[] old) {
        Map<String, Object> data = finance(s, year, quarter), yoy = m();
        for (int i = 0; i < keys.length; i++) {
            data.put(keys[i], Math.abs(now[i]) >= 1000 ? Math.round(now[i]) : Market.round(now[i]));
            yoy.put(keys[i] + "_yoy", pct(now[i], old[i]));
        }
        return m("data", data, "yoy", yoy);
    }
}
