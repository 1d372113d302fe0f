package stubserver;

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
import java.util.function.Predicate;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * The stand-in's content and settings: search, news items written about the reference stocks,
 * courses, config and organisation settings, IPO lists and the market overview lists (Stock
 * Connect flows and ranks, hot stocks) derived from Market's figures.
 */
final class Content {

    /** A news item: one a reference stock, in today's session, newest last. */
    static final class News {
        final String id, title, body;
        final Market.Stock stock;
        final long time;
        /** The stock's change (percent times 100) when the story came out, at its minute of the session. */
        final int chg;

        News(int i, Market.Stock s) {
            id = String.valueOf(5000 + i);
            stock = s;
            title = s.name + " (" + s.symbol + ") " + (s.pct() >= 0 ? "rises " : "falls ") + Math.abs(s.pct()) + "% to " + s.last;
            body = s.name + " traded " + s.volume + " shares today, between " + s.low + " and " + s.high + ", after a previous close of " + s.preClose + ".";
            time = LocalDate.now().atTime(9, 30).plusMinutes(10L * i).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            chg = (int) Math.round((Market.minutes(s)[Math.min(239, 10 * i)] - s.preClose) / s.preClose * 10000);
        }
    }

    /** The type of every item here (the app's newsType and skipType): a news item, which opens as news-detail.html. */
    private static final int NEWS = 1;
    /** Courses: id, primary category, secondary category, name, learners. */
    static final String[][] COURSES = {{"c1", "10", "11", "Reading a quote page", "1520"}, {"c2", "10", "12", "Order types", "980"},
            {"c3", "20", "21", "Trading HK stocks", "640"}, {"c4", "20", "22", "Trading US stocks", "705"}};
    private static final String[][] CATEGORIES = {{"10", "0", "Basics"}, {"11", "10", "Quotes"}, {"12", "10", "Orders"},
            {"20", "0", "Markets"}, {"21", "20", "Hong Kong"}, {"22", "20", "United States"}};
    /** IPOs: id, market, code, name, status (0 subscribing, 1 waiting to list, 2 booking), lowest price, highest price, lot. */
    static final String[][] IPOS = {{"9001", "hk", "08805", "Lantau Foods", "0", "4.20", "4.80", "1000"},
            {"9002", "hk", "08806", "Victoria Bio", "1", "12.00", "13.50", "500"},
            {"9003", "us", "ORBT", "Orbit Labs", "0", "18.00", "21.00", "1"},
            {"9004", "hk", "08807", "Tsuen Wan Retail", "2", "6.10", "6.80", "500"}};
    /** System settings the app reads by key; unknown keys answer an empty content. */
    private static final Map<String, String> SETTINGS = Map.of("more-functions", "[]",
            "pwd-rule", "6 digits, not all the same and not in sequence");

    private Content() {
    }

    static List<News> news() {
        List<News> list = new ArrayList<>();
        for (Market.Stock s : Market.STOCKS.values()) {
            if (s.type == 1) {
                list.add(new News(list.size(), s));
            }
        }
        list.sort(Comparator.comparingLong((News n) -> n.time).reversed());
        return list;
    }

    private static Map<String, Object> rel(News n) {
        Market.Stock s = n.stock;
        return m("market", s.market, "code", s.symbol, "name", s.name, "chg", n.chg);
    }

    private static Map<String, Object> newsBean(News n) {
        return m("newsId", n.id, "title", n.title, "source", "Market desk", "newsType", NEWS, "publishTime", n.time,
                "imgList", List.of(), "relationStocks", List.of(rel(n)));
    }

    /** Items after the one with id after (none: from the first), at most size of them. */
    private static List<News> after(List<News> all, String after, int size) {
        int from = 0;
        for (int i = 0; after != null && i < all.size(); i++) {
            if (all.get(i).id.equals(after)) {
                from = i + 1;
            }
        }
        return all.subList(Math.min(from, all.size()), Math.min(all.size(), from + Math.max(1, size)));
    }

