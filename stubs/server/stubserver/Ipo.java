package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.StubServer.m;

/**
 * IPO subscriptions of the stand-in: the terms of the IPOs in Content.IPOS (lot tiers priced at
 * the top of the range), and per user the public offer applications (apply, change, withdraw,
 * records) and international placing applications, each charging or refunding the account's
 * cash of the IPO's currency, the cash the trade tab shows.
 */
final class Ipo {

    /** Not enough cash: the code the subscribe screen answers with its shortfall dialog. */
    static final int NOT_ENOUGH_CASH = 409919;
    static final int NO_SUCH_APPLICATION = 409920;
    private static final double BOOKING_FEE = 50, ECM_FEE = 100;
    private static final int[] LOTS = {1, 2, 5, 10, 20, 50, 100, 200, 300};
    private static final AtomicLong IDS = new AtomicLong(5_000);
    private static final Map<Accounts.Account, List<Apply>> APPLIES = new WeakHashMap<>();
    static String lastApplyId;

    /** One application: public offer (type 1 cash) or international placing (type 3). */
    private static final class Apply {
        final String id = String.valueOf(IDS.incrementAndGet());
        final String[] ipo;
        final int type;
        final LocalDateTime time = LocalDateTime.now().withNano(0);
        int qty;
        double amount, fee;
        int status = 1;

        Apply(String[] ipo, int type) {
            this.ipo = ipo;
            this.type = type;
        }

        double total() {
            return amount + fee;
        }
    }

    private Ipo() {
    }

    private static String[] ipo(String id) {
        for (String[] i : Content.IPOS) {
            if (i[0].equals(id)) {
                return i;
            }
        }
        throw new StubServer.Fail(400100, "no such IPO: " + id);
    }

    private static String currency(String[] ipo) {
        return Market.currencyOf(ipo[1]);
    }

    /** The app's money types: 0 CNY, 1 USD, 2 HKD. */
    private static int moneyType(String currency) {
        return "USD".equals(currency) ? 1 : "HKD".equals(currency) ? 2 : 0;
    }

    private static double lotPrice(String[] ipo) {
        return Double.parseDouble(ipo[6]) * Integer.parseInt(ipo[7]);
    }

    private static List<Apply> applies(Accounts.Account a) {
        return APPLIES.computeIfAbsent(a, k -> new ArrayList<>());
    }

    private static Apply find(Accounts.Account a, String id) {
        for (Apply x : applies(a)) {
            if (x.id.equals(id)) {
                return x;
            }
        }
        throw new StubServer.Fail(NO_SUCH_APPLICATION, "no such application: " + id);
    }

    private static Apply live(Accounts.Account a, String[] ipo, int type) {
        for (Apply x : applies(a)) {
            if (x.ipo == ipo && x.type == type && x.status == 1) {
                return x;
            }
        }
        return null;
    }

    /** Charges total to the cash of the IPO's currency, after refunding back, what it already held. */
    private static void charge(Accounts.Account a, String currency, double total, double back) {
        if (total > Accounts.available(a, currency) + back) {
            throw new StubServer.Fail(NOT_ENOUGH_CASH, String.format("not enough cash: %.2f %s needed", total, currency));
        }
        a.cash.merge(currency, back - total, Double::sum);
    }

    private static Map<String, Object> recordJson(Apply x) {
        boolean open = x.status == 1;
        return m("applyId", x.id, "ipoId", x.ipo[0], "stockCode", x.ipo[2], "stockName", x.ipo[3], "applyType", 1, "applyTypeName", "Cash",
                "applyQuantity", x.qty, "applyAmount", x.total(), "cash", x.total(), "financingAmount", 0, "financingBalance", 0, "interestRate", 0,
                "interestDay", 0, "handlingFee", x.fee, "allottedQuantity", 0, "refundAmount", open ? 0 : x.total(), "refundFlag", open ? 0 : 2,
                "status", x.status, "statusName", open ? "Submitted" : "Withdrawn", "ipoStatus", 1, "labelCode", open ? 1 : 4, "channel", 0,
                "moneyType", moneyType(currency(x.ipo)), "cancelDeductInterest", 0, "deductStatusName", open ? "Deducted" : "Refunded",
                "createTime", x.time.toString().replace('T', ' '), "endTime", LocalDate.now().plusDays(3) + " 12:00:00",
                "publishTime", LocalDate.now().plusDays(5).toString(), "accountCanCancel", open, "accountCanModify", open, "proCancelGuide", false);
    }

