package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * Money between currencies and accounts: currency exchange in an account, transfers between the
 * user's two fund accounts (the trading cash account, whose cash is Accounts' and which holds the
 * orders, and a margin account with cash of its own), statements of the days and months the
 * account traded, the crypto book (no crypto account is opened here, so it is empty) and changes
 * of the trade password.
 */
final class Funds {

    /** Cash the margin account starts with, by currency. */
    private static final Object[] MARGIN_CASH = {"HKD", 200_000.0, "USD", 20_000.0, "CNY", 100_000.0};
    private static final Map<Accounts.Account, Map<String, Double>> MARGIN = new WeakHashMap<>();

    private Funds() {
    }

    static String marginAccount(Accounts.Account a) {
        return "9" + a.uuid;
    }

    private static Map<String, Double> margin(Accounts.Account a) {
        return MARGIN.computeIfAbsent(a, x -> {
            Map<String, Double> cash = new LinkedHashMap<>();
            for (int i = 0; i < MARGIN_CASH.length; i += 2) {
                cash.put((String) MARGIN_CASH[i], (Double) MARGIN_CASH[i + 1]);
            }
            return cash;
        });
    }

    /** Whether the number is the margin account (else the cash account; anything else fails). */
    private static boolean isMargin(Accounts.Account a, String fundAccount) {
        if (fundAccount == null || fundAccount.isEmpty() || fundAccount.equals(a.clientId())) {
            return false;
        }
        if (fundAccount.equals(marginAccount(a))) {
            return true;
        }
        throw new StubServer.Fail(Accounts.NO_SUCH_USER, "no such fund account: " + fundAccount);
    }

    /** What the account can take out in a currency: its cash, less what pending buys hold back. */
    private static double withdrawable(Accounts.Account a, boolean margin, String currency) {
        return Market.round(margin ? margin(a).getOrDefault(currency, 0.0) : Accounts.available(a, currency));
    }

    private static void move(Accounts.Account a, boolean margin, String currency, double amount) {
        (margin ? margin(a) : a.cash).merge(currency, amount, Double::sum);
    }

    private static String cur(StubServer.Req r, String name) {
        String c = r.s(name, "").toUpperCase();
        if (!Trade.RATES.containsKey(c)) {
            throw new StubServer.Fail(Accounts.BAD_ORDER, "no such currency: " + c);
        }
        return c;
    }

    /** The quote of source in target: {source amount, target amount}, 1 unit or 100 when one unit buys less than 1. */
    private static double[] quote(String source, String target) {
        double rate = Trade.RATES.get(source) / Trade.RATES.get(target);
        double units = rate >= 1 ? 1 : 100;
        return new double[]{units, Math.round(units * rate * 10000) / 10000.0};
    }

    /** A day (statementType 1) or month (2) statement: id, its first day. */
    private static Map<String, Object> statement(int type, LocalDate day) {
        return m("id", (type == 1 ? "D" : "M") + day.format(DateTimeFormatter.BASIC_ISO_DATE), "statementDate", day + " 00:00:00",
                "statementType", type, "pathType", "2", "cosUrl", null);
    }

