package stubserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.m;

/**
 * Part of the stand-in server (see StubServer): the options of the US securities of Market. An
 * underlying has monthly expiries (the third Friday of this and the next five months) and weekly
 * ones (the other Fridays of the next five weeks); its chain for an expiry has strikes spaced
 * around its last price, a call and a put each, priced by Black-Scholes (intrinsic value plus a time
 * value that shrinks with the days left) from a volatility seeded with its code.
 */
final class Options {

    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;
    /** Strikes on each side of the one nearest the last price. */
    private static final int SIDE = 25;

    private Options() {
    }

    /** The expiry dates as yyyyMMdd, oldest first: maturityPeriodType 1 weekly, 2 monthly. */
    static Map<String, Object> dates(StubServer.Req r) {
        List<Object> list = new ArrayList<>();
        if (hasOptions(r)) {
            LocalDate today = LocalDate.now();
            for (LocalDate d : expiries(today)) {
                list.add(m("maturityDate", Long.parseLong(d.format(YMD)), "maturityPeriodType", monthly(d) ? 2 : 1,
                        "remainingTime", ChronoUnit.DAYS.between(today, d)));
            }
        }
        return m("list", list);
    }

    /**
     * One expiry's chain, calls (call_put_flag 1) then puts (2), each by rising strike: from
     * nextPageBegin up (direction 0) or around it (direction 2); count strikes, 0 = all.
     */
    static Map<String, Object> chain(StubServer.Req r) {
        List<Object> calls = new ArrayList<>(), puts = new ArrayList<>();
        String ymd = r.s("maturityDate", "");
        LocalDate day = !ymd.matches("\\d{8}.*") ? null : LocalDate.parse(ymd.substring(0, 8), YMD);
        if (hasOptions(r) && expiries(LocalDate.now()).contains(day)) {
            Market.Stock s = Market.get(r.s("market"), r.s("code"));
            List<Double> strikes = strikes(s);
            double begin = r.d("nextPageBegin", 0);
            int count = (int) r.l("count", 0);
            int from = 0;
            while (from < strikes.size() && strikes.get(from) < begin - 1e-6) {
                from++;
            }
            int to = strikes.size();
            if (count > 0) {
                if (r.l("direction", 0) == 2) {
                    from = Math.max(0, Math.min(from - count / 2, strikes.size() - count));
                }
                to = Math.min(strikes.size(), from + count);
            }
            int days = (int) ChronoUnit.DAYS.between(LocalDate.now(), day);
            for (double k : strikes.subList(from, to)) {
                calls.add(contract(s, day, days, k, true));
                puts.add(contract(s, day, days, k, false));
            }
        }
        calls.addAll(puts);
        return m("list", calls);
    }

    /** An option's code: the underlying's symbol without dots, expiry yyMMdd, C or P, strike times 1000. */
    private static final Pattern CODE = Pattern.compile("([A-Z]+)(\\d{6})([CP])(\\d{8})");

