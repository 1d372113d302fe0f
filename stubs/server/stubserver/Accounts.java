package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * The stand-in's state: accounts that register, log in and out; each account's watch-list groups;
 * its orders, and the holdings and cash that filled orders change.
 */
@SuppressWarnings("unchecked")
final class Accounts {

    static final int NOT_LOGGED_IN = 100001;
    static final int BAD_PASSWORD = 300102;
    static final int NO_SUCH_USER = 300701;
    static final int USER_EXISTS = 300104;
    static final int BAD_ORDER = 400101;
    static final int BAD_CAPTCHA = 300105;
    static final int NO_TRADE_PWD = 300106;
    static final int NO_LOGIN_PWD = 300705;

    /** Cash each new account starts with, by currency. */
    private static final Object[] START_CASH = {"HKD", 1_000_000.0, "USD", 100_000.0, "CNY", 500_000.0};

    private static final String U = "/user-server/api/";
    static final Map<String, String> CAPTCHAS = new LinkedHashMap<>();
    /** Logs the app uploaded. */
    private static final List<String> LOGS = new ArrayList<>();
    static final Map<String, Account> BY_PHONE = new LinkedHashMap<>();
    private static final Map<String, Account> BY_TOKEN = new LinkedHashMap<>();
    /** Per token: when it logged in, and the name, id, address and model of the device it came from (its headers). */
    private static final Map<String, String[]> SESSIONS = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();
    private static final AtomicLong ORDER_IDS = new AtomicLong(1_000_000);

    private Accounts() {
    }

    static final class Holding {
        long qty;
        double cost;
    }

    static final class Order {
        final String id;
        final String market, symbol, side, currency;
        final int type;
        double price;
        long qty, filled;
        double fillPrice;
        String status = "pending";
        String prop, period, expiry;
        final LocalDateTime time = LocalDateTime.now().withNano(0);

        Order(String id, String market, String symbol, String side, int type, double price, long qty) {
            this.id = id;
            this.market = market;
            this.symbol = symbol;
            this.side = side;
            this.type = type;
            this.price = price;
            this.qty = qty;
            this.currency = Market.currencyOf(market);
        }
    }

    /** A fund account's book: its cash, holdings and orders. */
    static class Book {
        final Map<String, Double> cash = new LinkedHashMap<>();
        final Map<String, Holding> holdings = new LinkedHashMap<>();
        final List<Order> orders = new ArrayList<>();
    }

    /** A user; as a Book, its cash account's (Funds keeps the others). */
    static final class Account extends Book {
        final long uuid;
        String areaCode, phone;
        String password, tradePassword, nickname, email, profile, avatar;
        boolean tradeLogin;
        final Map<String, String> config = new LinkedHashMap<>();
        JsonArray groups = StubServer.GSON.toJsonTree(List.of(m("id", 0, "name", "All", "stocks", List.of()))).getAsJsonArray();
        /** Each feedback sent: its content and its pictures' URLs (filePath, a JSON list). */
        final List<String[]> feedback = new ArrayList<>();
        /** Every session it opened, logged out or not: the login log. */
        final List<String[]> logins = new ArrayList<>();
        /** Saved stock-picker strategies. */
        final JsonArray picks = new JsonArray();
        /** Quote level per market: level 1 (unpaid) in HK, US and China A, none for US options; no route raises it. */
        final Map<String, Integer> quoteLevels = new TreeMap<>(Map.of("hk", 1, "us", 1, "sh", 1, "sz", 1));

        Account(String areaCode, String phone, String password) {
            this.uuid = 10_000_000 + IDS.incrementAndGet();
            this.areaCode = areaCode == null || areaCode.isEmpty() ? "86" : areaCode;
            this.phone = phone;
            this.password = password;
            this.nickname = "user" + uuid;
            for (int i = 0; i < START_CASH.length; i += 2) {
                cash.put((String) START_CASH[i], (Double) START_CASH[i + 1]);
            }
        }

        /** The fund (trading) account number. */
        String clientId() {
            return "8" + uuid;
        }
    }

    static void reset() {
        CAPTCHAS.clear();
        LOGS.clear();
        BY_PHONE.clear();
        BY_TOKEN.clear();
        SESSIONS.clear();
        IDS.set(0);
        ORDER_IDS.set(1_000_000);
    }

    // ---- accounts ----

