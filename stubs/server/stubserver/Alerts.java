package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * Part of the stand-in server (see StubServer): a user's stock alerts, kept per account. Price
 * alerts have a condition type and value; form (pattern) alerts have a form type. Each alert has
 * a notify frequency and a status (2 on, 1 off).
 */
final class Alerts {

    private static final String R = "/stock-remind/api/v1/";
    private static final Map<Accounts.Account, List<Alert>> BY_ACCOUNT = new WeakHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(7000);

    private static final class Alert {
        final String id = String.valueOf(IDS.incrementAndGet());
        final String code, market;
        final boolean form;
        int notifyType, status, type;
        Double value;

        Alert(String code, String market, boolean form) {
            this.code = code;
            this.market = market;
            this.form = form;
        }
    }

    private Alerts() {
    }

    private static List<Alert> of(StubServer.Req r) {
        return BY_ACCOUNT.computeIfAbsent(Accounts.of(r), a -> new ArrayList<>());
    }

    private static String market(StubServer.Req r) {
        return r.s("stockMarket", "").toLowerCase();
    }

    /** Sets an alert from the request: a price alert needs a condition and a value, a form alert its form. */
    private static void fill(Alert a, StubServer.Req r) {
        String type = r.s(a.form ? "formShowType" : "conditionShowType");
        if (type == null || (!a.form && r.s("conditionValue") == null)) {
            throw new StubServer.Fail(400201, a.form ? "an alert form is required" : "an alert condition and value are required");
        }
        a.type = (int) Double.parseDouble(type);
        a.value = a.form ? null : r.d("conditionValue", 0);
        a.notifyType = (int) r.l("notifyType", 1);
        a.status = (int) r.l("status", 2);
    }

    private static Alert byId(StubServer.Req r, boolean form) {
        for (Alert a : of(r)) {
            if (a.id.equals(r.s("id")) && a.form == form) {
                return a;
            }
        }
        throw new StubServer.Fail(400202, "no such alert");
    }

    static void routes() {
        on(R + "query", r -> {
            List<Object> prices = new ArrayList<>(), forms = new ArrayList<>();
            for (Alert a : of(r)) {
                if (a.code.equals(r.s("stockCode")) && a.market.equals(market(r))) {
                    (a.form ? forms : prices).add(a.form ? m("id", a.id, "notifyType", a.notifyType, "formShowType", a.type, "status", a.status)
                            : m("id", a.id, "notifyType", a.notifyType, "conditionShowType", a.type, "conditionValue", a.value, "status", a.status));
                }
            }
            return m("stockNtfs", prices, "stockForms", forms);
        });
        on(R + "stock-list", r -> {
            Map<String, Map<String, Object>> stocks = new LinkedHashMap<>();
            for (Alert a : of(r)) {
                Map<String, Object> s = stocks.computeIfAbsent(a.market + a.code, k -> m("stockCode", a.code, "stockMarket", a.market,
                        "stockName", Market.get(a.market, a.code).name, "count", 0));
                s.put("count", (int) s.get("count") + 1);
            }
            return m("list", new ArrayList<>(stocks.values()));
        });
        for (String kind : new String[]{"price", "form"}) {
            on(R + kind + "/add", r -> {
                Market.get(market(r), r.s("stockCode"));
                Alert a = new Alert(r.s("stockCode"), market(r), "form".equals(kind));
                fill(a, r);
                of(r).add(a);
                return null;
            });
            on(R + kind + "/modify", r -> {
                fill(byId(r, "form".equals(kind)), r);
                return null;
            });
        }
        on(R + "delete", r -> {
            JsonObject body = r.obj();
            List<String> ids = new ArrayList<>();
            for (String k : new String[]{"delStockNtfs", "delStockForms"}) {
                if (body.has(k) && body.get(k).isJsonArray()) {
                    for (JsonElement e : body.getAsJsonArray(k)) {
                        ids.add(e.getAsString());
                    }
                }
            }
            of(r).removeIf(a -> ids.contains(a.id) && a.code.equals(r.s("stockCode")) && a.market.equals(market(r)));
            return null;
        });
    }
}
