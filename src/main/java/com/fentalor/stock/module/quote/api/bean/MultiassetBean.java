/*
 * Holds one parsed column of multi-asset data: an id string, a heading and a subheading, plus a
 * list of BlockBean entries. Each entry has market, code, name and roc strings. No class here has
 * setters or a constructor that fills fields, so values are only read through the getters.
 */
package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;
import java.util.List;

/**
 * A multi-asset column of the search page: heading, subheading and its blocks (the ETFs shown).
 */
@Keep
public class MultiassetBean {
    private String clomunId;
    private String columnHeading;
    private String columnSubhead;
    private List<BlockBean> blocks;

    @Keep
    public static class BlockBean {
        private String market;
        private String code;
        private String name;
        /**
         * roc is kept as a string, so a caller that needs a number must parse it and handle text
         * that is not numeric.
         */
        private String roc;

        public String getMarket() {
            return market;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getRoc() {
            return roc;
        }
    }

    public String getClomunId() {
        return clomunId;
    }

    public String getColumnHeading() {
        return columnHeading;
    }

    public String getColumnSubhead() {
        return columnSubhead;
    }

    public List<BlockBean> getBlocks() {
        return blocks;
    }
}
