/*
 * Serves the monitor routes from fixed tables and the generated market: signal-list picks type-1
 * stocks by marketType and tabType through members, derives each one's signals from its minute
 * prices and ticks in signals, then sorts them newest first by unixTime and seqNum and pages them
 * from the given cursor. Push settings and signal choices live in the account's config map. Push
 * settings use keys of the form monitor.push.<type>.<identifier>, and a status falls back to the
 * type's entry with an empty identifier, then to "0". Signal choices sit under monitor.signals as
 * a comma-wrapped list of ids, and with no entry every signal counts as chosen. The industry list
 * comes from the INDUSTRY table, and the index list counts the type-1 stocks on each index's
 * exchange.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * The stock monitor (/quotes-monitor/...): signals found in the stand-in's minute prices and
 * ticks of today (rapid rises and falls, new highs and lows, large orders), by market and by the
 * group a tab narrows to (industry, index, holdings, the watch list's stocks); the industries and
 * indexes the groups are; each account's push settings and signal choices.
 */
final class Monitor {

    /** Signal kinds: id, name and group of the signal settings. */
    private static final Object[][] SIGNALS = {{1, "Rapid rise", 1}, {2, "Rapid fall", 1}, {3, "New intraday high", 1},
            {4, "New intraday low", 1}, {5, "Large buy order", 2}, {6, "Large sell order", 2}};

    /** The industry of each reference stock: code (market prefix first, "sh" for A shares) and name. */
    private static final String[][] INDUSTRY = {{"hk08801", "hkTECH", "Technology"}, {"hk08802", "hkTRANS", "Transport"},
            {"hk08803", "hkUTIL", "Utilities"}, {"usACME", "usIND", "Industrials"}, {"usGLBX", "usTECH", "Technology"},
            {"usNOVA", "usAUTO", "Automobiles"}, {"sh600901", "shMAT", "Materials"}, {"sh600902", "shBANK", "Banks"},
            {"sz000902", "shUTIL", "Utilities"}};

    private static final String P = "/quotes-monitor/api/v1/";

    private Monitor() {
    }