    static void routes() {
        String t = "/stock-order-server/api/";
        on(t + "init-currency-exchange/v1", r -> {
            Accounts.Account a = Accounts.of(r);
            boolean margin = isMargin(a, r.s("fundAccount"));
            String source = cur(r, "sourceCurrency"), target = cur(r, "targetCurrency");
            double[] q = quote(source, target);
            List<Object> balances = new ArrayList<>();
            for (String c : Trade.RATES.keySet()) {
                balances.add(m("moneyType", c, "withdrawBalance", Trade.str(withdrawable(a, margin, c))));
            }
            return m("sourceAmount", String.valueOf(q[0]), "targetAmount", String.valueOf(q[1]),
                    "withdrawBalance", Trade.str(withdrawable(a, margin, source)), "minApplyAmount", "1",
                    "approveAmount", Trade.str(Trade.convert(1_000_000, "HKD", target)), "canApplyAmount", Trade.str(Trade.convert(5_000_000, "HKD", target)),
                    "userStatus", 0, "accountStatus", 0, "canApplyExchangeFlag", true, "canApplyExchangeDateFlag", true,
                    "canTradeInUS", true, "canTradeInHK", true, "withdrawBalanceList", balances);
        });
        on(t + "apply-currency-exchange/v1", r -> {
            Accounts.Account a = Accounts.of(r);
            boolean margin = isMargin(a, r.s("fundAccount"));
            String source = cur(r, "sourceCurrency"), target = cur(r, "targetCurrency");
            double amount = Market.round(r.d("amount", 0));
            if (amount <= 0 || source.equals(target)) {
                throw new StubServer.Fail(Accounts.BAD_ORDER, "invalid exchange");
            }
            if (amount > withdrawable(a, margin, source)) {
                throw new StubServer.Fail(Accounts.BAD_ORDER, "not enough cash");
            }
            double[] q = quote(source, target);
            double got = Market.round(amount * q[1] / q[0]);
            move(a, margin, source, -amount);
            move(a, margin, target, got);
            return m("sourceAmount", Trade.str(amount), "targetAmount", Trade.str(got));
        });
        on(t + "fund-allocate-info/v1", r -> {
            Accounts.Account a = Accounts.of(r);
            String c = cur(r, "currency");
            return m("list", List.of(m("fundAccount", a.clientId(), "assetProp", "0", "accountName", a.nickname,
                    "withdrawBalance", Trade.str(withdrawable(a, false, c))), m("fundAccount", marginAccount(a), "assetProp", "M",
                    "accountName", a.nickname, "withdrawBalance", Trade.str(withdrawable(a, true, c)))));
        });
        on(t + "apply-fund-allocate/v1", r -> {
            Accounts.Account a = Accounts.of(r);
            boolean from = isMargin(a, r.s("outAccountNo")), to = isMargin(a, r.s("inAccountNo"));
            String c = cur(r, "currencyLocal");
            double amount = Market.round(r.d("amount", 0));
            if (from == to || amount <= 0) {
                throw new StubServer.Fail(Accounts.BAD_ORDER, "invalid transfer");
            }
            if (amount > withdrawable(a, from, c)) {
                throw new StubServer.Fail(Accounts.BAD_ORDER, "not enough cash");
            }
            move(a, from, c, -amount);
            move(a, to, c, amount);
            return m("amount", Trade.str(amount), "feeAmount", "0", "moneyType", c, "inAccountNo", r.s("inAccountNo"),
                    "inAccountType", r.s("inAccountType"), "outAccountNo", r.s("outAccountNo"), "outAccountType", r.s("outAccountType"));
        });
        // Statements of the securities account (accountType 1): one for each day it traded and one
        // for each past month it traded in, newest first, in the period (dateType: that many months
        // back, 0: startTime to endTime) and of the kind asked (statementType 0 all, 1 daily, 2 monthly).
        on(t + "query-statement-list/v1", r -> {
            Accounts.Account a = Accounts.of(r);
            int kind = (int) r.l("statementType", 0), months = (int) r.l("dateType", 3);
            LocalDate today = LocalDate.now(), from, to = today;
            if (months == 0) {
                from = LocalDate.ofInstant(Instant.ofEpochMilli(r.l("startTime", 0)), ZoneId.systemDefault());
                to = LocalDate.ofInstant(Instant.ofEpochMilli(r.l("endTime", 0)), ZoneId.systemDefault());
            } else {
                from = today.minusMonths(months);
            }
            TreeSet<LocalDate> days = new TreeSet<>(), monthly = new TreeSet<>();
            if (r.l("accountType", 1) == 1) {
                for (Accounts.Order o : a.orders) {
                    LocalDate d = o.time.toLocalDate();
                    if (o.filled > 0 && !d.isBefore(from) && !d.isAfter(to)) {
                        days.add(d);
                        if (d.withDayOfMonth(1).isBefore(today.withDayOfMonth(1))) {
                            monthly.add(d.withDayOfMonth(1));
                        }
                    }
                }
            }
            List<Map<String, Object>> all = new ArrayList<>();
            if (kind != 2) {
                days.forEach(d -> all.add(statement(1, d)));
            }
            if (kind != 1) {
                monthly.forEach(d -> all.add(statement(2, d)));
            }
            all.sort((x, y) -> ((String) y.get("statementDate")).compareTo((String) x.get("statementDate")));
            int size = (int) Math.max(1, r.l("pageSize", 15)), num = (int) Math.max(1, r.l("pageNum", 1));
            int f = Math.min(all.size(), (num - 1) * size);
            return m("pageNum", num, "total", all.size(), "list", all.subList(f, Math.min(all.size(), f + size)));
        });
        on(t + "query-assets-crypto/v1", r -> {
            Accounts.of(r);
            String c = r.s("currency", "USD").toUpperCase();
            return m("currency", c, "totalData", m("asset", "0", "cashBalance", "0", "purchasePower", "0", "creditAmount", "0",
                    "marginValue", "0", "totalFrozenBalance", "0", "shortSellMarketValue", "0", "shortSellCashHold", "0", "usopIm", "0"),
                    "holdAssetRespVOS", List.of(m("appCardType", 50, "currency", "USD", "asset", "0", "cashBalance", "0", "marketValue", "0",
                            "totalHoldingBalance", "0", "holdInfos", List.of())), "assetKindDetailList", List.of(), "exchangeRates", List.of());
        });
        // The fund accounts' password is the trade password here (fund-account login checks it).
        StubServer.Route password = r -> {
            Accounts.Account a = Accounts.of(r);
            isMargin(a, r.s("account"));
            if (a.tradePassword == null || !a.tradePassword.equals(r.s("oldPassword"))) {
                throw new StubServer.Fail(Accounts.BAD_PASSWORD, "wrong trade password");
            }
            if (r.s("password", "").isEmpty()) {
                throw new StubServer.Fail(Accounts.BAD_PASSWORD, "a new password is required");
            }
            a.tradePassword = r.s("password");
            return null;
        };
        on(t + "update-trade-fund-pwd/v1", password);
        on(t + "update-fund-account-pwd/v1", password);
    }
}