    /** The contract of an option code as its chain prices it today; null for a code that names none. */
    static Map<String, Object> contract(String code) {
        Matcher o = CODE.matcher(code == null ? "" : code);
        if (!o.matches()) {
            return null;
        }
        LocalDate day = LocalDate.parse("20" + o.group(2), YMD);
        return contract(underlying(o.group(1)), day, (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), day)),
                Long.parseLong(o.group(4)) / 1000.0, "C".equals(o.group(3)));
    }

    /** The US security an option's root names (.SPX for SPX). */
    static Market.Stock underlying(String root) {
        for (Market.Stock s : Market.of("us")) {
            if (s.symbol.replace(".", "").equals(root)) {
                return s;
            }
        }
        return Market.get("us", root);
    }

    /** An option's quote: its name, price, previous close and volume from its contract; null for any other security. */
    static Market.Stock stock(String market, String code) {
        Map<String, Object> c = "usoption".equals(market) ? contract(code) : null;
        if (c == null) {
            return null;
        }
        double now = (double) c.get("now");
        return new Market.Stock(market, code, (String) c.get("name"), Market.round(now - (double) c.get("change")), "USD", 1,
                now, (long) c.get("volume"));
    }

    /** Only the US market lists options here. */
    private static boolean hasOptions(StubServer.Req r) {
        String code = r.s("code");
        return "us".equalsIgnoreCase(r.s("market")) && code != null && !code.isEmpty();
    }

    private static boolean monthly(LocalDate d) {
        return d.equals(d.with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.FRIDAY)));
    }

    private static List<LocalDate> expiries(LocalDate today) {
        List<LocalDate> out = new ArrayList<>();
        LocalDate last = today.plusMonths(5).with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.FRIDAY));
        for (LocalDate d = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY)); !d.isAfter(last); d = d.plusWeeks(1)) {
            if (monthly(d) || d.isBefore(today.plusWeeks(5))) {
                out.add(d);
            }
        }
        return out;
    }

    private static double step(double price) {
        return price < 5 ? 0.5 : price < 25 ? 1 : price < 100 ? 2.5 : price < 250 ? 5 : price < 1000 ? 10 : 25;
    }

    /** The strikes of the day, rising: SIDE steps either side of the last price. */
    private static List<Double> strikes(Market.Stock s) {
        double step = step(s.last);
        long mid = Math.round(s.last / step);
        List<Double> out = new ArrayList<>();
        for (long i = Math.max(1, mid - SIDE); i <= mid + SIDE; i++) {
            out.add(i * step);
        }
        return out;
    }

    /** Black-Scholes without interest: intrinsic value plus a time value that shrinks as expiry nears. */
    private static double price(boolean call, double spot, double strike, double vol, double years) {
        double sd = vol * Math.sqrt(years);
        double d1 = Math.log(spot / strike) / sd + sd / 2;
        double c = spot * cdf(d1) - strike * cdf(d1 - sd);
        return Math.max(0.01, Market.round(call ? c : c - spot + strike));
    }

    /** The standard normal distribution (Abramowitz and Stegun 26.2.17). */
    private static double cdf(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double y = 1 - Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI)
                * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x >= 0 ? y : 1 - y;
    }

    private static Map<String, Object> contract(Market.Stock s, LocalDate day, int days, double strike, boolean call) {
        String root = s.symbol.replace(".", "");
        String code = String.format("%s%s%s%08d", root, day.format(DateTimeFormatter.ofPattern("yyMMdd")), call ? "C" : "P",
                Math.round(strike * 1000));
        double vol = ((s.type == 6 ? 0.12 : 0.25) + Market.rnd(s.symbol, 13).nextDouble() * 0.25)
                * (1 + 0.5 * Math.abs(Math.log(strike / s.last)));
        double years = (days + 1) / 365.0;
        double now = price(call, s.last, strike, vol, years);
        double pclose = price(call, s.preClose, strike, vol, years + 1 / 365.0);
        double spread = Math.max(0.01, Market.round(now * 0.04));
        double sd = vol * Math.sqrt(years);
        double delta = cdf(Math.log(s.last / strike) / sd + sd / 2) - (call ? 0 : 1);
        Random today = Market.rnd(code, LocalDate.now().toEpochDay()), fixed = Market.rnd(code, 0);
        double near = Math.exp(-8 * Math.pow(Math.log(strike / s.last), 2));
        long volume = Math.round(today.nextInt(5000) * near);
        return m("market", "usoption", "code", code, "name", root + " " + day.format(YMD) + " " + Market.round(strike) + (call ? " Call" : " Put"),
                "price_base", 2, "strikePrice", strike, "caFlag", false, "call_put_flag", call ? 1 : 2, "now", now,
                "change", Market.round(now - pclose), "roc", Math.round((now - pclose) / pclose * 10000) / 100.0,
                "volume", volume, "openInt", Math.round((200 + fixed.nextInt(20000)) * near),
                "impliedVolatility", Math.round(vol * 10000) / 100.0, "delta", Math.round(delta * 1000) / 1000.0,
                "amount", Math.round(volume * now * 100), "askPrice", Market.round(now + spread / 2),
                "askSize", 1L + today.nextInt(200), "bidPrice", Math.max(0.01, Market.round(now - spread / 2)), "bidSize", 1L + today.nextInt(200));
    }
}
