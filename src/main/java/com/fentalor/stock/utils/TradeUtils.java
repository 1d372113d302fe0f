/*
 * Maps trade-screen codes to labels, icons, colours and identifiers. Markets, account types, asset
 * categories, date ranges, order statuses and currencies each go through a switch or if-chain with
 * a fallback value. Strings come from ResourceUtil.getStringFromTop or the application context,
 * and currency names come from CurrencyDict. Two static fields hold shared state, and
 * setFragmentTab updates both. Methods use different numeric codes for similar ideas, such as
 * market type 0/5 versus marketIndex 0 to 3, so pass a value only to its matching method, as with
 * toMarketType and getMarketCodeOf.
 */
package com.fentalor.stock.utils;

import android.text.TextUtils;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.hold.model.AccountTypes;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.optstock.utils.StockUtils;
import trade.currency.CurrencyDict;

public abstract class TradeUtils {

    // 0 hk, 1 us, 2 hs, 3 usoption, -1 otherwise
    private static int marketIndex = -1;

    /**
     * Lower-cases the input first, so "HK" and "hk" both give 0. Null, empty and unknown markets
     * reset the index to -1 rather than keeping the previous value.
     */
    public static void setMarketIndex(String market) {
        if (TextUtils.isEmpty(market)) {
            marketIndex = -1;
        } else {
            switch (market.toLowerCase()) {
                case "hk":
                    marketIndex = 0;
                    break;
                case "us":
                    marketIndex = 1;
                    break;
                case "usoption":
                    marketIndex = 3;
                    break;
                case "hs":
                    marketIndex = 2;
                    break;
                default:
                    marketIndex = -1;
                    break;
            }
        }

    }

    /**
     * Pairs a market string with a tab type: 0 for "frag_hold", 1 for "frag_today" and 2 for
     * "frag_conditional", as set by setFragmentTab.
     */
    public static class MarketTab {
        public String market;
        public int tabType;

        public MarketTab(String market, int tabType) {
            this.market = market;
            this.tabType = tabType;
        }
    }

    private static MarketTab currentTab;

    /**
     * The market index changes on every call, but currentTab changes only for the three known
     * names. Any other name leaves the old tab in place while the index moves to the new market.
     */
    public static void setFragmentTab(String market, String name) {
        setMarketIndex(market);
        if (TextUtils.equals("frag_hold", name)) {
            currentTab = new MarketTab(market, 0);
        } else if (TextUtils.equals("frag_today", name)) {
            currentTab = new MarketTab(market, 1);
        } else if (TextUtils.equals("frag_conditional", name)) {
            currentTab = new MarketTab(market, 2);
        }
    }

    /**
     * Account types 2, 3 and 4 have their own icons; any other value falls back to the stock icon.
     */
    public static int getEndOrderIcon(int accountType) {
        switch (accountType) {
            case 2:
                return R.drawable.icon_end_order_daily_margin;
            case 3:
                return R.drawable.icon_end_order_option;
            case 4:
                return R.drawable.icon_end_order_authorize_account;
            default:
                return R.drawable.icon_end_order_stock;
        }
    }