    private static List<News> filter(Predicate<News> p) {
        List<News> out = new ArrayList<>();
        for (News n : news()) {
            if (p.test(n)) {
                out.add(n);
            }
        }
        return out;
    }

    private static List<Object> beans(List<News> list) {
        List<Object> out = new ArrayList<>();
        list.forEach(n -> out.add(newsBean(n)));
        return out;
    }

    /** The stocks of the account's watch-list groups, as market+code keys. */
    private static List<String> watched(StubServer.Req r) {
        List<String> out = new ArrayList<>();
        for (JsonElement g : Accounts.of(r).groups) {
            JsonObject o = g.getAsJsonObject();
            for (JsonElement e : o.has("stocks") ? o.getAsJsonArray("stocks") : new com.google.gson.JsonArray()) {
                JsonObject st = e.getAsJsonObject();
                String code = st.has("symbol") ? st.get("symbol").getAsString() : st.has("code") ? st.get("code").getAsString() : "";
                out.add((st.has("market") ? st.get("market").getAsString().toLowerCase() : "") + code);
            }
        }
        return out;
    }

    private static Map<String, Object> category(String[] c) {
        List<Object> subs = new ArrayList<>();
        for (String[] x : CATEGORIES) {
            if (x[1].equals(c[0])) {
                subs.add(category(x));
            }
        }
        return m("categoryId", c[0], "parentId", c[1], "level", "0".equals(c[1]) ? 1 : 2, "categoryName", c[2], "sort", Integer.parseInt(c[0]),
                "list", subs);
    }

    private static Map<String, Object> ipo(String[] i) {
        return m("ipoId", i[0], "exchangeType", i[1], "stockCode", i[2], "stockName", i[3], "labelStatus", Integer.parseInt(i[4]),
                "labelStatusName", "0".equals(i[4]) ? "Subscribing" : "1".equals(i[4]) ? "Waiting to list" : "Booking open", "latestEndtime", LocalDate.now().plusDays(3) + " 12:00:00",
                "listExchanges", i[1].toUpperCase(), "handAmount", Integer.parseInt(i[7]), "remainingTime", 3 * 86_400,
                "leastAmount", Market.round(Double.parseDouble(i[6]) * Integer.parseInt(i[7])), "priceMin", Double.parseDouble(i[5]),
                "priceMax", Double.parseDouble(i[6]), "tagList", List.of(), "supportECM", false, "supportEcmSubscribe", false,
                "supportPublicSubscribe", "0".equals(i[4]));
    }

    /** The Stock Connect stocks: north = the A shares, else the HK stocks. */
    private static List<Market.Stock> connect(boolean north) {
        List<Market.Stock> out = new ArrayList<>();
        for (Market.Stock s : Market.of(north ? "sh,sz" : "hk")) {
            if (s.type == 1) {
                out.add(s);
            }
        }
        return out;
    }

    /** Net money of a stock's ticks: bought at the ask less sold at the bid. */
    private static long[] flows(Market.Stock s) {
        long in = 0, out = 0;
        for (Map<String, Object> t : Market.ticks(s, 0, 240)) {
            long v = Math.round((double) t.get("price") * (long) t.get("volume"));
            if ((int) t.get("direct") == 1) {
                in += v;
            } else {
                out += v;
            }
        }
        return new long[]{in, out};
    }

    private static boolean north(StubServer.Req r) {
        return !"false".equals(r.s("north", "true"));
    }

    private static <T> List<T> page(List<T> all, long from, long count) {
        int f = (int) Math.max(0, Math.min(all.size(), from));
        return all.subList(f, (int) Math.min(all.size(), f + Math.max(0, count)));
    }

