package com.yx.basic.model.http.api.user;

import androidx.annotation.Keep;

/**
 * A quote level of one market, e.g. market "hk", level 2, shorterName "LV2".
 */
@Keep
public class QuotePermission {
    private String market;
    private int level;
    private String name;
    private String shorterName;

    public String getMarket() {
        return market;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getShorterName() {
        return shorterName;
    }
}