    /**
     * Category 1 joins the translated currency name and the cash label, with a space only under
     * app language type 3 (the code getLanguageName labels English) and with no separator
     * otherwise. Categories 3 to 9 and 41 have fixed formats, and any other category returns "".
     */
    public static String getAssetTitle(String market, int category) {
        String moneyName = CurrencyDict.INSTANCE.translate(market);
        if (category == 1) {
            final int i = Global.getAppLangType();
            if (i == 3) {
                return String.format("%s %s", moneyName, ResourceUtil.getStringFromTop(R.string.cash));
            } else {
                return String.format("%s%s", moneyName, ResourceUtil.getStringFromTop(R.string.cash));
            }
        } else if (category == 2) {
            // Category 2 knows only USD, HKD and CNY. Any other currency falls through the later
            // category checks, none of which match, and so returns "".
            if ("USD".equalsIgnoreCase(market)) {
                return String.format(
                        "%s(%s)",
                        ResourceUtil.getStringFromTop(R.string.us_stock_asset),
                        ResourceUtil.getStringFromTop(R.string.us_dollar));
            } else if ("HKD".equalsIgnoreCase(market)) {
                return String.format(
                        "%s(%s)",
                        ResourceUtil.getStringFromTop(R.string.hk_stock_asset),
                        ResourceUtil.getStringFromTop(R.string.hk_dollar));
            } else if ("CNY".equalsIgnoreCase(market)) {
                return String.format(
                        "%s(%s)",
                        ResourceUtil.getStringFromTop(R.string.cn_shares_all_asset),
                        ResourceUtil.getStringFromTop(R.string.chinese_yuan));
            }
        }
        if (category == 3) {
            return String.format(
                    "%s(%s)",
                    ResourceUtil.getStringFromTop(R.string.us_option),
                    ResourceUtil.getStringFromTop(R.string.us_dollar));
        }
        // Categories 4 and 41 each test a feature flag from the feature strategy. If the flag is
        // supported, a fixed brand label is returned; otherwise both fall back to the shared
        // virtual-asset string.
        if (category == 4) {
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.TRADE_ACCOUNT_HASHKEY)) {
                return "OSL";
            }
            return ResourceUtil.getStringFromTop(R.string.virtual_asset);
        } else if (category == 41) {
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.TRADE_ACCOUNT_OSL)) {
                return "HashKey";
            }
            return ResourceUtil.getStringFromTop(R.string.virtual_asset);
        } else if (category == 5) {
            return String.format(
                    "%s(%s)", ResourceUtil.getStringFromTop(R.string.foundation), moneyName);
        } else if (category == 6) {
            return String.format("%s(%s)", ResourceUtil.getStringFromTop(R.string.bond), moneyName);
        } else if (category == 8) {
            return String.format(
                    "%s(%s)", ResourceUtil.getStringFromTop(R.string.b_stock_account), moneyName);
        } else if (category == 7) {
            return String.format("%s(%s)", ResourceUtil.getStringFromTop(R.string.other_marker), moneyName);
        } else if (category == 9) {
            return String.format("%s(%s)", ResourceUtil.getStringFromTop(R.string.structured_product), moneyName);
        }
        return "";
    }

    /**
     * Codes 0 to 5 and 7 have labels; 6 and any other value give "". These strings come from the
     * application context rather than ResourceUtil.
     */
    public static String getDateRangeLabel(int dateTimeRange) {
        switch (dateTimeRange) {
            case 0:
                return BaseApplication.get().getString(R.string.today);
            case 1:
                return BaseApplication.get().getString(R.string.nearly_one_week);
            case 2:
                return BaseApplication.get().getString(R.string.nearly_one_month);
            case 3:
                return BaseApplication.get().getString(R.string.nearly_three_months);
            case 4:
                return BaseApplication.get().getString(R.string.nearly_one_year);
            case 5:
                return BaseApplication.get().getString(R.string.in_this_year);
            case 7:
                return BaseApplication.get().getString(R.string.all);
            default:
                return "";
        }
    }

    public static String getCurrencyLabel(String currency) {
        return CurrencyDict.INSTANCE.translate(currency);
    }

    /**
     * A plain alias of getCurrencyLabel. It is unrelated to getCurrencyName(int), which takes a
     * money-type code instead of a currency string.
     */
    public static String getCurrencyName(String currency) {
        return getCurrencyLabel(currency);
    }

    /** The name of an asset kind (1 cash, 2 stocks, 3 options, 4/41 crypto, 5 funds ... 9 structured) in a currency. */
    public static String getAssetKindName(String currency, int assetKind) {
        // Kind 7 has no case, so it gets the same "other" label as unknown values; 4 and 41 share
        // the crypto label.
        int name;
        switch (assetKind) {
            case 1: name = R.string.asset_kind_cash; break;
            case 2: name = R.string.asset_kind_stock; break;
            case 3: name = R.string.asset_kind_option; break;
            case 4:
            case 41: name = R.string.asset_kind_crypto; break;
            case 5: name = R.string.asset_kind_fund; break;
            case 6: name = R.string.asset_kind_bond; break;
            case 8: name = R.string.asset_kind_b_stock; break;
            case 9: name = R.string.asset_kind_structured; break;
            default: name = R.string.asset_kind_other; break;
        }
        // A null or empty currency, or one that CurrencyDict translates to an empty string, leaves
        // the bare kind name; otherwise the result is "kind(label)".
        String label = TextUtils.isEmpty(currency) ? "" : getCurrencyLabel(currency);
        String kind = ResourceUtil.getStringFromTop(name);
        return TextUtils.isEmpty(label) ? kind : String.format("%s(%s)", kind, label);
    }

    /**
     * Ten colour entries indexed by getAssetKindColor. The index wraps modulo the array length, so
     * resizing or reordering this array changes which kinds share a colour.
     */
    private static final int[] ASSET_KIND_COLORS = {0xFF2F6BD6, 0xFFF2A33A, 0xFF35B37E, 0xFF9B59B6, 0xFFE5533D,
            0xFF1ABC9C, 0xFF7F8C8D, 0xFFD35400, 0xFF3498DB, 0xFFC0392B};

    /** A colour per asset kind; cash and stocks also differ by currency (HKD, USD, CNY). */
    public static int getAssetKindColor(String currency, int assetKind) {
        // Cash and stock get an extra offset by currency (USD 3, CNY 6, else 0), and 41 folds onto
        // 0 through the modulo. For example, kind 2 in USD gives (2+3)%10 = 5, kind 41 gives 0 and
        // kind 12 gives 2. Kind 2 in CNY and kind 8 both land on 8. A negative kind can give a
        // negative index, and the array access then throws.
        int shift = 0;
        if (assetKind == 1 || assetKind == 2) {
            shift = "USD".equalsIgnoreCase(currency) ? 3 : "CNY".equalsIgnoreCase(currency) ? 6 : 0;
        }
        return ASSET_KIND_COLORS[(assetKind % 41 + shift) % ASSET_KIND_COLORS.length];
    }

    /**
     * Case-insensitive: "hk" gives 0, "us" and "usoption" both give 5, and null or anything else
     * gives -1. Because 5 is shared, getMarketCodeOf turns "usoption" back into "us".
     */
    public static int toMarketType(String marketInfo) {
        if ("hk".equalsIgnoreCase(marketInfo)) {
            return 0;
        } else if ("us".equalsIgnoreCase(marketInfo) || "usoption".equalsIgnoreCase(marketInfo)) {
            return 5;
        }
        return -1;
    }

    /**
     * Takes a boxed Integer so that null yields "" instead of an unboxing exception; -1 and other
     * unknown codes also give "".
     */
    public static String getMarketCodeOf(Integer marketType) {
        if (marketType == null) {
            return "";
        }
        if (marketType == 0) {
            return "hk";
        }
        if (marketType == 5) {
            return "us";
        }
        return "";
    }

    public static String getLanguageName(int language) {
        switch (language) {
            case 2:
                return ResourceUtil.getStringFromTop(R.string.traditional_chinese);
            case 3:
                return ResourceUtil.getStringFromTop(R.string.english);
            default:
                return ResourceUtil.getStringFromTop(R.string.simplified_chinese);
        }
    }

    /**
     * Money-type codes: 1 is the US dollar, 2 the Hong Kong dollar, and 0 or any unknown code the
     * Chinese yuan.
     */
    public static String getCurrencyName(int moneyType) {
        switch (moneyType) {
            case 1:
                return ResourceUtil.getStringFromTop(R.string.us_dollar);
            case 2:
                return ResourceUtil.getStringFromTop(R.string.hk_dollar);
            case 0:
            default:
                return ResourceUtil.getStringFromTop(R.string.chinese_yuan);
        }
    }

    /**
     * Returns a colour resource id, not a resolved colour as getAssetColor does, so callers must
     * resolve it themselves. Level 1 and unknown levels map to the safe colour.
     */
    public static int getRiskColor(int riskLevel) {
        switch (riskLevel) {
            case 3:
                return R.color.risk_danger;
            case 2:
                return R.color.risk_warning;
            case 4:
                return R.color.risk_close;
            case 1:
            default:
                return R.color.risk_safe;
        }
    }

    /**
     * Returns a resolved colour. For categories 1 and 2 only USD, HKD and CNY have colours; other
     * currencies and unknown categories reach colorPrimary.
     */
    public static int getAssetColor(String currency, int category) {
        if (category == 1) {
            if ("USD".equalsIgnoreCase(currency)) {
                return ResourceUtil.getColorFromTop(R.color.usd_cash);
            } else if ("HKD".equalsIgnoreCase(currency)) {
                return ResourceUtil.getColorFromTop(R.color.hkd_cash);
            } else if ("CNY".equalsIgnoreCase(currency)) {
                return ResourceUtil.getColorFromTop(R.color.cny_cash);
            }
        }
        if (category == 2) {
            if ("USD".equalsIgnoreCase(currency)) {
                return ResourceUtil.getColorFromTop(R.color.usd_stock);
            } else if ("HKD".equalsIgnoreCase(currency)) {
                return ResourceUtil.getColorFromTop(R.color.hkd_stock);
            } else if ("CNY".equalsIgnoreCase(currency)) {
                return ResourceUtil.getColorFromTop(R.color.cny_stock);
            }
        }
        if (category == 3) {
            return ResourceUtil.getColorFromTop(R.color.usd_option);
        }
        if (category == 4) {
            return ResourceUtil.getColorFromTop(R.color.usd_crypto);
        } else if (category == 41) {
            return ResourceUtil.getColorFromTop(R.color.usd_crypto_hash);
        } else if (category == 5) {
            return ResourceUtil.getColorFromTop(R.color.hkd_fund);
        } else if (category == 6) {
            return ResourceUtil.getColorFromTop(R.color.usd_bond);
        } else if (category == 8) {
            return ResourceUtil.getColorFromTop(R.color.usd_b_stock);
        } else if (category == 7) {
            return ResourceUtil.getColorFromTop(R.color.usd_other);
        } else if (category == 9) {
            return ResourceUtil.getColorFromTop(R.color.structured_product);
        }
        return ResourceUtil.getColorFromTop(R.color.colorPrimary);
    }


    /**
     * Converts between two account-type numberings: 2→1, 0→6, 9→0, and everything else→3.
     */
    public static int getAccountTypeCode(int accountType) {
        switch (accountType) {
            case 2:
                return 1;
            case 0:
                return 6;
            case 9:
                return 0;
            default:
                return 3;
        }
    }

    public static String getMarketCode(int marketType) {
        if (marketType == 0) {
            return "hk";
        }
        if (marketType == 5) {
            return "us";
        }
        return "";
    }

    /**
     * Calls toLowerCase on the argument, so market must not be null. The US, US option and three
     * crypto markets give "usd"; "hs" and unknown markets give "rmb".
     */
    public static String getCurrencyOfMarket(String market) {
        switch (market.toLowerCase()) {
            case "hk":
                return "hkd";
            case "us":
            case "usoption":
            case "cryptoosl":
            case "cryptohash":
            case "cryptobn":
                return "usd";
            default:
                return "rmb";
        }
    }

    public static String getAccountTypeName(int accountType) {
        switch (accountType) {
            case 2:
                return ResourceUtil.getStringFromTop(R.string.intraday_financial_account_text);
            case 3:
                return ResourceUtil.getStringFromTop(R.string.option_account_text);
            case 4:
                return ResourceUtil.getStringFromTop(R.string.fully_authorize_account_text);
            default:
                return ResourceUtil.getStringFromTop(R.string.financial_account_text);
        }
    }

    /**
     * Codes run from the longest period to the shortest (0 is six months, 2 is one month); other
     * codes give "".
     */
    public static String getPeriodName(int period) {
        switch (period) {
            case 0:
                return ResourceUtil.getStringFromTop(R.string.nearly_six_months);
            case 1:
                return ResourceUtil.getStringFromTop(R.string.nearly_three_months);
            case 2:
                return ResourceUtil.getStringFromTop(R.string.nearly_one_month);
            default:
                return "";
        }
    }

    public static String getOrderStatusName(String orderStatus) {
        // A switch on a null String throws NullPointerException, so null becomes "" first and then
        // falls to the default label.
        if (orderStatus == null) {
            orderStatus = "";
        }
        // Statuses are matched as exact strings; any unlisted code, such as "1", gets the
        // all-orders label.
        switch (orderStatus) {
            case "0":
                return ResourceUtil.getStringFromTop(R.string.traded_all);
            case "8":
                return ResourceUtil.getStringFromTop(R.string.traded_scrap);
            case "2":
                return ResourceUtil.getStringFromTop(R.string.waiting_traded);
            case "3":
                return ResourceUtil.getStringFromTop(R.string.part_traded);
            case "7":
                return ResourceUtil.getStringFromTop(R.string.part_removed);
            case "6":
                return ResourceUtil.getStringFromTop(R.string.had_removed);
            case "-1":
                return ResourceUtil.getStringFromTop(R.string.place_order_fail);
            default:
                return ResourceUtil.getStringFromTop(R.string.all_order2);
        }
    }

    /**
     * Order matters: the exact "hk", "us" and "usoption" matches run before StockUtils classifies
     * the string as HS or crypto. Within crypto, only "cryptohash" gets the getCryptoHash code;
     * every other crypto market uses getCryptoOsl. Unrecognised strings fall back to the HK code.
     */
    public static int getHoldFilterId(String marketType) {
        if ("hk".equalsIgnoreCase(marketType)) {
            return AccountTypes.getHk().getCode();
        } else if ("us".equalsIgnoreCase(marketType)) {
            return AccountTypes.getUs().getCode();
        } else if ("usoption".equalsIgnoreCase(marketType)) {
            return AccountTypes.getUsOption().getCode();
        } else if (StockUtils.isHSMarket(marketType)) {
            return AccountTypes.getHs().getCode();
        } else if (StockUtils.isCryptosMarket(marketType)) {
            if ("cryptoosl".equalsIgnoreCase(marketType)) {
                return AccountTypes.getCryptoOsl().getCode();
            }
            if ("cryptohash".equalsIgnoreCase(marketType)) {
                return AccountTypes.getCryptoHash().getCode();
            }
            return AccountTypes.getCryptoOsl().getCode();
        } else {
            return AccountTypes.getHk().getCode();
        }
    }

}
