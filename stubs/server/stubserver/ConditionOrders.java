package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * Condition orders (conditionType 30-33, 40-43) and smart orders (entrustProp 1, 2, 3, 4, 8, 11, 13)
 * of each account: they wait until the last price reaches their trigger price, then place an
 * ordinary order through Accounts, which moves cash and holdings as its orders do. Prices here
 * are the day's fixed last prices, so a trigger is checked when the order is placed or changed
 * and whenever the lists are read.
 */
final class ConditionOrders {

    private static final Map<Accounts.Account, List<Waiting>> BY_ACCOUNT = new WeakHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(5_000_000);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ConditionOrders() {
    }

    /** A condition (smart == false) or smart order. */
    static final class Waiting {
        final String id = String.valueOf(IDS.incrementAndGet());
        final boolean smart;
        final String market, symbol, side, kind;
        double price, trigger;
        long qty;
        String expiry, status = "pending", orderId;
        final LocalDateTime time = LocalDateTime.now().withNano(0);

        Waiting(boolean smart, String market, String symbol, String side, String kind) {
            this.smart = smart;
            this.market = market;
            this.symbol = symbol;
            this.side = side;
            this.kind = kind;
        }
    }

    private static List<Waiting> of(Accounts.Account a) {
        return BY_ACCOUNT.computeIfAbsent(a, x -> new ArrayList<>());
    }

    /** Whether the last price has reached the trigger: rising kinds at or above it, falling kinds at or below; a two-way limit at or above its order price (take profit) or at or below its trigger (stop loss). */
    private static boolean reached(Waiting w, double last) {
        switch (w.kind) {
            case "33": case "43":
                return last >= w.price || last <= w.trigger;
            case "30": case "40": case "11": case "3": case "1":
                return last >= w.trigger;
            case "13":
                return false;
            default:
                return last <= w.trigger;
        }
    }

    /** Places the ordinary order of each pending order whose trigger is reached (the rest expire after their date). */
    private static void check(Accounts.Account a) {
        for (Waiting w : of(a)) {
            if (!"pending".equals(w.status)) {
                continue;
            }
            if (w.expiry != null && !w.expiry.isEmpty() && LocalDate.now().toString().replace("-", "").compareTo(w.expiry.replace("-", "")) > 0) {
                w.status = "expired";
            } else if (reached(w, Market.get(w.market, w.symbol).last)) {
                try {
                    // A two-way limit's stop loss sells at its trigger price.
                    boolean stop = ("33".equals(w.kind) || "43".equals(w.kind)) && Market.get(w.market, w.symbol).last < w.price;
                    w.orderId = Accounts.place(a, w.market, w.symbol, w.side, 0, stop ? w.trigger : w.price, w.qty).id;
                    w.status = "triggered";
                } catch (StubServer.Fail f) {
                    w.status = "failed";
                }
            }
        }
    }

    private static Waiting find(Accounts.Account a, String id, boolean smart) {
        for (Waiting w : of(a)) {
            if (w.smart == smart && w.id.equals(id)) {
                return w;
            }
        }
        throw new StubServer.Fail(Accounts.BAD_ORDER, "no such order: " + id);
    }

    private static Waiting pending(Accounts.Account a, String id, boolean smart) {
        Waiting w = find(a, id, smart);
        if (!"pending".equals(w.status)) {
            throw new StubServer.Fail(Accounts.BAD_ORDER, "the order is " + w.status);
        }
        return w;
    }

    private static Waiting entrust(StubServer.Req r, boolean smart) {
        Accounts.Account a = Accounts.of(r);
        String side = r.s("entrustSide", "").toUpperCase();
        String kind = smart ? r.s("entrustProp", "") : r.s("conditionType", "");
        double price = r.d("entrustPrice", 0);
        long qty = r.l("entrustQty", 0);
        if (kind.isEmpty() || qty <= 0 || price <= 0 || !("B".equals(side) || "S".equals(side))) {
            throw new StubServer.Fail(Accounts.BAD_ORDER, "invalid order");
        }
        Market.Stock s = Market.get(r.s("market"), r.s("symbol"));
        if ("S".equals(side) && qty > Accounts.sellable(a, s.market, s.symbol)) {
            throw new StubServer.Fail(Accounts.BAD_ORDER, "not enough shares to sell");
        }
        Waiting w = new Waiting(smart, s.market, s.symbol, side, kind);
        w.price = price;
        w.qty = qty;
        // A smart order's price is its trigger; a condition order names its own.
        w.trigger = r.d("triggerPrice", 0) > 0 ? r.d("triggerPrice", 0) : price;
        w.expiry = r.s("expiryDate");
        of(a).add(0, w);
        check(a);
        return w;
    }

