package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * The user's fund accounts and money between currencies and accounts: the securities cash account
 * (the Account's own book) and a margin account, each with its cash, holdings and orders, the one
 * the user trades in (switch-trade-account picks it), and a crypto account where the broker opened
 * one (openCryptoAccount); currency exchange in an account, transfers between the cash and margin
 * accounts, statements of the days and months the account traded (and their PDF files), the
 * crypto book and changes of the trade password.
 */
public final class Funds {

    /** Cash the margin account starts with, by currency. */
    private static final Object[] MARGIN_CASH = {"HKD", 200_000.0, "USD", 20_000.0, "CNY", 100_000.0};
    private static final Map<Accounts.Account, Accounts.Book> MARGIN = new WeakHashMap<>();
    /** The fund account each user trades in (absent: the cash account). */
    private static final Map<Accounts.Account, String> IN_USE = new WeakHashMap<>();
    /** Crypto accounts the broker opened: their cash by currency. */
    private static final Map<Accounts.Account, Map<String, Double>> CRYPTO = new WeakHashMap<>();

    private Funds() {
    }

    static String marginAccount(Accounts.Account a) {
        return "9" + a.uuid;
    }

    private static Accounts.Book margin(Accounts.Account a) {
        return MARGIN.computeIfAbsent(a, x -> {
            Accounts.Book book = new Accounts.Book();
            for (int i = 0; i < MARGIN_CASH.length; i += 2) {
                book.cash.put((String) MARGIN_CASH[i], (Double) MARGIN_CASH[i + 1]);
            }
            return book;
        });
    }

    /** The number of the fund account the user trades in. */
    static String fundAccount(Accounts.Account a) {
        return IN_USE.getOrDefault(a, a.clientId());
    }

    /** The book of the fund account the user trades in. */
    static Accounts.Book book(Accounts.Account a) {
        return fundAccount(a).equals(marginAccount(a)) ? margin(a) : a;
    }

    /** Trades in the fund account from now on (the cash or the margin account). */
    static void use(Accounts.Account a, String fundAccount) {
        IN_USE.put(a, isMargin(a, fundAccount) ? marginAccount(a) : a.clientId());
    }

    /** The crypto account's number, null when none is opened. */
    static String cryptoAccount(Accounts.Account a) {
        return CRYPTO.containsKey(a) ? "7" + a.uuid : null;
    }

    /** The user's fund accounts in the shape of LoginResponse.FundAccount. */
    static List<Object> accounts(Accounts.Account a) {
        boolean auth = Security.authStatus(a);
        List<Object> list = new ArrayList<>(List.of(m("fundAccount", a.clientId(), "accountType", "1", "fundAccountStatus", "1", "authStatus", auth),
                m("fundAccount", marginAccount(a), "accountType", "1", "assetProp", "M", "fundAccountStatus", "1", "authStatus", auth)));
        if (cryptoAccount(a) != null) {
            list.add(m("fundAccount", cryptoAccount(a), "accountType", "CRYPTO", "fundAccountStatus", "1", "authStatus", auth));
        }
        return list;
    }

    /**
     * A crypto (virtual asset) account the broker opened for the client of the fund account, holding
     * that much US dollar cash. Returns its number.
     */
    public static String openCryptoAccount(String fundAccount, double usd) {
        synchronized (StubServer.ROUTES) {
            Accounts.Account a = Accounts.byFundAccount(fundAccount);
            CRYPTO.computeIfAbsent(a, x -> new LinkedHashMap<>()).merge("USD", usd, Double::sum);
            return cryptoAccount(a);
        }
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
        return Market.round(Accounts.available(margin ? margin(a) : a, currency));
    }

    private static void move(Accounts.Account a, boolean margin, String currency, double amount) {
        (margin ? margin(a) : a).cash.merge(currency, amount, Double::sum);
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

    /** A one-page PDF of the lines (Helvetica, 10 pt). */
    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 40 800 Td 14 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(o -> out.append(String.format("%010d 00000 n \n", o)));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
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
                for (Accounts.Order o : book(a).orders) {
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
        // A statement's file: the PDF of the account's fills and their cash in the statement's day or month.
        on(t + "download-statement/v1", r -> {
            Accounts.Account a = Accounts.of(r);
            String id = r.s("id", "");
            if (!id.matches("[DM]\\d{8}")) {
                throw new StubServer.Fail(Accounts.BAD_ORDER, "no such statement: " + id);
            }
            LocalDate from = LocalDate.parse(id.substring(1), DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate to = id.startsWith("D") ? from : from.plusMonths(1).minusDays(1);
            List<String> lines = new ArrayList<>(List.of((id.startsWith("D") ? "Daily statement " + from : "Monthly statement " + from.toString().substring(0, 7)),
                    "Account " + fundAccount(a) + "  " + a.nickname, "", "Trades"));
            Map<String, Double> net = new TreeMap<>();
            for (Accounts.Order o : book(a).orders) {
                LocalDate d = o.time.toLocalDate();
                if (o.filled > 0 && !d.isBefore(from) && !d.isAfter(to)) {
                    double amount = Market.round(o.filled * o.fillPrice);
                    lines.add(o.time.toString().replace('T', ' ') + "  " + ("B".equals(o.side) ? "Buy " : "Sell ") + o.symbol + "." + o.market.toUpperCase()
                            + " " + Market.get(o.market, o.symbol).name + "  " + o.filled + " @ " + o.fillPrice + " = " + o.currency + " " + Trade.str(amount));
                    net.merge(o.currency, "B".equals(o.side) ? -amount : amount, Double::sum);
                }
            }
            lines.add("");
            lines.add("Cash from trades");
            net.forEach((c, v) -> lines.add(c + " " + Trade.str(v)));
            return new StubServer.Bytes("application/pdf", pdf(lines));
        });
        // The crypto account's cash, by currency, in the shape of the assets answer (one card, 50).
        on(t + "query-assets-crypto/v1", r -> {
            Map<String, Double> cash = CRYPTO.getOrDefault(Accounts.of(r), Map.of());
            String c = r.s("currency", "USD").toUpperCase();
            double total = 0, usd = 0;
            List<Object> kinds = new ArrayList<>(), rates = new ArrayList<>();
            for (Map.Entry<String, Double> e : cash.entrySet()) {
                total += Trade.convert(e.getValue(), e.getKey(), c);
                usd += Trade.convert(e.getValue(), e.getKey(), "USD");
                kinds.add(m("assetKind", 1, "currency", e.getKey(), "originValue", Trade.str(e.getValue()), "exchangeValue", Trade.str(Trade.convert(e.getValue(), e.getKey(), c))));
            }
            Trade.RATES.forEach((k, v) -> rates.add(m("currency", k, "rate", v)));
            return m("currency", c, "totalData", m("asset", Trade.str(total), "cashBalance", Trade.str(total), "purchasePower", Trade.str(total), "creditAmount", "0",
                    "marginValue", "0", "totalFrozenBalance", "0", "shortSellMarketValue", "0", "shortSellCashHold", "0", "usopIm", "0"),
                    "holdAssetRespVOS", List.of(m("appCardType", 50, "currency", "USD", "asset", Trade.str(usd), "cashBalance", Trade.str(usd), "marketValue", "0",
                            "totalHoldingBalance", "0", "holdInfos", List.of())), "assetKindDetailList", kinds, "exchangeRates", rates);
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
