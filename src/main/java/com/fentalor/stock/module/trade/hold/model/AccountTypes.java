/*
 * Defines a fixed set of AssetAccount constants and hands them out through static getters. Each
 * constant is built from a numeric id, a currency code, a key string and an icon resource.
 * getValues and allAccounts expose one shared, ordered array of the card accounts, and ALL is kept
 * out of it. All constants are created once, when the class loads.
 */
package com.fentalor.stock.module.trade.hold.model;

import com.fentalor.stock.R;
import com.yx.basic.common.feature.Feature;

import feature.FeatureSwitch;

/** 账户常量定义。 */
public abstract class AccountTypes {
    /**
     * ALL carries id -1 and an empty currency and is left out of VALUES, so iterating getValues or
     * allAccounts never yields it.
     */
    private static final AssetAccount ALL = new AssetAccount(-1, "", "none", R.drawable.icon_account_all_stock);
    private static final AssetAccount HK = new AssetAccount(30, "HKD", "hk", R.drawable.ic_account_hk);
    private static final AssetAccount US = new AssetAccount(10, "USD", "us", R.drawable.ic_account_us);
    private static final AssetAccount US_OPTION = new AssetAccount(11, "USD", "usoption", R.drawable.ic_account_us);
    private static final AssetAccount HS = new AssetAccount(40, "CNY", "hs", R.drawable.ic_account_hs);

    /**
     * Both crypto icons are picked once, at class load, from FeatureSwitch.isSupported on the two
     * account features; a switch that changes later leaves the icon as it was.
     */
    private static final AssetAccount CRYPTO_OSL = new AssetAccount(50, "USD", "cryptoosl", FeatureSwitch.isSupported(Feature.TRADE_ACCOUNT_OSL, Feature.TRADE_ACCOUNT_HASHKEY) ? R.drawable.ic_account_crypto_osl : R.drawable.ic_account_crypto, null, false);
    private static final AssetAccount CRYPTO_HASH = new AssetAccount(51, "USD", "cryptohash", FeatureSwitch.isSupported(Feature.TRADE_ACCOUNT_OSL, Feature.TRADE_ACCOUNT_HASHKEY) ? R.drawable.ic_account_crypto_hsk : R.drawable.ic_account_crypto, null, false);


    private static final AssetAccount FUND = new AssetAccount(60, "HKD", "fund", R.drawable.icon_account_foundation, null, false);
    private static final AssetAccount BOND = new AssetAccount(61, "HKD", "bond", R.drawable.icon_account_bond, null, false);

    /**
     * B_STOCK, OTHER and STRUCTURED reuse the key "none" that ALL has, so that key alone does not
     * tell these accounts apart.
     */
    private static final AssetAccount B_STOCK = new AssetAccount(41, "HKD", "none", R.drawable.icon_account_b_stock, null, false);
    private static final AssetAccount OTHER = new AssetAccount(999, "HKD", "none", R.drawable.icon_account_other, null, false);
    private static final AssetAccount STRUCTURED = new AssetAccount(62, "HKD", "none", R.drawable.icon_structured_product, null, false);

    /**
     * The array order is the order getValues and allAccounts return; US_OPTION follows HS rather
     * than US.
     */
    private static final AssetAccount[] VALUES = new AssetAccount[]{HK, US, HS,US_OPTION, CRYPTO_OSL,CRYPTO_HASH , FUND,BOND , B_STOCK , OTHER,STRUCTURED
    };

    public static AssetAccount getStructured() {
        return STRUCTURED;
    }

    public static AssetAccount getAll() {
        return ALL;
    }

    public static AssetAccount getCryptoOsl() {
        return CRYPTO_OSL;
    }

    public static AssetAccount getHs() {
        return HS;
    }

    public static AssetAccount getHk() {
        return HK;
    }

    public static AssetAccount getOther() {
        return OTHER;
    }

    public static AssetAccount getUsOption() {
        return US_OPTION;
    }

    public static AssetAccount getUs() {
        return US;
    }

    public static AssetAccount getCryptoHash() {
        return CRYPTO_HASH;
    }

    public static AssetAccount getBond() {
        return BOND;
    }

    public static AssetAccount getFund() {
        return FUND;
    }

    /**
     * Returns the shared array itself, so writing into it changes what every later caller, and
     * allAccounts, sees.
     */
    public static AssetAccount[] getValues() {
        return VALUES;
    }

    /** Every account kind shown as a card, in getValues order. */
    public static java.util.List<AssetAccount> allAccounts() {
        // Arrays.asList wraps VALUES without copying: the list is fixed-size, add and remove throw
        // UnsupportedOperationException, and set writes through to the array.
        return java.util.Arrays.asList(VALUES);
    }
}