    static void routes() {
        on(P + "signal-list", Monitor::signalList);
        on(P + "industry-list", r -> {
            Map<String, Object> lang = m("hs", industries("sh"), "hk", industries("hk"), "us", industries("us"));
            return m("cn", lang, "tc", lang, "en", lang);
        });
        on(P + "index-list", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String mk : new String[]{"hk", "us", "hs"}) {
                List<Object> list = new ArrayList<>();
                for (Market.Stock index : Market.of("hs".equals(mk) ? "sh,sz" : mk)) {
                    if (index.type == 6) {
                        list.add(m("name", index.name, "code", index.key(), "num", Market.of(null).stream().filter(x -> inIndex(index, x)).count()));
                    }
                }
                out.put(mk, list);
            }
            return out;
        });
        on(P + "push-setting-list", r -> {
            Accounts.Account a = Accounts.of(r);
            List<Object> list = new ArrayList<>();
            list.add(group(a, 0, "opt"));
            list.add(group(a, 5, "hold"));
            List<Object> fresh = new ArrayList<>();
            for (String mk : new String[]{"hk", "us", "hs"}) {
                fresh.add(m("identifier", mk, "name", mk, "status", status(a, 3, mk)));
            }
            list.add(m("type", 3, "list", fresh));
            List<Object> industries = new ArrayList<>();
            for (String[] ind : INDUSTRY) {
                String key = "monitor.push.1." + ind[1];
                if (a.config.containsKey(key) && industries.stream().noneMatch(x -> ((Map<?, ?>) x).get("identifier").equals(ind[1]))) {
                    industries.add(m("identifier", ind[1], "name", ind[2], "status", status(a, 1, ind[1])));
                }
            }
            list.add(m("type", 1, "list", industries));
            list.add(group(a, 2, "smart"));
            list.add(group(a, 4, "wechat"));
            return m("list", list);
        });
        on(P + "push-setting", r -> {
            Accounts.Account a = Accounts.of(r);
            int type = (int) r.l("type", -1);
            JsonArray list = r.obj().has("list") ? r.obj().getAsJsonArray("list") : new JsonArray();
            if (type < 0 || type > 5 || list.size() == 0) {
                throw new StubServer.Fail(400100, "a push type and its items are required");
            }
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                String id = o.has("identifier") && !o.get("identifier").isJsonNull() ? o.get("identifier").getAsString() : "";
                a.config.put("monitor.push." + type + "." + id, o.has("status") ? o.get("status").getAsString() : "0");
            }
            return null;
        });
        on(P + "signal-setting-list", r -> {
            Accounts.Account a = Accounts.of(r);
            String on = a.config.get("monitor.signals");
            List<Object> groups = new ArrayList<>();
            for (int g = 1; g <= 2; g++) {
                List<Object> signals = new ArrayList<>();
                for (Object[] s : SIGNALS) {
                    if ((int) s[2] == g) {
                        boolean chosen = on == null || on.contains("," + s[0] + ",");
                        signals.add(m("groupId", g, "signalId", s[0], "signalName", s[1], "defult", chosen ? 1 : 0));
                    }
                }
                groups.add(m("groupId", g, "signal", signals));
            }
            return m("list", m("group", groups));
        });
        on(P + "signal-setting", r -> {
            StringBuilder chosen = new StringBuilder(",");
            JsonArray list = r.obj().has("list") ? r.obj().getAsJsonArray("list") : new JsonArray();
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("signalId")) {
                    for (JsonElement id : o.getAsJsonArray("signalId")) {
                        chosen.append(id.getAsInt()).append(',');
                    }
                }
            }
            Accounts.of(r).config.put("monitor.signals", chosen.toString());
            return null;
        });
    }

    private static String status(Accounts.Account a, int type, String id) {
        return a.config.getOrDefault("monitor.push." + type + "." + id, a.config.getOrDefault("monitor.push." + type + ".", "0"));
    }

    /** A push type with one item of its own. */
    private static Map<String, Object> group(Accounts.Account a, int type, String id) {
        return m("type", type, "list", List.of(m("identifier", id, "name", id, "status", Integer.parseInt(status(a, type, id)))));
    }

    /** One market's industries, by name, with the number of their stocks. */
    private static Map<String, Object> industries(String prefix) {
        Map<String, Map<String, Object>> byCode = new LinkedHashMap<>();
        for (String[] ind : INDUSTRY) {
            if (ind[1].startsWith(prefix)) {
                byCode.computeIfAbsent(ind[1], c -> m("code", c, "name", ind[2], "pinyin", ind[2].toLowerCase(Locale.ROOT), "num", 0))
                        .merge("num", 1, (x, y) -> (int) x + (int) y);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>(byCode.values());
        list.sort(Comparator.comparing(x -> (String) x.get("name")));
        return m("version", 1, "list", list);
    }

    /** The stocks a signal list covers: of the market type (0 HK, 1 US, 2 A shares, 3 all), narrowed by the tab. */
    private static List<Market.Stock> members(String code, int tab, StubServer.Req r) {
        List<Market.Stock> out = new ArrayList<>();
        if (tab == 2) {
            return out; // no stock of the reference data is a new listing
        }
        int marketType = (int) r.l("marketType", 3);
        String markets = marketType == 0 ? "hk" : marketType == 1 ? "us" : marketType == 2 ? "sh,sz" : "hk,us,sh,sz";
        List<String> ids = new ArrayList<>();
        if (tab == 4) {
            for (String k : Accounts.of(r).holdings.keySet()) {
                ids.add(k.replace(":", ""));
            }
        } else if (tab == 5 && r.obj().has("stockIds") && r.obj().get("stockIds").isJsonArray()) {
            for (JsonElement e : r.obj().getAsJsonArray("stockIds")) {
                ids.add(e.getAsString());
            }
        }
        for (Market.Stock s : Market.of(null)) {
            boolean in = s.type == 1 && markets.contains(s.market);
            if (tab == 1) {
                in &= List.of(INDUSTRY).stream().anyMatch(i -> i[0].equals(s.key()) && i[1].equals(code));
            } else if (tab == 3) {
                in = inIndex(Market.byId(code), s);
            } else if (tab == 4 || tab == 5) {
                in &= ids.contains(s.key());
            }
            if (in) {
                out.add(s);
            }
        }
        return out;
    }

    /** An index holds the stocks of its exchange. */
    private static boolean inIndex(Market.Stock index, Market.Stock s) {
        return s.type == 1 && index.type == 6 && index.market.equals(s.market);
    }

    /** A page of the signals of today, newest first, older than the (unixTime, seqNum) cursor when one is given. */
    private static Object signalList(StubServer.Req r) {
        int tab = (int) r.l("tabType", 0);
        if ((tab == 1 || tab == 3) && r.s("code", "").isEmpty()) {
            throw new StubServer.Fail(400100, "a group code is required");
        }
        List<Map<String, Object>> all = new ArrayList<>();
        List<Market.Stock> stocks = members(r.s("code"), tab, r);
        for (int k = 0; k < stocks.size(); k++) {
            all.addAll(signals(stocks.get(k), k));
        }
        all.sort(Comparator.comparingLong((Map<String, Object> x) -> (long) x.get("unixTime"))
                .thenComparingLong(x -> (long) x.get("seqNum")).reversed());
        long time = r.l("unixTime", 0), seq = r.l("seqNum", 0);
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> x : all) {
            long t = (long) x.get("unixTime"), n = (long) x.get("seqNum");
            if ((time == 0 || t < time || t == time && n < seq) && page.size() < Math.max(1, r.l("pageSize", 20))) {
                page.add(x);
            }
        }
        return m("list", page);
    }

    /** The signals of one stock: 5-minute moves of 1% or more, new highs and lows after the first half hour, ticks of 4,900 shares or more. */
    private static List<Map<String, Object>> signals(Market.Stock s, int position) {
        List<Map<String, Object>> out = new ArrayList<>();
        double[] p = Market.minutes(s);
        List<Map<String, Object>> ticks = Market.ticks(s, 0, p.length);
        double high = p[0], low = p[0];
        int quietUntil = 0;
        for (int i = 1; i < p.length; i++) {
            double move = i >= 5 ? (p[i] - p[i - 5]) / p[i - 5] * 100 : 0;
            double pct = (p[i] - s.preClose) / s.preClose * 100;
            String price = String.format(Locale.ROOT, "%.2f", p[i]);
            if (i >= quietUntil && Math.abs(move) >= 1) {
                out.add(signal(s, position, i, move > 0 ? 1 : 2, String.format(Locale.ROOT, "%+.2f%%", move), price, null, null));
                quietUntil = i + 15;
            } else if (i >= 30 && i >= quietUntil && (p[i] > high || p[i] < low)) {
                out.add(signal(s, position, i, p[i] > high ? 3 : 4, String.format(Locale.ROOT, "%+.2f%%", pct), price, null, null));
                quietUntil = i + 15;
            }
            high = Math.max(high, p[i]);
            low = Math.min(low, p[i]);
            long volume = (long) ticks.get(i).get("volume");
            if (volume >= 4900) {
                boolean buy = (int) ticks.get(i).get("direct") == 1;
                out.add(signal(s, position, i, buy ? 5 : 6, null, null, price, volume + " shares"));
            }
        }
        return out;
    }

    private static Map<String, Object> signal(Market.Stock s, int position, int minute, int id, String amplitude, String price,
                                              String tradePrice, String lots) {
        LocalDateTime at = LocalDateTime.parse(String.valueOf(Market.minuteTime(s, minute)), DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        boolean rise = id == 1 || id == 3 || id == 5;
        Map<String, Object> describe = m("amplitude", amplitude, "price", price, "tradePrice", tradePrice, "lots", lots);
        return m("seqNum", minute * 10_000L + position * 10L + id, "unixTime", at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                "signalId", id, "signalName", SIGNALS[id - 1][1], "stockCode", s.key(), "stockName", s.name, "color", rise ? 1 : -1,
                "describe", StubServer.GSON.toJson(describe));
    }
}