    static void routes() {
        String n = "/news-recommend/api/v1/";
        on("/quotes-search/api/v1/search", r -> {
            String k = r.s("keyword", "").toLowerCase();
            List<Object> hits = new ArrayList<>();
            List<Market.Stock> held = new ArrayList<>(Market.STOCKS.values()); // its stocks, indices and ETFs, and its warrants
            Warrants.of("hk", null).forEach(w -> held.add(w.stock));
            for (Market.Stock s : held) {
                if (!k.isEmpty() && (s.symbol.toLowerCase().contains(k) || s.name.toLowerCase().contains(k))) {
                    hits.add(m("market", s.market, "symbol", s.symbol, "name", s.name, "opt", false));
                }
            }
            List<News> found = filter(x -> !k.isEmpty() && x.title.toLowerCase().contains(k));
            List<Object> news = new ArrayList<>();
            found.forEach(x -> news.add(m("newsId", Long.parseLong(x.id), "title", x.title, "source", "Market desk", "timestamp", x.time)));
            long off = r.l("offset", 0), size = r.l("size", 20);
            return m("symbol", m("total", hits.size(), "list", page(hits, off, size)), "news", m("total", news.size(), "list", page(news, off, size)),
                    "questions", List.of());
        });
        on("/news-flash/api/v1/list", r -> {
            String k = r.s("keyword", "").toLowerCase();
            String mk = r.s("markets", r.s("market", "")).toLowerCase();
            List<Object> list = new ArrayList<>();
            List<News> hits = filter(x -> x.title.toLowerCase().contains(k) && (mk.isEmpty() || mk.contains(x.stock.market)));
            long off = r.l("offset", 0);
            for (News x : page(hits, off, r.l("size", 20))) {
                list.add(m("newsId", x.id, "title", x.title, "content", x.body, "publishTime", x.time, "relationStocks", List.of(rel(x))));
            }
            return m("offset", off + list.size(), "list", list);
        });
        on(n + "list", r -> m("list", beans(news())));
        on(n + "tab-news", r -> {
            // the news tabs: 1002 the US market's news, 1003 the A shares'
            String tab = r.s("tab_id", "");
            return m("list", beans(after(filter(x -> "1002".equals(tab) ? "us".equals(x.stock.market)
                    : !"1003".equals(tab) || "CNY".equals(x.stock.currency)), r.s("last_news_id"), 20)));
        });
        on("/news-selfstock/api/v1/list", r -> {
            List<String> mine = watched(r);
            return m("list", beans(after(filter(x -> mine.contains(x.stock.key())), r.s("last_news_id"), (int) r.l("size", 20))));
        });
        on(n + "category", r -> m("list", List.of(m("id", "hk", "categoryNameMultiLang", "Hong Kong"), m("id", "us", "categoryNameMultiLang", "United States"),
                m("id", "cn", "categoryNameMultiLang", "China A"))));
        on(n + "category-news", r -> {
            String c = r.s("category_id", "");
            List<Object> list = new ArrayList<>();
            List<News> hits = filter(x -> c.equals(x.stock.market) || ("cn".equals(c) && x.stock.currency.equals("CNY")));
            int size = (int) r.l("size", 20);
            for (News x : page(hits, (r.l("page", 1) - 1) * size, size)) {
                Map<String, Object> s = rel(x);
                list.add(m("newsId", x.id, "title", x.title, "titleForLang", x.title, "source", "Market desk",
                        "createdTime", LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(x.time), ZoneId.systemDefault())
                                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "relatedStocksList", List.of(s)));
            }
            return m("list", list);
        });
        on("/news-star/api/v1/star", r -> {
            Accounts.Account a = Accounts.of(r);
            for (String id : r.s("news_ids", "").split("\\|")) {
                if ("1".equals(r.s("star"))) {
                    a.config.put("star:" + id, String.valueOf(System.currentTimeMillis()));
                } else {
                    a.config.remove("star:" + id);
                }
            }
            return null;
        });
        on("/news-star/api/v1/list", r -> {
            Accounts.Account a = Accounts.of(r);
            List<Object> list = new ArrayList<>();
            for (News x : page(filter(x -> a.config.containsKey("star:" + x.id)), r.l("offset", 0), r.l("size", 20))) {
                list.add(m("newsId", x.id, "title", x.title, "source", "Market desk", "publishTime", x.time, "imageUrl", List.of(), "skipType", NEWS));
            }
            return m("list", list);
        });
        on("/course-server/api/v1/category", r -> {
            List<Object> list = new ArrayList<>();
            for (String[] c : CATEGORIES) {
                if ("0".equals(c[1])) {
                    list.add(category(c));
                }
            }
            return m("list", list);
        });
        on("/course-server/api/v1/list", r -> {
            // "0" (or none) is all categories
            String p = r.s("primary_category_id", "0"), s = r.s("secondary_category_id", "0");
            List<Object> list = new ArrayList<>();
            for (String[] c : COURSES) {
                if (("0".equals(p) || p.equals(c[1])) && ("0".equals(s) || s.equals(c[2]))) {
                    list.add(m("courseId", c[0], "courseName", c[3], "courseCover", "http://" + r.host + "/webapp/course/" + c[0] + ".png",
                            "learnPerson", Integer.parseInt(c[4]), "coursePaidName", "Free"));
                }
            }
            return m("list", list);
        });
        String c = "/config-manager/api/v1/";
        on(c + "smart-picks-stocks", r -> {
            List<Market.Stock> all = Market.of(null);
            all.removeIf(s -> s.type != 1);
            all.sort(Comparator.comparingDouble(Market.Stock::pct).reversed());
            List<Object> list = new ArrayList<>();
            page(all, 0, 3).forEach(s -> list.add(m("market", s.market, "symbol", s.symbol)));
            return m("list", list);
        });
        on(c + "protocol", r -> {
            String code = r.s("protocol_code", "terms");
            return m("protocolName", code.replace('_', ' ').replace('-', ' '), "protocolUrl", "http://" + r.host + "/webapp/protocol/" + code + ".html");
        });
        on(c + "system-config", r -> setting(r.s("config_key", "")));
        on("/stock-order-server/api/v1/system-config-list", r -> {
            List<Object> list = new ArrayList<>();
            if (r.obj().has("keys")) {
                r.obj().getAsJsonArray("keys").forEach(k -> list.add(setting(k.getAsString())));
            }
            return m("list", list);
        });
        on(c + "advertisement", r -> m("list", List.of()));
        on(c + "organization-info", r -> m("shortName", "Demo Securities", "enFullName", "Demo Securities Limited", "centerNo", "0001",
                "hs3Counter", false, "onlineServiceUrl", "http://" + r.host + "/webapp/service.html", "imUserKey", "",
                "csEmail", "service@example.com", "csTel", "+852 3000 0000", "csTelArr", List.of("+852 3000 0000", "+86 400 000 0000"),
                "officialSite", "http://" + r.host + "/", "shareLink", "http://" + r.host + "/webapp/share.html",
                "copyright", "Copyright Demo Securities Limited", "desc", "A securities broker for the HK, US and A-share markets.",
                "introduction", "Trade HK, US and A shares from one account.", "aboutNameCn", "Demo Securities", "aboutNameHk", "Demo Securities", "aboutNameEn", "Demo Securities",
                "versionPrefixCn", "Version", "versionPrefixHk", "Version", "versionPrefixEn", "Version",
                "modifyAccPasswordHintCn", "6 digits", "modifyAccPasswordHintHk", "6 digits", "modifyAccPasswordHintEn", "6 digits"));
        on("/yxpush-deviceregister/api/v1/fcm/operate", r -> {
            String token = r.s("deviceToken");
            if (token == null || token.isEmpty()) {
                throw new StubServer.Fail(400100, "deviceToken is required");
            }
            Accounts.of(r).config.put("fcm:" + r.s("tradeAccountId", ""), token);
            return token;
        });
        marketRoutes();
    }

    private static Map<String, Object> setting(String key) {
        return m("configKey", key, "content", SETTINGS.getOrDefault(key, ""), "pwdRuleTips", SETTINGS.get("pwd-rule"));
    }

    private static void marketRoutes() {
        String ipo = "/quotes-ipo/api/v1/";
        on(ipo + "ipo-list", r -> {
            List<Object> list = new ArrayList<>();
            for (String[] i : IPOS) {
                if (i[1].equalsIgnoreCase(r.s("exchangeType", i[1])) && i[4].equals(r.s("status", i[4]))) {
                    list.add(ipo(i));
                }
            }
            return list;
        });
        on(ipo + "delivered-list", r -> {
            List<Object> list = new ArrayList<>();
            for (String[] i : IPOS) {
                if (i[1].equalsIgnoreCase(r.s("exchangeType", i[1]))) {
                    list.add(m("companyName", i[3], "pubDate", LocalDate.now().minusDays(2).toString(), "status", Integer.parseInt(i[4]),
                            "statusDesc", "1".equals(i[4]) ? "Allotment results published" : "Prospectus published"));
                }
            }
            return list;
        });
        on(ipo + "grey-list", r -> {
            List<Object> list = new ArrayList<>();
            for (String[] i : IPOS) {
                if ("1".equals(i[4]) && "hk".equals(i[1])) {
                    list.add(m("exchangeType", i[1], "stockCode", i[2]));
                }
            }
            return m("greyIpoInfoDTOS", list);
        });
        on(ipo + "media-comments", r -> List.of());
        on("/news-banner/api/v1/banner-list", r -> {
            List<Object> list = new ArrayList<>();
            for (News x : page(news(), 0, 3)) {
                list.add(m("pictureUrl", "http://" + r.host + "/webapp/banner/" + x.id + ".png", "bannerTitle", x.title, "tag", x.stock.market.toUpperCase(),
                        "newsJumpType", 1, "stepUrl", "", "newsId", x.id));
            }
            return m("bannerList", list);
        });
        String q = "/quotes-dataservice-app/api/v1/";
        on(q + "hot-stock", r -> {
            List<Market.Stock> all = Market.of(null);
            all.removeIf(s -> s.type != 1);
            all.sort(Comparator.comparingLong((Market.Stock s) -> s.volume).reversed());
            List<Object> list = new ArrayList<>();
            page(all, (r.l("pageIndex", 1) - 1) * 10, 10).forEach(s -> list.add(Market.stockJson(s)));
            return m("list", list);
        });
        on("/zt-channel-apiserver/api/v1/self-stock-category", r -> {
            List<Object> cats = new ArrayList<>();
            for (String[] mk : new String[][]{{"hk", "Hong Kong"}, {"us", "United States"}, {"sh,sz", "China A"}}) {
                List<Object> items = new ArrayList<>();
                for (Market.Stock s : Market.of(mk[0])) {
                    if (s.type == 1) {
                        items.add(m("code", s.key(), "name", s.name, "selected", 1, "version", 1, "logo_url", "", "annual_return", s.pct() + "%"));
                    }
                }
                cats.add(m("category_type", 1, "category_title", mk[1], "category_subtitle", "Active stocks", "content_list", items));
            }
            return m("self_stock_category_list", cats);
        });
        on("/zt-channel-apiserver/api/v1/batch-subscribe-strategy", r -> {
            Accounts.of(r).config.put("strategies", r.obj().toString());
            return null;
        });
        on(q + "trade-day", r -> {
            List<String> days = new ArrayList<>();
            for (LocalDate d = LocalDate.now(); days.size() < 5; d = d.minusDays(1)) {
                if (d.getDayOfWeek().getValue() < 6) {
                    days.add(d.toString());
                }
            }
            return m("tradeDataList", days);
        });
        on(q + "scm-capital-flow", r -> {
            long sh = 0, sz = 0;
            for (Market.Stock s : connect(north(r))) {
                long[] f = flows(s);
                if ("sz".equals(s.market)) {
                    sz += f[0] - f[1];
                } else {
                    sh += f[0] - f[1];
                }
            }
            long total = Math.abs(sh) + Math.abs(sz);
            return m("time", LocalDateTime.now().withNano(0).toString(), "priceBase", 2, "totalAmount", sh + sz, "shAmount", sh, "szAmount", sz,
                    "shRatio", total == 0 ? 0 : Math.abs(sh) * 10000 / total, "szRatio", total == 0 ? 0 : Math.abs(sz) * 10000 / total);
        });
        on(q + "scm-rank-flows", r -> {
            List<Market.Stock> all = connect(north(r));
            all.sort(Comparator.comparingLong((Market.Stock s) -> s.amount()));
            if (!"true".equals(r.s("ascending"))) {
                all.sort(Comparator.comparingLong((Market.Stock s) -> s.amount()).reversed());
            }
            List<Object> list = new ArrayList<>();
            for (Market.Stock s : page(all, r.l("offset", 0), r.l("count", 20))) {
                list.add(m("market", s.market, "code", s.symbol, "name", s.name, "volume", s.volume, "amount", s.amount(), "ratio", Math.round(s.pct() * 100)));
            }
            return m("priceBase", 2, "records", list);
        });
        on(q + "scm-rank-turnover", r -> {
            List<Object> list = new ArrayList<>();
            for (Market.Stock s : page(connect(north(r)), r.l("offset", 0), r.l("count", 20))) {
                long[] f = flows(s);
                list.add(m("market", s.market, "code", s.symbol, "name", s.name, "bid", f[0], "ask", f[1], "total", f[0] + f[1], "netFlow", f[0] - f[1]));
            }
            return m("priceBase", 2, "records", list);
        });
        on(q + "scm-upper-limit", r -> {
            List<Object> list = new ArrayList<>();
            for (Market.Stock s : page(connect(true), Long.parseLong(r.s("offset", "0").replaceAll("\\D", "0")), r.l("count", 20))) {
                list.add(m("market", s.market, "code", s.symbol, "name", s.name, "tradeDay", LocalDate.now().toString(),
                        "holdVolume", s.volume * 3, "ratio", 2000 + s.volume % 900));
            }
            return m("priceBase", 2, "records", list);
        });
        on(q + "capital-flow-kline", r -> {
            List<Object> codes = new ArrayList<>();
            if (r.obj().has("codeList")) {
                for (JsonElement e : r.obj().getAsJsonArray("codeList")) {
                    Market.Stock s = Market.byId(e.getAsString());
                    List<Object> kl = new ArrayList<>();
                    List<double[]> bars = Market.dailyBars(s, (int) Math.min(200, Math.max(1, r.l("count", 30))));
                    LocalDate d = LocalDate.now().minusDays(bars.size() - 1L);
                    for (double[] b : bars) {
                        kl.add(m("day", Long.parseLong(d.format(DateTimeFormatter.BASIC_ISO_DATE)), "value", Math.round((b[3] - b[0]) * b[4])));
                        d = d.plusDays(1);
                    }
                    codes.add(m("code", e.getAsString(), "nextReqDay", 0, "klineList", kl));
                }
            }
            return m("priceBase", 2, "codeKlineList", codes);
        });
        String d = "/quotes-derivative-app/api/v1/";
        on(d + "asset-top", r -> {
            Market.Stock s = Market.get(r.s("market"), r.s("symbol"));
            int b = Market.priceBase(s);
            long scale = (long) Math.pow(10, b);
            return m("asset", m("market", s.market, "symbol", s.symbol, "name", s.name, "latestPrice", Math.round(s.last * scale),
                    "netchng", Math.round(s.change() * scale), "pctchng", Math.round(s.pct() * 100), "priceBase", b));
        });
    }
}
