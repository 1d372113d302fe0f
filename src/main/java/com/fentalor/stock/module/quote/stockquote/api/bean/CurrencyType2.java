package com.fentalor.stock.module.quote.stockquote.api.bean;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;

/**
 * Currencies of quote and finance data by the id the servers give them, with their display names.
 */
public enum CurrencyType2 {
    CNY(1, R.string.stock_unit_cny),
    USD(2, R.string.us_dollar),
    HKD(3, R.string.hk_dollar);

    private final int id;
    private final int nameRes;

    CurrencyType2(int id, int nameRes) {
        this.id = id;
        this.nameRes = nameRes;
    }

    public static CurrencyType2 of(int id) {
        for (CurrencyType2 type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    /** The currency's code ("HKD"), or null for an unknown id. */
    public static String toCode(int id) {
        CurrencyType2 type = of(id);
        return type == null ? null : type.name();
    }

    /** The currency's display name, or null for an unknown id. */
    public static String getCurrencyName(int id) {
        CurrencyType2 type = of(id);
        return type == null ? null : ResourceUtil.getStringFromTop(type.nameRes);
    }

    /** The display name, or "" for an unknown id. */
    public static String getCurrencyDesc(int id) {
        String name = getCurrencyName(id);
        return name == null ? "" : name;
    }
}