    static Account register(String areaCode, String phone, String password) {
        if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
            throw new StubServer.Fail(BAD_PASSWORD, "phone and password are required");
        }
        String key = key(areaCode, phone);
        if (BY_PHONE.containsKey(key)) {
            throw new StubServer.Fail(USER_EXISTS, "this phone number is already registered");
        }
        Account a = new Account(areaCode, phone, password);
        BY_PHONE.put(key, a);
        return a;
    }

    /** Checks the password against the one given at registration; returns a new token. */
    static String login(String areaCode, String phone, String password) {
        Account a = BY_PHONE.get(key(areaCode, phone));
        if (a == null) {
            throw new StubServer.Fail(NO_SUCH_USER, "this phone number is not registered");
        }
        if (a.password == null) {
            throw new StubServer.Fail(NO_LOGIN_PWD, "no login password is set: log in by SMS code");
        }
        if (!a.password.equals(password)) {
            throw new StubServer.Fail(BAD_PASSWORD, "wrong password");
        }
        return session(a);
    }

    static void logout(String token) {
        Account a = token == null ? null : BY_TOKEN.remove(token);
        SESSIONS.remove(token);
        if (a != null) {
            a.tradeLogin = false;
        }
    }

    /** The account the request's token belongs to; fails when not logged in. */
    static Account of(StubServer.Req r) {
        Account a = r.token == null ? null : BY_TOKEN.get(r.token);
        if (a == null) {
            throw new StubServer.Fail(NOT_LOGGED_IN, "not logged in");
        }
        return a;
    }

    static Account byPhone(String areaCode, String phone) {
        return BY_PHONE.get(key(areaCode, phone));
    }

    static String key(String areaCode, String phone) {
        return (areaCode == null || areaCode.isEmpty() ? "86" : areaCode) + "-" + phone;
    }

    // ---- watch lists ----

    /** Keeps the groups as the app saved them; only group 0 (all) must be there. */
    static void saveGroups(Account a, JsonElement groups) {
        if (groups == null || !groups.isJsonArray()) {
            throw new StubServer.Fail(BAD_ORDER, "a list of groups is required");
        }
        a.groups = groups.getAsJsonArray();
    }

    // ---- trade ----

    static Order place(Book a, String market, String symbol, String side, int type, double price, long qty) {
        if (qty <= 0 || (type != 1 && price <= 0) || !("B".equals(side) || "S".equals(side))) {
            throw new StubServer.Fail(BAD_ORDER, "invalid order");
        }
        Market.Stock s = Market.get(market, symbol);
        Order o = new Order(String.valueOf(ORDER_IDS.incrementAndGet()), s.market, s.symbol, side, type,
                type == 1 ? s.last : price, qty);
        check(a, o, o.price, o.qty);
        a.orders.add(0, o);
        match(a, o);
        return o;
    }

    static Order modify(Book a, String id, double price, long qty) {
        Order o = order(a, id);
        if (!"pending".equals(o.status)) {
            throw new StubServer.Fail(BAD_ORDER, "the order is " + o.status);
        }
        check(a, o, price > 0 ? price : o.price, qty > 0 ? qty : o.qty);
        if (price > 0) {
            o.price = price;
        }
        if (qty > 0) {
            o.qty = qty;
        }
        match(a, o);
        return o;
    }

    static Order cancel(Book a, String id) {
        Order o = order(a, id);
        if (!"pending".equals(o.status)) {
            throw new StubServer.Fail(BAD_ORDER, "the order is " + o.status);
        }
        o.status = "cancelled";
        return o;
    }

    static Order order(Book a, String id) {
        for (Order o : a.orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        throw new StubServer.Fail(BAD_ORDER, "no such order: " + id);
    }

    /** Cash not held back by pending buy orders. */
    static double available(Book a, String currency) {
        double v = a.cash.getOrDefault(currency, 0.0);
        for (Order o : a.orders) {
            if ("pending".equals(o.status) && "B".equals(o.side) && o.currency.equals(currency)) {
                v -= o.price * o.qty;
            }
        }
        return v;
    }

    /** Shares not held back by pending sell orders. */
    static long sellable(Book a, String market, String symbol) {
        Holding h = a.holdings.get(market + ":" + symbol);
        long v = h == null ? 0 : h.qty;
        for (Order o : a.orders) {
            if ("pending".equals(o.status) && "S".equals(o.side) && o.market.equals(market) && o.symbol.equals(symbol)) {
                v -= o.qty;
            }
        }
        return v;
    }

    private static void check(Book a, Order o, double price, long qty) {
        boolean pending = "pending".equals(o.status) && a.orders.contains(o);
        if ("B".equals(o.side)) {
            double free = available(a, o.currency) + (pending ? o.price * o.qty : 0);
            if (price * qty > free) {
                throw new StubServer.Fail(BAD_ORDER, "not enough cash");
            }
        } else {
            long free = sellable(a, o.market, o.symbol) + (pending ? o.qty : 0);
            if (qty > free) {
                throw new StubServer.Fail(BAD_ORDER, "not enough shares to sell");
            }
        }
    }

    /** Fills the order at the last price when its limit allows: moves the cash and shares. */
    private static void match(Book a, Order o) {
        Market.Stock s = Market.get(o.market, o.symbol);
        boolean fills = "B".equals(o.side) ? o.price >= s.last : o.price <= s.last;
        if (!fills) {
            return;
        }
        o.status = "filled";
        o.filled = o.qty;
        o.fillPrice = s.last;
        double value = s.last * o.qty;
        String k = o.market + ":" + o.symbol;
        Holding h = a.holdings.computeIfAbsent(k, x -> new Holding());
        if ("B".equals(o.side)) {
            h.cost = (h.cost * h.qty + value) / (h.qty + o.qty);
            h.qty += o.qty;
            a.cash.merge(o.currency, -value, Double::sum);
        } else {
            h.qty -= o.qty;
            a.cash.merge(o.currency, value, Double::sum);
            if (h.qty == 0) {
                a.holdings.remove(k);
            }
        }
    }

    /** The code last sent to a phone or e-mail address (the stand-in's SMS/e-mail outbox). */
    static String lastCaptcha(String to) {
        return CAPTCHAS.get(to);
    }

    private static String to(StubServer.Req r) {
        String email = r.s("email");
        return email != null && !email.isEmpty() ? email : key(r.s("areaCode"), r.s("phoneNumber"));
    }

    static void checkCaptcha(String to, String code) {
        if (code == null || !code.equals(CAPTCHAS.get(to))) {
            throw new StubServer.Fail(BAD_CAPTCHA, "wrong verification code");
        }
        CAPTCHAS.remove(to);
    }

    private static Account needPhone(StubServer.Req r) {
        Account a = byPhone(r.s("areaCode"), r.s("phoneNumber"));
        if (a == null) {
            throw new StubServer.Fail(NO_SUCH_USER, "this phone number is not registered");
        }
        return a;
    }

    private static void checkTrade(Account a, String pwd) {
        if (a.tradePassword == null) {
            throw new StubServer.Fail(NO_TRADE_PWD, "no trade password set");
        }
        if (!a.tradePassword.equals(pwd)) {
            throw new StubServer.Fail(BAD_PASSWORD, "wrong trade password");
        }
    }

    static void routes() {
        StubServer.Route register = r -> {
            checkCaptcha(to(r), r.s("captcha"));
            Account a = register(r.s("areaCode"), r.s("phoneNumber"), r.s("password"));
            return loginJson(a, login(a.areaCode, a.phone, a.password));
        };
        on(U + "register-aggregation/v1", register);
        on(U + "thirty-part-register-aggregation/v1", register);
        on(U + "phone-pwd-login/v1", r -> {
            String token = login(r.s("areaCode"), r.s("phoneNumber"), r.s("password"));
            Object secondFactor = Security.secondFactor(r, byPhone(r.s("areaCode"), r.s("phoneNumber")));
            if (secondFactor != null) {
                logout(token);
                return secondFactor;
            }
            return loginJson(byPhone(r.s("areaCode"), r.s("phoneNumber")), token);
        });
        on(U + "fund-account-login2/v1", r -> {
            Account a = byFundAccount(r.s("fundAccount"));
            checkTrade(a, r.s("password"));
            a.tradeLogin = true;
            return loginJson(a, session(a));
        });
        StubServer.Route captchaLogin = r -> {
            checkCaptcha(to(r), r.s("captcha"));
            Account a = byPhone(r.s("areaCode"), r.s("phoneNumber"));
            if (a == null && !"true".equals(r.s("forceRegister")) && !r.path.contains("register")) {
                throw new StubServer.Fail(NO_SUCH_USER, "this phone number is not registered");
            }
            if (a == null) {
                a = new Account(r.s("areaCode", "86"), r.s("phoneNumber"), null);
                BY_PHONE.put(key(a.areaCode, a.phone), a);
            }
            return loginJson(a, session(a));
        };
        on(U + "phone-captcha-login-aggregation/v1", captchaLogin);
        on(U + "captcha-register-login-aggregation/v1", captchaLogin);
        on(U + "org-captcha-login/v1", captchaLogin);
        on(U + "phone-captcha-activate-login-aggregation/v1", captchaLogin);
        on(U + "refresh-token/v1", r -> {
            Account a = of(r);
            logout(r.token);
            return loginJson(a, session(a));
        });
        on(U + "logout/v1", r -> {
            of(r);
            logout(r.token);
            return null;
        });
        on(U + "un-register/v1", r -> {
            Account a = of(r);
            BY_PHONE.values().remove(a);
            BY_TOKEN.values().removeIf(x -> x == a);
            SESSIONS.keySet().retainAll(BY_TOKEN.keySet());
            return null;
        });
        on(U + "guest-login/v1", r -> m("uuid", 0, "token", "", "expiration", 0));
        on(U + "check-phone/v1", r -> {
            Account a = byPhone(r.s("areaCode"), r.s("phoneNumber"));
            // A device is new to the account until a session of the account came from it.
            boolean newDevice = a != null && a.logins.stream().noneMatch(l -> r.deviceId != null && r.deviceId.equals(l[2]));
            return m("brokerId", r.envId, "list", List.of(m("status", "1", "userType", "0", "isNewDevice", newDevice,
                    "isPasswordSet", a != null && a.password != null, "registered", a != null)));
        });
        on(U + "validate-phone/v1", r -> m("registered", byPhone(r.s("areaCode"), r.s("phoneNumber")) != null));
        StubServer.Route captcha = r -> {
            String to = to(r);
            if (r.s("phoneNumber") == null && r.s("email") == null) {
                Account a = of(r);
                to = key(a.areaCode, a.phone);
            }
            String code = String.format("%06d", new Random().nextInt(1_000_000));
            CAPTCHAS.put(to, code);
            System.out.println("stub server: verification code for " + to + " is " + code);
            return m();
        };
        for (String p : new String[]{"get-captcha", "get-captcha-with-ticket", "get-email-captcha", "get-selected-email-captcha", "get-captcha-with-token"}) {
            on(U + p + "/v1", captcha);
        }
        on(U + "verify-captcha-with-phone/v1", r -> {
            // The screen after this one sends the same code with its request (register, reset), so it stays valid.
            if (r.s("captcha") == null || !r.s("captcha").equals(CAPTCHAS.get(to(r)))) {
                throw new StubServer.Fail(BAD_CAPTCHA, "wrong verification code");
            }
            return null;
        });
        on(U + "verify-captcha/v1", r -> {
            Account a = of(r);
            // As with verify-captcha-with-phone, the next screen sends the code again (reset-trade-pwd).
            if (r.s("captcha") == null || !r.s("captcha").equals(CAPTCHAS.get(key(a.areaCode, a.phone)))) {
                throw new StubServer.Fail(BAD_CAPTCHA, "wrong verification code");
            }
            return null;
        });
        on(U + "verify-login-password/v1", r -> {
            Account a = needPhone(r);
            if (a.password == null || !a.password.equals(r.s("password"))) {
                throw new StubServer.Fail(BAD_PASSWORD, "wrong password");
            }
            return String.valueOf(a.uuid);
        });
        on(U + "set-login-password/v1", r -> {
            Account a = of(r);
            if (r.obj().has("needCaptcha") && r.obj().get("needCaptcha").getAsBoolean()) {
                checkCaptcha(key(a.areaCode, a.phone), r.s("phoneCaptcha"));
            }
            a.password = r.s("password");
            return null;
        });
        on(U + "update-login-pwd/v1", r -> {
            Account a = of(r);
            if (a.password == null || !a.password.equals(r.s("oldPassword"))) {
                throw new StubServer.Fail(BAD_PASSWORD, "wrong password");
            }
            a.password = r.s("password");
            return null;
        });
        on(U + "reset-login-pwd/v1", r -> {
            Account a = needPhone(r);
            checkCaptcha(key(a.areaCode, a.phone), r.s("phoneCaptcha"));
            a.password = r.s("password");
            return null;
        });
        StubServer.Route tradeLogin = r -> {
            Account a = of(r);
            checkTrade(a, r.s("password"));
            a.tradeLogin = true;
            return loginJson(a, r.token);
        };
        on(U + "trade-login/v1", tradeLogin);
        on(U + "trade-login2-fa/v1", tradeLogin);
        on(U + "get-trade-token/v1", tradeLogin);
        on(U + "verify-trade-password/v1", tradeLogin);
        on(U + "check-trade-pwd2-fa/v1", r -> {
            checkTrade(of(r), r.s("password"));
            return null;
        });
        on(U + "set-trade-pwd2-fa/v1", r -> {
            Account a = of(r);
            if (a.tradePassword != null) {
                throw new StubServer.Fail(BAD_PASSWORD, "a trade password is already set");
            }
            a.tradePassword = r.s("appTraderPwd");
            return null;
        });
        on(U + "update-trade-pwd2-fa/v1", r -> {
            Account a = of(r);
            checkTrade(a, r.s("traderPwd"));
            a.tradePassword = r.s("newTraderPwd");
            return null;
        });
        on(U + "reset-trade-pwd/v1", r -> {
            Account a = of(r);
            checkCaptcha(key(a.areaCode, a.phone), r.s("phoneCaptcha"));
            a.tradePassword = r.s("newTraderPwd");
            return null;
        });
        on(U + "trade-logout/v1", r -> {
            of(r).tradeLogin = false;
            return null;
        });
        on(U + "get-trade-status/v1", r -> {
            Account a = of(r);
            return m("status", a.tradeLogin ? 1 : 0);
        });
        on(U + "get-user-info/v1", r -> userJson(of(r)));
        on(U + "get-user-info-aggregation/v1", r -> userJson(of(r)));
        on(U + "update-base-user-info/v1", r -> {
            Account a = of(r);
            if (r.s("nickname") != null) {
                a.nickname = r.s("nickname");
            }
            if (r.s("profile") != null) {
                a.profile = r.s("profile");
            }
            if (r.s("avatar") != null) {
                a.avatar = r.s("avatar");
            }
            return null;
        });
        on(U + "modify-user-config/v1", r -> {
            Account a = of(r);
            for (Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
                a.config.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
            return null;
        });
        on(U + "change-email/v1", r -> {
            Account a = of(r);
            checkCaptcha(r.s("email"), r.s("captcha"));
            a.email = r.s("email");
            return null;
        });
        on(U + "switch-client-id/v1", r -> loginJson(of(r), r.token));
        on(U + "get-all-login-device/v1", r -> {
            Account a = of(r);
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Account> e : BY_TOKEN.entrySet()) {
                if (e.getValue() == a) {
                    String[] info = SESSIONS.get(e.getKey());
                    list.add(m("deviceID", info[2], "deviceInfo", info[4], "deviceName", info[1], "createTime", info[0]));
                }
            }
            return m("maxLoginCount", 5, "tokenRespVOList", list);
        });
        String o = "/quotes-userservice/api/v1/optstock/";
        on(o + "groups", r -> {
            Account a = of(r);
            if ("GET".equals(r.method)) {
                return a.groups;
            }
            saveGroups(a, r.json);
            return null;
        });
        on(o + "holding", r -> {
            List<Object> list = new ArrayList<>();
            for (String k : of(r).holdings.keySet()) {
                String[] id = k.split(":");
                list.add(Market.stockJson(Market.get(id[0], id[1])));
            }
            return list;
        });
        on(o + "recent-trade", r -> {
            Map<String, Object> list = new LinkedHashMap<>();
            for (Order x : of(r).orders) {
                list.putIfAbsent(x.market + x.symbol, Market.stockJson(Market.get(x.market, x.symbol)));
            }
            return new ArrayList<>(list.values());
        });
        on(o + "icons", r -> List.of());
        String sp = "/quotes-stockpicker/api/v1/";
        on(sp + "items", r -> Market.pickerItems());
        on(sp + "query", r -> Market.pick(r.obj()));
        on(sp + "user-queries", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : of(r).picks) {
                if (e.getAsJsonObject().get("market").getAsString().equalsIgnoreCase(r.s("market", ""))) {
                    list.add(e);
                }
            }
            return m("list", list);
        });
        on(sp + "query-edit", r -> {
            Account a = of(r);
            int type = (int) r.l("type", 0);
            int id = (int) r.l("strategyId", 0);
            if (type == 0) {
                for (JsonElement e : a.picks) {
                    id = Math.max(id, e.getAsJsonObject().get("Id").getAsInt());
                }
                id++;
            }
            for (int i = a.picks.size() - 1; i >= 0; i--) {
                if (a.picks.get(i).getAsJsonObject().get("Id").getAsInt() == id) {
                    a.picks.remove(i);
                }
            }
            if (type != 2) {
                a.picks.add(StubServer.GSON.toJsonTree(m("Id", id, "name", r.s("strategyName"), "market", r.s("market"),
                        "group", r.obj().has("groups") ? r.obj().get("groups") : new JsonArray())));
            }
            return null;
        });
        on("/zt-channel-apiserver/api/v1/merge-subscribe-strategy", r -> {
            of(r).config.put("strategy:" + r.s("strategyId"), "subscribed");
            return null;
        });
        String t = "/stock-order-server/api/";
        on(t + "entrust-order/v1", r -> {
            Order x = place(Funds.book(of(r)), r.s("market"), r.s("symbol"), String.valueOf(r.s("entrustSide")).toUpperCase(),
                    r.d("entrustPrice", 0) <= 0 ? 1 : 0, r.d("entrustPrice", 0), r.l("entrustQty", 0));
            x.prop = r.s("entrustProp");
            x.period = r.s("tradePeriod");
            x.expiry = r.s("expiryDate");
            return m("orderId", x.id, "status", orderJson(x).get("status"));
        });
        on(t + "modify-order/v1", r -> {
            Order x = modify(Funds.book(of(r)), r.s("orderId"), r.d("entrustPrice", 0), r.l("entrustQty", 0));
            return m("orderId", x.id, "status", orderJson(x).get("status"));
        });
        on(t + "cancel-order/v1", r -> m("orderId", cancel(Funds.book(of(r)), r.s("orderId")).id));
        on(t + "order-batch-cancel/v1", r -> {
            Book a = Funds.book(of(r));
            List<String> done = new ArrayList<>();
            if (!r.obj().has("orderIds")) {
                throw new StubServer.Fail(BAD_ORDER, "orderIds is required");
            }
            for (JsonElement e : r.obj().getAsJsonArray("orderIds")) {
                done.add(cancel(a, e.getAsString()).id);
            }
            return m("orderIds", done);
        });
        StubServer.Route orders = r -> {
            String market = r.s("market", "").toLowerCase();
            List<Object> list = new ArrayList<>();
            for (Order x : Funds.book(of(r)).orders) {
                if (market.isEmpty() || market.equals(x.market) || ("hs".equals(market) && !"hk".equals(x.market) && !"us".equals(x.market))) {
                    list.add(orderJson(x));
                }
            }
            return list;
        };
        on(t + "today-order/v1", orders);
        on("/intel-trade/api/order/query-order-kline/v1", r -> {
            Map<String, Map<String, Object>> days = new TreeMap<>();
            for (Order x : Funds.book(of(r)).orders) {
                if (x.filled > 0 && x.market.equalsIgnoreCase(r.s("market", "")) && x.symbol.equals(r.s("symbol"))) {
                    // The time-sharing chart's events (type 0) by minute, the K-line's by day.
                    String day = x.time.format(DateTimeFormatter.ofPattern("0".equals(r.s("type")) ? "yyyyMMddHHmm" : "yyyyMMdd"));
                    Map<String, Object> c = days.computeIfAbsent(day, d -> m("boughtBeans", new ArrayList<>(), "soldBeans", new ArrayList<>()));
                    ((List<Object>) c.get("B".equals(x.side) ? "boughtBeans" : "soldBeans")).add(m("price", x.fillPrice, "quantity", x.filled,
                            "time", Market.stamp(x.time)));
                }
            }
            List<Object> list = new ArrayList<>();
            days.forEach((d, c) -> list.add(m("date", Long.parseLong(d), "type", "trade", "content", c)));
            return m("listBeans", list);
        });
        on(t + "trade-quantity/v1", r -> {
            Book a = Funds.book(of(r));
            Market.Stock s = Market.get(r.s("market"), r.s("symbol"));
            // A market order (no price) buys at the last price.
            double price = r.d("entrustPrice", 0) > 0 ? r.d("entrustPrice", 0) : s.last;
            return m("maxBuyQty", (long) Math.max(0, Math.floor(available(a, s.currency) / price)),
                    "maxSellQty", sellable(a, s.market, s.symbol), "cash", Market.round(available(a, s.currency)));
        });
        on(U + "modify-device-name/v1", r -> {
            for (String[] session : of(r).logins) {
                if (session[2] != null && session[2].equals(r.s("deviceId"))) {
                    session[1] = r.s("deviceName");
                }
            }
            return null;
        });
        on(U + "get-list-login-log/v1", r -> {
            String id = r.s("deviceId", "");
            List<Object> list = new ArrayList<>();
            for (String[] session : of(r).logins) {
                // An empty device id asks for the sessions of every device.
                if (id.isEmpty() || id.equals(session[2])) {
                    list.add(m("createTime", session[0], "ipDetails", session[3]));
                }
            }
            return m("list", list);
        });
        on(U + "query-public-ip/v1", r -> m("ip", r.remote));
        StubServer.Route fundContact = r -> {
            Account a = byFundAccount(r.s("fundAccount"));
            return m("areaCode", a.areaCode, "phoneNumber", a.phone, "email", a.email);
        };
        on(U + "query-fund-account-phone/v1", fundContact);
        on(U + "query-fund-account-email/v1", fundContact);
        on(U + "verify-fund-account-with-psw/v1", r -> {
            checkTrade(byFundAccount(r.s("fundAccount")), r.s("password"));
            return null;
        });
        on(U + "verify-fund-account-phone-captcha/v1", r -> {
            Account a = byFundAccount(r.s("fundAccount"));
            checkCaptcha("true".equals(r.s("isEmail")) ? a.email : key(a.areaCode, a.phone), r.s("captcha"));
            return null;
        });
        on(U + "switch-trade-account/v1", r -> {
            Account a = of(r);
            // An account authorised for two-factor trading switches without the password (Tip.onTradeAccountClick).
            if (!Security.authStatus(a) || !r.s("password", "").isEmpty()) {
                checkTrade(a, r.s("password"));
            }
            Funds.use(a, r.s("fundAccount"));
            a.tradeLogin = true;
            return userJson(a);
        });
        on(U + "switch-cryptos-account/v1", r -> userJson(of(r)));
        StubServer.Route newPhone = r -> {
            Account a = of(r);
            checkCaptcha(to(r), r.s("captcha"));
            if (byPhone(r.s("areaCode"), r.s("phoneNumber")) != null) {
                throw new StubServer.Fail(USER_EXISTS, "this phone number is already registered");
            }
            BY_PHONE.values().remove(a);
            a.areaCode = r.s("areaCode", "86");
            a.phone = r.s("phoneNumber");
            if (r.s("password") != null) {
                a.password = r.s("password");
            }
            BY_PHONE.put(key(a.areaCode, a.phone), a);
            return null;
        };
        on(U + "bind-phone/v1", newPhone);
        on(U + "replace-phone/v1", newPhone);
        on(U + "verify-replace-phone/v1", r -> {
            Account a = of(r);
            if (a.password == null || !a.password.equals(r.s("password"))) {
                throw new StubServer.Fail(BAD_PASSWORD, "wrong password");
            }
            checkCaptcha(key(a.areaCode, a.phone), r.s("captcha"));
            return null;
        });
        on(U + "feedback/v1", r -> {
            of(r).feedback.add(new String[]{r.s("content"), r.s("filePath")});
            return null;
        });
        for (String p : new String[]{"update-quote-auth-jump", "update-grey-risk-status", "post-signture", "bind-login-counter"}) {
            on(U + p + "/v1", r -> {
                of(r).config.put(p, r.obj().toString());
                return null;
            });
        }
        on(U + "get-user-invite-config/v1", r -> "http://" + r.host + "/webapp/invite.html?code=" + inviteCode(of(r)));
        on(U + "check-invite-code/v1", r -> {
            byInvite(r.s("inviteCode"));
            return null;
        });
        on(U + "binding-invite-relation/v1", r -> {
            of(r).config.put("invitedBy", byInvite(r.s("inviteCode")).clientId());
            return null;
        });
        on(U + "get-user-spac-info/v1", r -> {
            of(r);
            return m("noLicensed", true, "riskAssessPass", false, "riskAssessExpired", false, "riskAssessLv5", false,
                    "answerStatus", 0, "piPassed", false, "piExpired", false);
        });
        on(U + "reset-fund-password-by-email/v1", r -> {
            Account a = of(r);
            if (a.email == null) {
                throw new StubServer.Fail(NO_SUCH_USER, "no e-mail address is bound");
            }
            String code = String.format("%06d", new Random().nextInt(1_000_000));
            CAPTCHAS.put(a.email, code);
            System.out.println("stub server: verification code for " + a.email + " is " + code);
            return null;
        });
        // othersCountry is the whole list the area-code screen offers; commonCountry the usual ones.
        List<Object> common = List.of(area("86", "China Mainland"), area("852", "Hong Kong"), area("853", "Macau"), area("1", "United States"));
        List<Object> all = new ArrayList<>(common);
        all.addAll(List.of(area("44", "United Kingdom"), area("65", "Singapore"), area("61", "Australia")));
        on(U + "get-country-area/v1", r -> m("commonCountry", common, "othersCountry", all));
        on("/log-server/api/upload-elk-log/v1", r -> {
            LOGS.add(r.json == null ? "" : r.json.toString());
            return null;
        });
        on("/log-server/api/upload-log-file/v1", r -> {
            LOGS.add("file upload from " + r.remote);
            return null;
        });
        on(U + "get-note-message/v1", r -> m("messageList", List.of()));
        on(U + "get-unused-quote-coupon/v1", r -> m("count", 0));
        on(U + "kickout-token/v1", r -> {
            Account a = of(r);
            String id = r.s("deviceId", "");
            BY_TOKEN.entrySet().removeIf(e -> e.getValue() == a && id.equals(SESSIONS.get(e.getKey())[2]));
            SESSIONS.keySet().retainAll(BY_TOKEN.keySet());
            return null;
        });
    }

    /** A new token for an account already checked, on the device that sent the login. */
    static String session(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        BY_TOKEN.put(token, a);
        StubServer.Req r = StubServer.current;
        String[] session = {LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), r.deviceName, r.deviceId, r.remote,
                r.deviceModel};
        SESSIONS.put(token, session);
        a.logins.add(session);
        return token;
    }

    private static Map<String, Object> area(String code, String name) {
        return m("area", code, "countryName", name, "indexName", name.substring(0, 1));
    }

    static String inviteCode(Account a) {
        return "I" + a.uuid;
    }

    private static Account byInvite(String code) {
        for (Account a : BY_PHONE.values()) {
            if (inviteCode(a).equals(code)) {
                return a;
            }
        }
        throw new StubServer.Fail(NO_SUCH_USER, "no such invite code");
    }

    static Account byFundAccount(String id) {
        for (Account a : BY_PHONE.values()) {
            if (a.clientId().equals(id)) {
                return a;
            }
        }
        throw new StubServer.Fail(NO_SUCH_USER, "no such fund account");
    }

    /** A session in the shape of the app's LoginResponse. */
    static Map<String, Object> loginJson(Account a, String token) {
        return m("token", token, "expiration", System.currentTimeMillis() + 7 * 86_400_000L, "uuid", a.uuid,
                "areaCode", a.areaCode, "phoneNumber", a.phone, "email", a.email, "clientId", a.clientId(),
                "loginInputAccount", a.phone, "loginMode", 0, "needOtpAuth", false, "otpTypes", List.of(), "loginPassword", a.password != null,
                "userClientInfolist", List.of(m("clientId", a.clientId(), "clientName", a.nickname, "select", true,
                        "clientAccCode", a.clientId(), "swToken", Security.swToken(a), "email", a.email)));
    }

    /** The user in the shape of the app's UserInfoResponse (a LoginResponse plus profile and settings). */
    static Map<String, Object> userJson(Account a) {
        Map<String, Object> u = loginJson(a, null);
        u.remove("token");
        List<Object> levels = new ArrayList<>();
        Map<String, Object> highest = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : a.quoteLevels.entrySet()) {
            Map<String, Object> q = m("market", e.getKey(), "level", e.getValue(), "name", "Level " + e.getValue(), "shorterName", "LV" + e.getValue());
            levels.add(q);
            highest.put(e.getKey() + "QuotePermission", q);
        }
        highest.keySet().retainAll(List.of("hkQuotePermission", "usQuotePermission"));
        u.putAll(m("nickname", a.nickname, "profile", a.profile, "avatar", a.avatar, "inviteCode", inviteCode(a), "userType", 0, "tradePassword", a.tradePassword != null,
                "fundAccount", Funds.fundAccount(a), "cryptoFundAccount", Funds.cryptoAccount(a),
                "accountStatusInfoList", Funds.accounts(a),
                "userQuotationList", levels, "highestUserQuotationVOList", highest));
        u.putAll(Security.userFields(a));
        for (String k : new String[]{"languageHk", "lineColorHk", "quoteChartHk", "tradeUnlockTime", "resetTradePasswordNotice", "unlockTradePasswordNotice",
                "extendStatus"}) {
            if (a.config.get(k) != null) {
                u.put(k, Integer.valueOf(a.config.get(k)));
            }
        }
        // Trade page unlock: 30 minutes until the user picks another interval (TradeLockSettingActivity's default).
        u.putIfAbsent("tradeUnlockTime", 30);
        u.put("BCANStatementAgreed", a.config.containsKey("BCANStatementAgreed"));
        return u;
    }

    /** An order in the shape of the app's TodayOrderListBean (status in the codes its pending, filled and cancelled lists hold). */
    static Map<String, Object> orderJson(Order o) {
        boolean open = "pending".equals(o.status);
        return m("orderId", o.id, "market", o.market, "symbol", o.symbol, "symbolName", Market.get(o.market, o.symbol).name,
                "currency", o.currency, "entrustSide", o.side, "entrustProp", o.prop != null ? o.prop : o.type == 1 ? "MKT" : "LMT",
                "entrustPrice", o.price, "entrustQty", (double) o.qty, "businessQty", (double) o.filled,
                "businessAvgPrice", o.fillPrice, "status", open ? (o.filled > 0 ? 20 : 10) : "filled".equals(o.status) ? 29 : o.filled > 0 ? 28 : 30,
                "statusName", Character.toUpperCase(o.status.charAt(0)) + o.status.substring(1),
                "tradePeriod", o.period, "orderExpiryDate", o.expiry, "finalStateFlag", open ? "0" : "1", "modifyFlag", open ? 1 : 0, "cancelFlag", open ? 1 : 0,
                "createTime", o.time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
    }

    /** Holdings and cash of one currency, in the field names of the app's HoldInfo. */
    static Map<String, Object> assets(Book a, String currency) {
        List<Object> holds = new ArrayList<>();
        double value = 0;
        for (Map.Entry<String, Holding> e : a.holdings.entrySet()) {
            String[] id = e.getKey().split(":");
            Market.Stock s = Market.get(id[0], id[1]);
            if (currency != null && !currency.equalsIgnoreCase(s.currency)) {
                continue;
            }
            Holding h = e.getValue();
            double mv = Market.round(s.last * h.qty);
            value += mv;
            // Today's fills: what bought and sold shares cost and brought, and the shares held at yesterday's close.
            double in = 0, out = 0;
            long pre = h.qty;
            for (Order o : a.orders) {
                if (o.filled > 0 && o.market.equals(s.market) && o.symbol.equals(s.symbol) && o.time.toLocalDate().equals(LocalDate.now())) {
                    in += "B".equals(o.side) ? o.filled * o.fillPrice : 0;
                    out += "S".equals(o.side) ? o.filled * o.fillPrice : 0;
                    pre -= "B".equals(o.side) ? o.filled : -o.filled;
                }
            }
            // The P/L from cost; the weights of the app's today's P/L (HoldAssetUtils.calculateTodayProfit): today's
            // change from yesterday's close and today's fills when there is a close, else the P/L from cost.
            double today = s.preClose > 0 ? 1.0 : 0.0;
            holds.add(m("market", s.market, "symbol", s.symbol, "symbolName", s.name, "currency", s.currency,
                    "currentAmount", (double) h.qty, "enableAmount", (double) sellable(a, s.market, s.symbol),
                    "costPrice", Market.round(h.cost), "latestPrice", String.valueOf(s.last), "marketValue", mv,
                    "holdingBalance", Market.round((s.last - h.cost) * h.qty), "preAmount", (double) pre, "todayDeltaIn", Market.round(in),
                    "todayDeltaOut", Market.round(out), "holdProfitVar", 1.0 - today, "todayProfitVar", today));
        }
        String cur = currency == null ? "HKD" : currency.toUpperCase();
        double cash = Market.round(a.cash.getOrDefault(cur, 0.0));
        return m("currency", cur, "cash", cash, "availableCash", Market.round(available(a, cur)),
                "marketValue", Market.round(value), "totalAssets", Market.round(cash + value), "holdInfos", holds);
    }
}
