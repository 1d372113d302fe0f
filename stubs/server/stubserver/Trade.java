package stubserver;

import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * The trade server's account views over Accounts' orders, holdings and cash: order pages and
 * details, deals, assets by card and by market, and the trade settings. Condition and smart
 * orders are ConditionOrders'; exchange, transfers and statements are Funds'.
 */
final class Trade {

    /** HKD per unit of each currency, in a fixed order (the exchange screen starts on the first pair listed). */
    static final Map<String, Double> RATES = new LinkedHashMap<>();

    static {
        RATES.put("HKD", 1.0);
        RATES.put("USD", 7.8);
        RATES.put("CNY", 1.08);
    }
    private static final String[][] CURRENCIES = {{"HKD", "Hong Kong Dollar"}, {"USD", "US Dollar"}, {"CNY", "Renminbi"}};

    private Trade() {
    }

    static double convert(double v, String from, String to) {
        return Market.round(v * RATES.getOrDefault(from, 1.0) / RATES.getOrDefault(to, 1.0));
    }

    /** An amount as the app shows it: two decimals. */
    static String str(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String cardCurrency(String market) {
        String mk = market == null ? "hk" : market.toLowerCase();
        return Market.currencyOf("hs".equals(mk) || "a".equals(mk) ? "sh" : mk);
    }

    private static boolean inMarket(Accounts.Order o, String market) {
        String mk = market == null ? "" : market.toLowerCase();
        return mk.isEmpty() || mk.equals(o.market) || ("hs".equals(mk) && o.currency.equals("CNY"));
    }

    /** The account's assets as cards (one per currency's market), asset kinds and rates, totals in currency. */
    static Map<String, Object> assets(Accounts.Book a, String currency) {
        String cur = currency == null || currency.isEmpty() ? "HKD" : currency.toUpperCase();
        double asset = 0, cash = 0, power = 0;
        List<Object> cards = new ArrayList<>(), kinds = new ArrayList<>(), rates = new ArrayList<>();
        int[] types = {30, 10, 40};
        String[] curs = {"HKD", "USD", "CNY"};
        for (int i = 0; i < curs.length; i++) {
            Map<String, Object> x = Accounts.assets(a, curs[i]);
            double c = (double) x.get("cash"), mv = (double) x.get("marketValue");
            double cost = 0;
            for (Object h : (List<?>) x.get("holdInfos")) {
                Map<?, ?> hm = (Map<?, ?>) h;
                cost += (double) hm.get("costPrice") * (double) hm.get("currentAmount");
            }
            cards.add(m("appCardType", types[i], "currency", curs[i], "asset", str(c + mv), "cashBalance", str(c), "marketValue", str(mv),
                    "totalHoldingBalance", str(cost), "holdInfos", x.get("holdInfos")));
            kinds.add(m("assetKind", 1, "currency", curs[i], "originValue", str(c), "exchangeValue", str(convert(c, curs[i], cur))));
            kinds.add(m("assetKind", 2, "currency", curs[i], "originValue", str(mv), "exchangeValue", str(convert(mv, curs[i], cur))));
            rates.add(m("currency", curs[i], "rate", RATES.get(curs[i])));
            asset += convert(c + mv, curs[i], cur);
            cash += convert(c, curs[i], cur);
            power += convert((double) x.get("availableCash"), curs[i], cur);
        }
        return m("currency", cur, "totalData", m("asset", str(asset), "cashBalance", str(cash), "purchasePower", str(power), "creditAmount", "0",
                "marginValue", "0", "totalFrozenBalance", str(cash - power), "shortSellMarketValue", "0", "shortSellCashHold", "0", "usopIm", "0"),
                "holdAssetRespVOS", cards, "assetKindDetailList", kinds, "exchangeRates", rates);
    }

    private static long day(Accounts.Order o) {
        return Long.parseLong(o.time.toLocalDate().format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    static void routes() {
        String t = "/stock-order-server/api/";
        on(t + "all-order/v1", r -> {
            List<Object> hits = new ArrayList<>();
            long from = r.l("startDate", 0), to = r.l("endDate", 99_991_231);
            for (Accounts.Order o : Funds.book(Accounts.of(r)).orders) {
                if (inMarket(o, r.s("market")) && day(o) >= from && day(o) <= to && (r.s("symbol", "").isEmpty() || o.symbol.equals(r.s("symbol")))) {
                    hits.add(Accounts.orderJson(o));
                }
            }
            int size = (int) Math.max(1, r.l("pageSize", 20)), num = (int) Math.max(1, r.l("pageNum", 1));
            int f = Math.min(hits.size(), (num - 1) * size);
            return m("total", hits.size(), "pageNum", num, "pages", (hits.size() + size - 1) / size, "pageSize", size,
                    "nowDate", LocalDate.now().toString(), "list", hits.subList(f, Math.min(hits.size(), f + size)));
        });
        on(t + "query-assets/v1", r -> assets(Funds.book(Accounts.of(r)), r.s("currency")));
        on(t + "query-account-assets/v1", r -> {
            Map<String, Object> x = Accounts.assets(Funds.book(Accounts.of(r)), cardCurrency(r.s("market")));
            return m("currency", x.get("currency"), "cashBalance", str((double) x.get("cash")), "marketValue", str((double) x.get("marketValue")),
                    "totalAsset", str((double) x.get("totalAssets")), "holdInfos", x.get("holdInfos"));
        });
        on(t + "today-deal/v1", r -> {
            Map<String, double[]> deals = new LinkedHashMap<>();
            Map<String, Accounts.Order> first = new LinkedHashMap<>();
            for (Accounts.Order o : Funds.book(Accounts.of(r)).orders) {
                if (o.filled > 0 && inMarket(o, r.s("market")) && o.time.toLocalDate().equals(LocalDate.now())) {
                    String k = o.market + ":" + o.symbol + ":" + o.side;
                    double[] d = deals.computeIfAbsent(k, x -> new double[2]);
                    d[0] += o.filled;
                    d[1] += o.filled * o.fillPrice;
                    first.putIfAbsent(k, o);
                }
            }
            List<Object> list = new ArrayList<>();
            deals.forEach((k, d) -> {
                Accounts.Order o = first.get(k);
                list.add(m("businessAvgPrice", str(d[1] / d[0]), "businessBalance", str(d[1]), "businessNetBalance", str("B".equals(o.side) ? -d[1] : d[1]),
                        "businessQty", String.valueOf((long) d[0]), "currency", o.currency, "entrustSide", o.side, "market", o.market,
                        "marketName", o.market.toUpperCase(), "symbol", o.symbol, "symbolName", Market.get(o.market, o.symbol).name));
            });
            return list;
        });
        on(t + "order-detail/v1", r -> {
            Accounts.Order o = Accounts.order(Funds.book(Accounts.of(r)), r.s("orderId"));
            Map<String, Object> d = Accounts.orderJson(o);
            d.put("tradeList", o.filled == 0 ? List.of() : List.of(m("entrustId", o.id, "createTime", d.get("createTime"), "businessQty", (double) o.filled,
                    "businessPrice", o.fillPrice, "businessBalance", Market.round(o.filled * o.fillPrice), "entrustFee", "0")));
            return d;
        });
        on(t + "modified-range/v1", r -> {
            Accounts.Book a = Funds.book(Accounts.of(r));
            Accounts.Order o = Accounts.order(a, r.s("orderId"));
            double price = r.d("entrustPrice", o.price);
            long upper = "B".equals(o.side) ? (long) Math.floor((Accounts.available(a, o.currency) + ("pending".equals(o.status) ? o.price * o.qty : 0)) / price)
                    : Accounts.sellable(a, o.market, o.symbol) + ("pending".equals(o.status) ? o.qty : 0);
            return m("entrustQty", o.qty, "modifiedLowerQty", Math.max(1, o.filled), "modifiedUpperQty", upper);
        });
        on(t + "stock-margin-ratio/v1", r -> {
            List<Object> list = new ArrayList<>();
            JsonElement syms = r.obj().get("symbols");
            if (syms != null && syms.isJsonArray()) {
                for (JsonElement e : syms.getAsJsonArray()) {
                    list.add(m("market", r.s("market"), "symbol", e.getAsString(), "marginRatio", 0.0, "marginFlag", false, "shortSellFlag", false));
                }
            }
            return m("list", list);
        });
        // HK spread table 1 (the stc of Market.stockJson), its bands in prices times 10^priceBase
        on(t + "price-gap-table/v2", r -> m("priceBase", 3, "spreadTabe", List.of(m("stc", 1, "data", List.of(m("from", 0, "to", 10_000, "value", 10),
                m("from", 10_000, "to", 100_000, "value", 50), m("from", 100_000, "to", 1_000_000_000, "value", 200))))));
        on(t + "trade-time-session/v1", r -> {
            LocalDateTime now = LocalDateTime.now();
            boolean weekday = now.getDayOfWeek().getValue() < 6;
            LocalDateTime open = now.toLocalDate().atTime(9, 30), close = now.toLocalDate().atTime(16, 0);
            boolean trading = weekday && !now.isBefore(open) && now.isBefore(close);
            LocalDateTime next = trading ? close : now.isBefore(open) && weekday ? open : open.plusDays(now.getDayOfWeek().getValue() >= 5 ? 8 - now.getDayOfWeek().getValue() : 1);
            return m("currentTime", ms(now), "eventLabel", trading ? "Trading" : "Closed", "greyMarketFlag", r.s("greyFlag", "0"),
                    "market", r.s("market", "hk"), "nextEventTimestamp", ms(next));
        });
        on(t + "currency-enum/v1", r -> {
            List<Object> list = new ArrayList<>();
            for (String[] c : CURRENCIES) {
                list.add(m("dictKey", c[0], "nameGb", c[1], "nameBig5", c[1], "nameEng", c[1]));
            }
            return m("list", list);
        });
        on(t + "currency-exchange-rate/v1", r -> {
            List<Object> list = new ArrayList<>();
            RATES.forEach((from, x) -> RATES.forEach((to, y) -> {
                if (!from.equals(to)) {
                    list.add(m("sourceCurrency", from, "targetCurrency", to, "rate", String.valueOf(Math.round(x / y * 10000) / 10000.0)));
                }
            }));
            return list;
        });
        on(t + "query-need-show-tips/v1", r -> m("showTips", !LocalDate.now().toString().equals(Accounts.of(r).config.get("riskTipsOff"))));
        on(t + "check-risk-tips/v1", r -> {
            Accounts.Account a = Accounts.of(r);
            if ("true".equals(r.s("todayNotTip"))) {
                a.config.put("riskTipsOff", LocalDate.now().toString());
            }
            return null;
        });
        // Statement languages: 1 simplified Chinese, 2 traditional Chinese, 3 English.
        on(t + "query-statement-language/v1", r -> m("languageStatement", Integer.valueOf(Accounts.of(r).config.getOrDefault("languageStatement", "3"))));
        on(t + "modify-statement-language/v1", r -> {
            Accounts.of(r).config.put("languageStatement", String.valueOf(r.l("languageStatement", 3)));
            return null;
        });
    }

    private static long ms(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
