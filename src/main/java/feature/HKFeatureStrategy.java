package feature;

import com.fentalor.stock.module.config.bean.NavigationConfigResponse;
import com.fentalor.stock.utils.AppConfigHolder;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's feature strategy: each Feature is on when the navigation config switches its code
 * on; markets, order kinds and currencies follow from those switches.
 */
public class HKFeatureStrategy implements IFeatureStrategy {
    private static final String[] CONDITION_KINDS = {"SMART_BREAK_BUY", "SMART_BREAK_SELL", "SMART_HIGH_SELL", "SMART_LOW_BUY"};
    private static final String[] SMART_KINDS = {"SMART_STOP_LOSS", "SMART_TAKE_PROFIT", "SMART_TRAILING_STOP"};
    private static final String[] MARKET_SUFFIXES = {"HK", "US", "CN"};

    private final Map<String, Boolean> function;

    public HKFeatureStrategy() {
        NavigationConfigResponse config = AppConfigHolder.getNavigationConfig();
        function = config.getFunction();
    }

    @Override
    public boolean isSupportFeature(Feature feature) {
        return feature != null && Boolean.TRUE.equals(function.get(feature.getCode()));
    }

    private boolean isOn(String featureName) {
        try {
            return isSupportFeature(Feature.valueOf(featureName));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** HK, US or CN for a market code; null for a market with no suffix of its own. */
    private static String suffix(String market) {
        if (market == null) {
            return null;
        }
        switch (market.toLowerCase(Locale.US)) {
            case "hk":
                return "HK";
            case "us":
            case "usoption":
                return "US";
            case "sh":
            case "sz":
            case "hs":
            case "cn":
                return "CN";
            default:
                return null;
        }
    }

    /** Whether any of the kinds is on for the market, or for any market when market is null. */
    private boolean anyKind(String[] kinds, String market) {
        String only = suffix(market);
        if (market != null && only == null) {
            return false;
        }
        for (String kind : kinds) {
            for (String s : MARKET_SUFFIXES) {
                if ((only == null || only.equals(s)) && isOn(kind + "_" + s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The free period before paid quotes is not part of the navigation config. */
    @Override
    public boolean isPayPreTimes() {
        return false;
    }

    @Override
    public boolean isSupportAppCardType(int appCardType) {
        switch (appCardType) {
            case 10:
                return isSupportFeature(Feature.TRADE_ACCOUNT_US);
            case 11:
                return isSupportFeature(Feature.ORDER_USOPTION_ACCOUNT);
            case 30:
                return isSupportFeature(Feature.TRADE_ACCOUNT_HK);
            case 40:
                return isSupportFeature(Feature.TRADE_ACCOUNT_CN);
            case 50:
                return isSupportFeature(Feature.TRADE_ACCOUNT_OSL);
            case 51:
                return isSupportFeature(Feature.TRADE_ACCOUNT_HASHKEY);
            case 62:
                return isSupportFeaturesOr(Feature.STRUCTURED_PRODUCTS, Feature.ACCOUNT_ADDACCT_FCN);
            default:
                return true;
        }
    }

    /** Price-trigger orders: break-out buys and sells, high sells and low buys. */
    @Override
    public boolean isSupportConditionOrder(String market) {
        return anyKind(CONDITION_KINDS, market);
    }

    /**
     * Condition types 30-33 (Ayers, the HK and US counter) and their twins 40-43 (HS, the China A
     * markets): one set per market; an Ayers stop-loss call (32) also needs its own switch.
     */
    @Override
    public boolean isSupportConditionOrder(String market, String conditionType) {
        if (!isSupportConditionOrder(market) || conditionType == null || conditionType.startsWith("4") != "CN".equals(suffix(market))) {
            return false;
        }
        if ("32".equals(conditionType)) {
            return isSupportFeature(Feature.AYERS_CONDITION_STOP_LOSS_CALL_TRAILING_PRICE_SPREAD);
        }
        return true;
    }

    /** Stop-loss, take-profit and trailing-stop orders, for a market or (null) any market. */
    @Override
    public boolean isSupportSmartOrder(String market) {
        return anyKind(SMART_KINDS, market);
    }

    @Override
    public boolean isSupportStockReminder() {
        return isSupportFeaturesOr(Feature.STOCK_REMINDER_PRICE, Feature.STOCK_REMINDER_EVENT, Feature.STOCK_REMINDER_HANDICAP,
                Feature.STOCK_REMINDER_OTHER, Feature.STOCK_REMINDER_SIGNAL);
    }

    @Override
    public boolean getSupportMarket(String market) {
        if ("cryptos".equalsIgnoreCase(market)) {
            return isSupportFeaturesOr(Feature.TRADE_ACCOUNT_OSL, Feature.TRADE_ACCOUNT_HASHKEY);
        }
        String s = suffix(market);
        return s != null && isOn("TRADE_ACCOUNT_" + s);
    }

    @Override
    public String getSupportCurrencyType(String currency) {
        List<String> supported = new ArrayList<>();
        if (getSupportMarket("hk")) {
            supported.add("HKD");
        }
        if (getSupportMarket("us")) {
            supported.add("USD");
        }
        if (getSupportMarket("cn")) {
            supported.add("CNY");
        }
        if (currency != null && supported.contains(currency.toUpperCase(Locale.US))) {
            return currency;
        }
        return supported.isEmpty() ? "HKD" : supported.get(0);
    }

    @Override
    public String getIncludeStockMkt() {
        List<String> markets = new ArrayList<>();
        if (isSupportFeature(Feature.STOCK_NEWS_HK)) {
            markets.add("hk");
        }
        if (isSupportFeature(Feature.STOCK_NEWS_US)) {
            markets.add("us");
        }
        if (isSupportFeature(Feature.STOCK_NEWS_CN)) {
            markets.add("sh");
            markets.add("sz");
        }
        return String.join(",", markets);
    }

    @Override
    public List<String> getSearchMarket() {
        List<String> markets = new ArrayList<>();
        if (isSupportFeature(Feature.OPTIONAL_HK)) {
            markets.add("hk");
        }
        if (isSupportFeature(Feature.OPTIONAL_US)) {
            markets.add("us");
        }
        if (isSupportFeaturesOr(Feature.OPTIONAL_CN, Feature.OPTIONAL_ZHT)) {
            markets.add("sh");
            markets.add("sz");
        }
        return markets;
    }

    /** No stock type is left out of the search. */
    @Override
    public List<Integer> getExcludeType3() {
        return Collections.emptyList();
    }

    /** The system language when the app offers it, else traditional Chinese. */
    @Override
    public String getAutoSupportLanguage() {
        Locale locale = Locale.getDefault();
        if ("en".equals(locale.getLanguage()) && isSupportFeature(Feature.SETTING_LANG_EN)) {
            return "en_US";
        }
        if ("zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry()) && isSupportFeature(Feature.SETTING_LANG_SIMPLE)) {
            return "zh_CN";
        }
        return "zh_HK";
    }
}