    private static Map<String, Object> ecmRecordJson(Apply x) {
        boolean open = x.status == 1;
        return m("applyId", x.id, "ipoId", x.ipo[0], "stockCode", x.ipo[2], "stockName", x.ipo[3], "listExchanges", x.ipo[1].toUpperCase(),
                "applyQuantity", x.qty, "applyAmount", x.amount, "totalAmount", x.total(), "ecmFee", x.fee, "allocatQty", 0,
                "refundAmount", open ? 0 : x.total(), "refundFlag", open ? 0 : 2, "status", x.status, "statusName", open ? "Submitted" : "Withdrawn",
                "ecmStatus", 1, "capitalStatusName", open ? "Deducted" : "Refunded", "channel", 0, "moneyType", moneyType(currency(x.ipo)),
                "ecmEndTime", LocalDate.now().plusDays(3) + " 12:00:00", "orderTime", x.time.toString().replace('T', ' '),
                "publishTime", LocalDate.now().plusDays(5).toString(), "accountCanCancel", open, "accountCanModify", open, "subMoney", String.valueOf(x.amount));
    }

    static void routes() {
        StubServer.on("/quotes-ipo/api/v1/today-count", r -> {
            int applying = 0, waiting = 0, grey = 0;
            for (String[] i : Content.IPOS) {
                applying += "0".equals(i[4]) ? 1 : 0;
                waiting += "1".equals(i[4]) ? 1 : 0;
                grey += "1".equals(i[4]) && "hk".equals(i[1]) ? 1 : 0;
            }
            return m("applying", String.valueOf(applying), "publish", "0", "list", "0", "waitListing", String.valueOf(waiting), "grey", String.valueOf(grey));
        });
        String o = "/stock-order-server/api/v1/";
        StubServer.on(o + "ipo-info", r -> {
            Accounts.Account a = Accounts.of(r);
            String[] i = ipo(r.s("ipoId"));
            List<Object> tiers = new ArrayList<>();
            for (int lots : LOTS) {
                double amount = Market.round(lots * lotPrice(i));
                tiers.add(m("shared_applied", lots * Integer.parseInt(i[7]), "applied_amount", amount, "leastCash", amount, "financingMultiple", 1));
            }
            double cash = Accounts.available(a, currency(i));
            return m("ipoId", i[0], "market", i[1], "exchangeType", i[1], "stockCode", i[2], "stockName", i[3], "moneyType", moneyType(currency(i)),
                    "supportCash", "0".equals(i[4]), "supportFinance", false, "enableEnough", cash >= lotPrice(i) + BOOKING_FEE,
                    "applied", live(a, i, "us".equals(i[1]) ? 3 : 1) != null, "financingAccountDiff", 0, "financingMultiple", 1,
                    "serverTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '), "ipoRemainingTime", "0".equals(i[4]) ? 3 * 86_400 : 0,
                    "bookingFee", BOOKING_FEE, "financingFee", BOOKING_FEE, "interestRate", 0, "interestDay", 0, "tips", "", "financingTips", "",
                    "qtyAndCharges", tiers, "ipoFinancingRatios", List.of());
        });
        StubServer.on(o + "capital-account-info", r -> {
            int type = (int) r.l("moneyType", 2);
            String currency = type == 1 ? "USD" : type == 2 ? "HKD" : "CNY";
            return m("yxIpoBalance", String.valueOf(Market.round(Accounts.available(Accounts.of(r), currency))));
        });
        StubServer.on(o + "apply-ipo", r -> {
            Accounts.Account a = Accounts.of(r);
            String[] i = ipo(r.s("ipoId"));
            if (live(a, i, 1) != null) {
                throw new StubServer.Fail(400100, "already subscribed; change the application instead");
            }
            Apply x = new Apply(i, 1);
            size(a, x, (int) r.l("applyQuantity", 0), 0);
            applies(a).add(x);
            return m("applyId", x.id, "status", x.status);
        });
        StubServer.on(o + "modify-ipo", r -> {
            Accounts.Account a = Accounts.of(r);
            Apply x = find(a, r.s("applyId"));
            if (x.status != 1) {
                throw new StubServer.Fail(400100, "the application is closed");
            }
            if (r.l("actionType", 0) == 1) {
                a.cash.merge(currency(x.ipo), x.total(), Double::sum);
                x.status = 4;
            } else {
                size(a, x, (int) r.l("applyQuantity", 0), x.total());
            }
            return m("applyId", x.id, "status", x.status);
        });
        StubServer.on(o + "ipo-record-info", r -> recordJson(find(Accounts.of(r), r.s("applyId"))));
        StubServer.on(o + "ecm-info", r -> {
            String[] i = ipo(r.s("ipoId"));
            return m("ecmId", i[0], "defineName", i[3] + " placing", "exchangeType", "us".equals(i[1]) ? 5 : 0,
                    "moneyType", moneyType(currency(i)), "ecmFee", ECM_FEE);
        });
        StubServer.on(o + "ecm-record-info", r -> ecmRecordJson(find(Accounts.of(r), r.s("applyId"))));
        StubServer.on(o + "ecm-reward", r -> m("couponName", ""));
        StubServer.on(o + "apply-ecm", r -> {
            Accounts.Account a = Accounts.of(r);
            String[] i = ipo(r.s("ecmId"));
            Apply x = new Apply(i, 3);
            place(a, x, r.d("applyAmount", 0), 0);
            applies(a).add(x);
            return m("applyId", x.id);
        });
        StubServer.on(o + "modify-ecm", r -> {
            Accounts.Account a = Accounts.of(r);
            Apply x = find(a, r.s("applyId"));
            place(a, x, r.d("applyAmount", 0), x.status == 1 ? x.total() : 0);
            return m("applyId", x.id);
        });
        StubServer.on(o + "cancel-ecm", r -> {
            Accounts.Account a = Accounts.of(r);
            Apply x = find(a, r.s("applyId"));
            if (x.status == 1) {
                a.cash.merge(currency(x.ipo), x.total(), Double::sum);
                x.status = 4;
            }
            return null;
        });
    }

    /** Sets a public offer application to shares (one of the lot tiers), charging its amount and fee. */
    private static void size(Accounts.Account a, Apply x, int shares, double back) {
        int lot = Integer.parseInt(x.ipo[7]);
        boolean tier = false;
        for (int lots : LOTS) {
            tier |= lots * lot == shares;
        }
        if (!tier) {
            throw new StubServer.Fail(400100, "not a lot size: " + shares);
        }
        double amount = Market.round(shares / (double) lot * lotPrice(x.ipo));
        charge(a, currency(x.ipo), amount + BOOKING_FEE, back);
        x.qty = shares;
        x.amount = amount;
        x.fee = BOOKING_FEE;
        x.status = 1;
        lastApplyId = x.id;
    }

    /** Sets an international placing application to amount, charging it and the placing fee. */
    private static void place(Accounts.Account a, Apply x, double amount, double back) {
        if (amount <= 0) {
            throw new StubServer.Fail(400100, "an amount is required");
        }
        charge(a, currency(x.ipo), amount + ECM_FEE, back);
        x.qty = (int) (amount / Double.parseDouble(x.ipo[6]));
        x.amount = amount;
        x.fee = ECM_FEE;
        x.status = 1;
        lastApplyId = x.id;
    }
}