    private static Map<String, Object> json(Waiting w) {
        Market.Stock s = Market.get(w.market, w.symbol);
        Map<String, Object> j = m(w.smart ? "id" : "orderId", w.id, "market", w.market, "symbol", w.symbol, "symbolName", s.name,
                "currency", s.currency, "entrustSide", w.side, "entrustPrice", String.valueOf(w.price), "entrustQty", String.valueOf(w.qty),
                "status", w.status, "statusName", Character.toUpperCase(w.status.charAt(0)) + w.status.substring(1), "createTime", w.time.format(TIME), "triggerPrice", String.valueOf(w.trigger),
                "expiryDate", w.expiry);
        j.put(w.smart ? "entrustProp" : "conditionType", w.kind);
        if (w.orderId != null) {
            j.put("entrustOrderId", w.orderId);
        }
        return j;
    }

    private static boolean inMarket(Waiting w, String market) {
        String mk = market == null ? "" : market.toLowerCase();
        return mk.isEmpty() || mk.contains(w.market) || ("hs".equals(mk) && !"hk".equals(w.market) && !"us".equals(w.market));
    }

    /** The account's pending orders of one kind in a market (empty: all markets). */
    private static List<Object> inEffect(StubServer.Req r, boolean smart) {
        Accounts.Account a = Accounts.of(r);
        check(a);
        List<Object> list = new ArrayList<>();
        for (Waiting w : of(a)) {
            if (w.smart == smart && "pending".equals(w.status) && inMarket(w, r.s("market"))) {
                list.add(json(w));
            }
        }
        return list;
    }

    static void routes() {
        String t = "/stock-order-server/api/";
        on(t + "entrust-condition-order/v1", r -> m("orderId", entrust(r, false).id));
        on(t + "entrust-smart-order/v1", r -> m("orderId", entrust(r, true).id));
        on(t + "cancel-condition-order/v1", r -> {
            pending(Accounts.of(r), r.s("orderId"), false).status = "cancelled";
            return m("orderId", r.s("orderId"));
        });
        on(t + "cancel-smart-order/v1", r -> {
            pending(Accounts.of(r), r.s("orderId"), true).status = "cancelled";
            return m("orderId", r.s("orderId"));
        });
        on(t + "modify-condition-order/v1", r -> {
            Accounts.Account a = Accounts.of(r);
            Waiting w = pending(a, r.s("orderId"), false);
            w.price = r.d("entrustPrice", w.price);
            w.qty = r.l("entrustQty", w.qty);
            w.trigger = r.d("triggerPrice", w.trigger);
            w.expiry = r.s("expiryDate", w.expiry);
            check(a);
            return m("orderId", w.id);
        });
        on(t + "in-effect-condition-order/v1", r -> inEffect(r, false));
        on(t + "in-effect-smart-order/v1", r -> inEffect(r, true));
        on(t + "all-condition-order/v1", r -> {
            Accounts.Account a = Accounts.of(r);
            check(a);
            JsonObject q = r.obj().has("query") && r.obj().get("query").isJsonObject() ? r.obj().getAsJsonObject("query") : new JsonObject();
            String from = q.has("startDate") ? q.get("startDate").getAsString() : "", to = q.has("endDate") ? q.get("endDate").getAsString() : "";
            String symbol = q.has("symbol") ? q.get("symbol").getAsString() : "";
            List<Object> hits = new ArrayList<>();
            for (Waiting w : of(a)) {
                String day = w.time.toLocalDate().format(DateTimeFormatter.BASIC_ISO_DATE);
                if (!w.smart && inMarket(w, q.has("market") ? q.get("market").getAsString() : null) && (symbol.isEmpty() || symbol.equals(w.symbol))
                        && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                    hits.add(json(w));
                }
            }
            int size = (int) Math.max(1, r.l("pageSize", 30)), num = (int) Math.max(1, r.l("pageNum", 1));
            int f = Math.min(hits.size(), (num - 1) * size);
            return m("pageNum", num, "pages", Math.max(1, (hits.size() + size - 1) / size), "total", hits.size(),
                    "list", hits.subList(f, Math.min(hits.size(), f + size)));
        });
    }
}
